/*
 * Lists a user's product comments page by page from the "shop_usercomment" service and lets the
 * user switch between unreplied and replied comments. getParams_2 builds a fresh request map and
 * posts a first-page request as message 0. Scrolling to the bottom raises the page in that map and
 * posts a next-page request as message 1. handleMessage routes both replies to setList, which
 * parses them through commentsList and getJsonToComment and then either builds a new adapter or
 * appends to the current one. The stored usertype decides the mode: usertype 1 hides the tabs,
 * sends flag 1 without explainstatus and gives the adapter "-1". The two counters keep next-page
 * replies for an earlier list out of a newly loaded one.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.CommentListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Comment;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentManagementActivity extends BaseActivity implements
		OnScrollListener,OnCheckedChangeListener,OnItemClickListener {
	
	private ListView lvSellerCenterComments;
	private LinearLayout ll_no_data;
	/**
	 * Set in onScroll to the adapter position of the last visible row. onScrollStateChanged
	 * compares it with the list count, and that count includes the footer added in findAll.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	private List<Comment> commentsList;
	private CommentListAdapter commentListAdapter;

	private RelativeLayout rlTitle;
	
	private RadioButton rbNoReply, rbReplyed;
	private RadioGroup rgFlag;

	
	/**
	 * Request code for the reply screen; a RESULT_OK returned under this code reloads the list
	 * from page 1.
	 */
	public static final int REQUESTCODEFORREPLY= 11;
	
	/**
	 * Reply filter sent as explainstatus and passed to the adapter: "0" means unreplied and "1"
	 * means replied; the tab buttons set it.
	 */
	private String explainstatus = "0";
	int code;
	// Next-page requests still in flight, and how many of those belong to an earlier list.
	private int pendingLoadMore;
	private int staleLoadMore;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}
	
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The Activity's own onCreate runs here, because the onCreate override above does not call
		// it directly.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_management);
	}

	@Override
	public void findAll() {
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		rgFlag = (RadioGroup) findViewById(R.id.rg_flag);
		// usertype 1 gets the title bar colour and no reply tabs; getParams_2 and setList test the
		// same stored value.
		if(App.dataSharedPreferences.getInt("usertype", -1)==1){
			rlTitle.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
			rgFlag.setVisibility(View.GONE);
		}
		lvSellerCenterComments = (ListView) findViewById(R.id.seller_center_lv_comments);
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		rbNoReply = (RadioButton) findViewById(R.id.tab_no_reply);
		rbReplyed = (RadioButton) findViewById(R.id.tab_replyed);
		
		// Footer that shows the next-page loader; setList removes it once a first page comes back
		// short.
		Tools.addFooterView(lvSellerCenterComments, this);
	}

	@Override
	public void bindBtnEvent() {
		lvSellerCenterComments.setOnScrollListener(this);
		rbNoReply.setOnCheckedChangeListener(this);
		rbReplyed.setOnCheckedChangeListener(this);
		lvSellerCenterComments.setOnItemClickListener(this);
	}
	
	@Override
	public void getParams_2() {
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<>();
		}
		// Each reload uses a new params map, so earlier page requests keep their own map and every
		// reload starts again at page 1.
		params = new LinkedHashMap<>();
		// Every next-page request still pending now belongs to the old list. For example, with 2
		// in flight, staleLoadMore becomes 2 and handleMessage drops both replies when they
		// arrive.
		staleLoadMore = pendingLoadMore;
		// Nothing is sent, and params holds no page, when the stored userid fails this check.
		if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString(
				"userid", "0"))) {
			params.put("userid", App.dataSharedPreferences
					.getString("userid", "0"));
			if (App.dataSharedPreferences.getInt("usertype", -1)==1) {
				params.put("flag", "1");
			} else {
				params.put("flag", "0");
				params.put("explainstatus", explainstatus);
			}
			
			// The page size of 10 matches the 10 that setList uses to decide that no further page
			// exists.
			params.put("page", "1");
			params.put("pageSize", "10");
			// userid 用户id，type 类型1 评论 2晒图
			params.put("type", "1");
			Tools.openTipDialog(this);
			// The reply arrives as message 0, the first-page case in handleMessage.
			ObjectUtil.startThreed(new ThreedRequest(handler,
					0, params,
					"shop_usercomment"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODEFORREPLY) {
			if (resultCode == RESULT_OK) {
				// Reloads the current tab from page 1, so a reply just posted shows up in the
				// list.
				getParams_2();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 首页数据
		case 0:
			setList(msg);
			break;
		// 下一页数据
		case 1:
			// Each next-page reply first lowers the in-flight count. While stale replies remain,
			// they are used up here without touching the adapter.
			pendingLoadMore--;
			if (staleLoadMore > 0) {
				staleLoadMore--;
				break;
			}
			setList(msg);
			break;

		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row in view. For example, first visible 5
		// plus 6 visible rows gives index 10, which matches a count of 11 (10 comments plus the
		// footer).
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lvSellerCenterComments.getCount()-1) {
			// 请求下一页
			params.put("page", String.valueOf(Integer.parseInt(params
					.get("page")) + 1));
			// The page in the shared params map goes up first, for example from "1" to "2"; the
			// counter records one more reply that handleMessage will receive.
			pendingLoadMore++;
			final ThreedRequest request = new ThreedRequest(handler,
					1, params,
					"shop_usercomment");
			// The request is built now from the current params and is started from inside a second
			// startThreed runnable.
			ObjectUtil.startThreed(new Runnable() {

				@Override
				public void run() {
					ObjectUtil
							.startThreed(request);
				}
			});
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void setList(Message msg) {
		try {
			// The loader stays visible unless this reply shows the list is exhausted.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			// A null result, from an empty response array, takes the no-data branch below.
			commentsList = commentsList(msg,CommentManagementActivity.this);
			if (ObjectUtil.isNotEmpty(commentsList)) {
				// 有评论
				if (commentsList.size() < Integer.parseInt("10")) {
					// 小于10
					if (msg.what == 0) {
						// A short first page means there are no more pages, so the footer is
						// dropped; a short later page only hides its loader. For example, 7 items
						// on page 1 removes the footer.
						Tools.removeFooterView(lvSellerCenterComments);
					} else {
						Tools.mLoadLayout.setVisibility(View.GONE);
					}
				}
				// On the first page a new adapter replaces any earlier one, so tab switches and
				// reloads start from scratch.
				if (msg.what == 0) {
					if (commentsList.size() > 0) {
						// isReply 是否回复 0:否 1:是  
						if(App.dataSharedPreferences.getInt("usertype", -1)==1){
							// usertype 1 passes "-1" instead of the reply filter, because that
							// mode has no tabs.
							commentListAdapter = new CommentListAdapter(
									CommentManagementActivity.this,
									commentsList,"-1");
						}else{
							commentListAdapter = new CommentListAdapter(
									CommentManagementActivity.this,
									commentsList,explainstatus);
						}
						
						lvSellerCenterComments.setAdapter(commentListAdapter);
						lvSellerCenterComments.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						// 无评论
						ll_no_data.setVisibility(View.VISIBLE);
						lvSellerCenterComments.setVisibility(View.GONE);

					}
					ProgressDialogUtil.hideDialog();
				}
				if (msg.what == 1) {
					// Later pages append to the adapter built by the first page.
					commentListAdapter.addPage(commentsList);
					commentListAdapter.notifyDataSetChanged();
				}

			} else {
				// An empty first page shows the empty view; an empty later page only hides the
				// loader.
				if (msg.what == 0) {
					Tools.removeFooterView(lvSellerCenterComments);
					ll_no_data.setVisibility(View.VISIBLE);
					lvSellerCenterComments.setVisibility(View.GONE);
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Parse errors, including an array entry that is not an object, are logged and handled
			// like an empty reply.
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			if (msg.what == 0) {
				Tools.removeFooterView(lvSellerCenterComments);
				ll_no_data.setVisibility(View.VISIBLE);
				lvSellerCenterComments.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		// The progress dialog is closed on every path, including errors.
		ProgressDialogUtil.hideDialog();
	}
	
	/**
	 * Returns null, not an empty list, when the response array is empty or missing. Entries that
	 * fail isNotEmpty are skipped, and a JSONException from get or a failed cast passes to the
	 * caller.
	 */
	public static List<Comment> commentsList(Message msg, Context context)
			throws Exception {
		List<Comment> listGoods = null;// 评论集合
		JSONArray jsonArray = Tools.responseDataJSONArray(msg, context);
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			listGoods = new LinkedList<Comment>();
			listGoods.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				if (ObjectUtil.isNotEmpty(temp)) {
					Comment commenttemp = CommentManagementActivity.getJsonToComment(temp);
					listGoods.add(commenttemp);
				}
			}
		}
		return listGoods;
	}
	/**
	 * Each field falls back to a default when missing: commentid and score become 1, itemid
	 * becomes 0 and the strings become empty. optInt and optLong give 0 for a missing key.
	 */
	public static Comment getJsonToComment(JSONObject jsonObject) {
		Comment comment = null;
		if (ObjectUtil.isNotEmpty(jsonObject)) {
			comment = new Comment();

			// 评论id 
			// "commentid"
			// 商品id 
			// "productid"
			// 商品标题 
			// "title"
			// 星级 
			// "score"
			// 商品id 
			// "itemid"
			// 评论日期(仅日期) 
			// "commenttime"
			// 评论 
			// "commentcontent"
			// 卖家回复 
			// "commentexplain"
			// 回复日期(仅日期) 
			// "explaintime"
			// 用户昵称 
			// "username_send"
			// 产品图 
			// "thumb"

			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optInt("commentid"))) {
				comment.setCommentid(jsonObject.optInt("commentid"));
			} else {
				comment.setCommentid(1);
			}
			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optString("productid"))) {
				comment.setGoodsId(jsonObject.optString("productid"));
			} else {
				comment.setGoodsId("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("title"))) {
				comment.setGoodsTitle(jsonObject.optString("title"));
			} else {
				comment.setGoodsTitle("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optInt("score"))) {
				comment.setScore(jsonObject.optInt("score"));
			} else {
				comment.setScore(1);
			}
			if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optLong("itemid"))) {
				comment.setItemid(jsonObject.optLong("itemid"));
			} else {
				comment.setItemid(0L);
			}
			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optString("commenttime"))) {
				// Keeps only the text before the first space, which is the date part of a
				// date-time value.
				comment.setCommentTime(jsonObject.optString("commenttime").split(
						" ")[0]);
			} else {
				comment.setCommentTime("");
			}
			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optString("commentcontent"))) {
				comment.setCommentContent(jsonObject.optString("commentcontent"));
			} else {
				comment.setCommentContent("");
			}
			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optString("commentexplain"))) {
				comment.setCommentExplain(jsonObject.optString("commentexplain"));
			} else {
				comment.setCommentExplain("");
			}

			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optString("explaintime"))) {
				comment.setCommentExplainTime(jsonObject.optString("explaintime").split(
						" ")[0]);
			} else {
				comment.setCommentExplainTime("");
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(jsonObject
					.optString("username_send"))) {
				// 昵称只显示首尾字符
				String userSend = jsonObject.optString("username_send").trim();
				// Masks the trimmed nickname down to its first and last character, so "alice"
				// becomes "a***e". A single character "x" becomes "x***", and a name of only
				// spaces trims down to "***".
				if (userSend.length()>=2) {
					userSend= userSend.substring(0 , 1)+"***"+userSend.substring(userSend.length()-1);
				}else{
					userSend= userSend +"***";
				}
				comment.setUsernameSend(userSend);
			} else {
				// A missing nickname gets the fixed anonymous label.
				comment.setUsernameSend("匿名");
			}
			
			if (ObjectUtil
					.isNotEmptyAndNaN(jsonObject.optString("thumb"))) {
				comment.setGoodsImg(jsonObject.optString("thumb"));
			} else {
				comment.setGoodsImg("");
			}
		}
		return comment;
	}

	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked tab acts. The tab being unchecked also fires, with false, and is
		// ignored, so each switch sends one request.
		if(isChecked) {
			switch (buttonView.getId()) {
			case R.id.tab_no_reply:
				explainstatus = "0";
				break;
			case R.id.tab_replyed:
				explainstatus = "1";
				break;

			default:
				break;
			}
			// Reloads from page 1 with the new filter; getParams_2 also marks any pending
			// next-page replies as stale.
			getParams_2();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The bundle key is "itemid", but the value is the comment's goods id, which came from
		// "productid".
		bundle.putString("itemid", ((Comment)parent.getAdapter().getItem(position)).getGoodsId());
		changeActivity(CommentManagementActivity.this, GoodsActivity.class,
				bundle);
		
	}
}

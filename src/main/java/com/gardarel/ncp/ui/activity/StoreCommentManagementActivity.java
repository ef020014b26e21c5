/*
 * Lists the comments on the shop whose id is the stored userid, split by reply status through two
 * radio tabs, with paging on scroll. getParams_2 builds the query from that userid and
 * explainstatus and fetches page 1 with message code 0. onScrollStateChanged bumps the page in
 * params and fetches the next page with code 1. handleMessage passes both replies to setList,
 * which parses them through the static helpers commentsList and getJsonToComment. Switching tabs
 * and an OK result for REQUESTCODEFORREPLY both return to getParams_2, while isLoading and
 * isLastPage gate scroll paging.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.StoreCommentManageAdapter;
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

/**
 * <p>
 * Description:商场后台的评论管理
 * </p>
 * 
 */
public class StoreCommentManagementActivity extends BaseActivity implements 
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	int code;
	private RadioButton rbNoReply;
	private RadioButton rbReplyed;
	/**
	 * A result carrying this request code and RESULT_OK reloads the list from page 1.
	 */
	public static final int REQUESTCODEFORREPLY = 11;
	private StoreCommentManageAdapter storeCommentManageAdapter;
	private ListView lvStoreComments;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private LinearLayout ll_no_data;//没有获取到数据
	private List<Comment> commentsList;
	/**
	 * Holds "0" or "1" as set by the tabs; it is sent as the status parameter and passed to each
	 * new adapter.
	 */
	private String explainstatus = "0";
	/**
	 * Set before each request; setList clears it first thing, whatever the outcome.
	 */
	private boolean isLoading = false;
	/**
	 * Set on a short, empty or failed page and cleared only by getParams_2.
	 */
	private boolean isLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_comment_management);
	}

	@Override
	public void findAll() {
		lvStoreComments = (ListView) findViewById(R.id.store_lv_comments);
		ll_no_data =  (LinearLayout) findViewById(R.id.empty_view);
		rbNoReply = (RadioButton) findViewById(R.id.tab_no_reply);
		rbReplyed = (RadioButton) findViewById(R.id.tab_replyed);
		Tools.addFooterView(lvStoreComments, this);
	}

	@Override
	public void bindBtnEvent() {
		lvStoreComments.setOnScrollListener(this);
		rbNoReply.setOnCheckedChangeListener(this);
		rbReplyed.setOnCheckedChangeListener(this);
	}

	@Override
	public void getParams_2() {
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		// With no stored userid, params stays empty, nothing is sent, and the flags keep their
		// previous values.
		if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid",
				""))) {
			params.put("weshopid", App.dataSharedPreferences.getString("userid",
					"0"));
			params.put("status", explainstatus);
			params.put("page", "1");
			params.put("pageSize", "10");
			params.put("type", "1");
			isLoading = true;
			isLastPage = false;
			Tools.openTipDialog(this);
			// A copy is sent so that later page increments on params cannot alter this request.
			ObjectUtil.startThreed(new ThreedRequest(handler, 0,
					new LinkedHashMap<String, String>(params),
					"we_shop_commentlist"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Other request codes and results are only passed on to super.
		if (requestCode == REQUESTCODEFORREPLY && resultCode == RESULT_OK) {
			getParams_2();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 第一页
			setList(msg);
			break;
		case 1: // 下一页
			setList(msg);
			break;
		}
		return true;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Same gate as in the comment list: idle, last row (the footer) visible, nothing loading
		// and more pages possible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lvStoreComments.getCount() - 1
				&& !isLoading && !isLastPage) {
			isLoading = true;
			// Paging advances on the UI thread. The status and weshopid from the last
			// getParams_2 are reused.
			params.put("page",String.valueOf(Integer.parseInt(params.get("page"))+1));
			// The snapshot is taken after the increment, so params going from "1" to "2" asks for
			// page 2. If that page fails, isLastPage stops further paging until getParams_2 resets
			// the page.
			final LinkedHashMap<String, String> pageParams = new LinkedHashMap<String, String>(params);
			ObjectUtil.startThreed(new Runnable() {
				@Override
				public void run() {
							ObjectUtil.startThreed(new ThreedRequest(handler,
									1, pageParams,
									"we_shop_commentlist"));
					}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first item 0 and 8 items visible, the last visible index is 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void setList(Message msg) {
		// Cleared before parsing, so an exception still frees scroll paging; isLastPage decides
		// whether paging continues.
		isLoading = false;
		try {
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			commentsList =commentsList(msg, this);
			if (ObjectUtil.isNotEmpty(commentsList)) {
				// Fewer than 10 comments marks the last page. The first page drops the footer,
				// while a later page only hides the loading layout.
				if (commentsList.size() < Integer.parseInt("10")) {
					isLastPage = true;
					if (msg.what==0) {
						Tools.removeFooterView(lvStoreComments);
					} else {
						Tools.mLoadLayout.setVisibility(View.GONE);
					}
					
				}
				if (msg.what==0) {
					if (commentsList.size()>0) {
						// The adapter is built with the current explainstatus so its rows match
						// the selected tab, and it replaces any earlier rows.
						storeCommentManageAdapter = new StoreCommentManageAdapter(this, commentsList,explainstatus);
						lvStoreComments.setAdapter(storeCommentManageAdapter);
						lvStoreComments.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						lvStoreComments.setVisibility(View.GONE);
					}	
					ProgressDialogUtil.hideDialog();
				}
				if (msg.what==1) {
					storeCommentManageAdapter.addPage(commentsList);
					storeCommentManageAdapter.notifyDataSetChanged();
				}
			} else {
				// A null or empty result ends paging, and on the first page it shows the empty
				// view.
				isLastPage = true;
				if (msg.what==0) {
					Tools.removeFooterView(lvStoreComments);
					ll_no_data.setVisibility(View.VISIBLE);
					lvStoreComments.setVisibility(View.GONE);
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json\u6570\u636e\u8f6c\u6362\u5931\u8d25", e.getLocalizedMessage());
			// A parse failure also ends paging, so a broken page is not requested again.
			isLastPage = true;
			if (msg.what==0) {
				Tools.removeFooterView(lvStoreComments);
				ll_no_data.setVisibility(View.VISIBLE);
				lvStoreComments.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			} 
		}
		// Runs on every path, so the dialog opened in getParams_2 is always closed.
		ProgressDialogUtil.hideDialog();
	}

	/**
	 * 获取评论列表
	 * 
	 * @param msg
	 * @param context
	 * @return List<Comment>
	 * @throws Exception
	 */
	public static List<Comment> commentsList(Message msg,
			Context context) throws Exception {
		// Unlike getCommentList in the public list screen, entries are read with get and a cast,
		// so a non-object entry throws and setList handles it as a failed page.
		JSONArray jsonArray = Tools.responseDataJSONArray(msg, context);
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			List<Comment> list = new LinkedList<Comment>();
			list.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = (JSONObject) jsonArray.get(i);
				if (ObjectUtil.isNotEmpty(temp)) {
					Comment commenttemp = getJsonToComment(temp);
					// getJsonToComment returns null only for an empty object, so each non-empty
					// object adds exactly one comment.
					list.add(commenttemp);
				}
			}

			return list;
		}
		return null;
	}

	public static Comment getJsonToComment(JSONObject jsonObject) {
		Comment comment = null;
		if (ObjectUtil.isNotEmpty(jsonObject)) {
			comment = new Comment();
			// 评论的ID
			if (ObjectUtil.isNotEmpty(jsonObject.optString("commentid"))) {
				// commentid is 0 when missing, and optInt also gives 0 for a non-numeric value.
				comment.setCommentid(jsonObject.optInt("commentid"));
			} else {
				comment.setCommentid(0);
			}
			// 星级评分
			if (ObjectUtil.isNotEmpty(jsonObject.optString("commentlevel"))) {
				comment.setScore(jsonObject.optInt("commentlevel"));
			} else {
				comment.setScore(0);
			}
			// 获取评论内容
			if (ObjectUtil.isNotEmpty(jsonObject.optString("commentcontent"))) {
				comment.setCommentContent(jsonObject.optString("commentcontent"));
			} else {
				comment.setCommentContent("\u65e0\u8bc4\u8bba\u5185\u5bb9");
			}
			// 获取评论人名字,只显示第一个和最后一个,如果少于两个字,则后面加***
			
			if (ObjectUtil.isNotEmpty(jsonObject.optString("username"))) {
				String username = jsonObject.optString("username").trim();
				if (username.length() >= 2) {
					String first = username.substring(0, 1);
					String last = username.substring(username.length() - 1);
					username = first + "***" + last;
				} else {
					username = username + "***";
				}
				comment.setUsernameSend(username);
			}else{
				comment.setUsernameSend("\u533f\u540d");
			}

			// 获取时间
			if (ObjectUtil.isNotEmpty(jsonObject.optString("createtime"))) {

				comment.setCommentTime(jsonObject.optString("createtime"));
			} else {
				comment.setCommentTime("");
			}
			// 评论的回复内容
			if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("reply"))) {
				comment.setCommentExplain(jsonObject.optString("reply"));
			}
			// 商场的回复时间
			if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("replytime"))) {
				comment.setCommentExplainTime(jsonObject.optString("replytime"));
			}
		}
		return comment;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a check event reloads; an uncheck event does nothing. tab_no_reply maps to "0" and
		// tab_replyed to "1", and getParams_2 restarts from page 1 with that status.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tab_no_reply:
				explainstatus = "0";
				break;
			case R.id.tab_replyed:
				explainstatus = "1";
				break;
			}
			getParams_2();
		}

	}

}

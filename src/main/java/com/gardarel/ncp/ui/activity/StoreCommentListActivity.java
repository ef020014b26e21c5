/*
 * Shows a shop's customer comments in a paged list and lets a visitor go on to write one.
 * getParams_2 fetches the first page with message code 0, and onScrollStateChanged fetches later
 * pages with code 1; both use ThreedRequest, which posts back to handler. handleMessage passes
 * either reply to listComments, which parses it through getCommentList and getComment and then
 * fills or extends the adapter. The shared params map holds the query, and its page value is
 * advanced only after a later page with comments arrives. The loading and noMore flags block
 * scroll paging while a request is pending or after a short page.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.StoreCommentListAdapter;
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
 * 门店评论列表
 */
public class StoreCommentListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private Context mContext;
	private ImageButton ibWrite;// 我要评论
	private StoreCommentListAdapter scAdapter;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private String userid;
	private String weshopid;
	/**
	 * Holds only the most recently parsed page; the adapter receives each page through its
	 * constructor or addPage.
	 */
	private List<Comment> commentList;
	private ListView lvStoreComments;
	private LinearLayout ll_no_data;//没有获取到数据
	/**
	 * Set before each request and cleared at the end of listComments on every outcome, so
	 * scrolling cannot start an overlapping page request.
	 */
	private boolean loading = false; // 正在加载
	/**
	 * Set when a page returns fewer than 10 comments or none; cleared only by getParams_2, which
	 * restarts from page 1.
	 */
	private boolean noMore = false; // 已加载到最后一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_comment_list);
		mContext = this;
		// The extras are kept in the inherited bundle field so onClick can forward them later.
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			weshopid = bundle.getString("weshopid");
			userid = bundle.getString("userid");
		}
	}

	@Override
	public void findAll() {
		ibWrite = (ImageButton) findViewById(R.id.ib_write);
		ll_no_data = (LinearLayout)findViewById(R.id.empty_view);
		lvStoreComments = (ListView) findViewById(R.id.lv_store_comments);
		// The footer is added before any adapter, so the list counts it as its last row, and
		// reaching it is what triggers paging in onScrollStateChanged.
		Tools.addFooterView(lvStoreComments, this);
	}

	@Override
	public void bindBtnEvent() {
		ibWrite.setOnClickListener(this);
		lvStoreComments.setOnScrollListener(this);
	}

	@Override
	public void getParams_2() {
		if (ObjectUtil.isNotEmpty(bundle)) {
			if (!ObjectUtil.isNotEmpty(params)) {
				params = new LinkedHashMap<String, String>();
			}
			params.clear();
			// The weshopid query key takes the userid extra, or "0" when that is empty; the
			// weshopid extra is read only in onResume and onClick.
			params.put("weshopid", ObjectUtil.isNotEmpty(userid) ? userid
					: "0");
			params.put("page", "1");
			// This 10 matches the size that listComments compares each page against to detect the
			// last page.
			params.put("pageSize", "10");
			params.put("type", "1");
			// Resetting noMore lets scrolling page again after a refresh; loading stays true until
			// listComments handles this first page.
			noMore = false;
			loading = true;
			Tools.openTipDialog(this);
			// The shared params map itself goes into this request, whereas onScrollStateChanged
			// passes a copy.
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,
					"we_shop_commentlist"));
		}
	}

	@Override
	public void onResume() {

		// 已登录且自己有门店或是自己的门店时不显示写评论
		if (App.dataSharedPreferences.getBoolean("logined", false)) {
			// The button is hidden if the stored weshopid is non-empty, if it equals this screen's
			// weshopid, or if the stored userid equals the userid extra; nothing here makes it
			// visible again.
			if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString(
					"weshopid", ""))
					|| App.dataSharedPreferences.getString("weshopid", "0")
							.equals(weshopid)
					|| App.dataSharedPreferences.getString("userid", "0")
							.equals(userid)) {
				ibWrite.setVisibility(View.GONE);
			}
		}
		// The flag is cleared before reloading so a later resume does not fetch again, and
		// App.refreshStoreDetail is raised in its place.
		if (App.refreshCommentList) {
			App.refreshCommentList = false;
			App.refreshStoreDetail = true;
			getParams_2();
		}
		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Both codes share listComments, which branches on msg.what itself; any other code is
		// ignored but still reported as handled.
		switch (msg.what) {
		case 0: // 第一页
			listComments(msg);
			break;
		case 1: // 下一页
			listComments(msg);
			break;
		}
		return true;
	}

	private void listComments(Message msg) {
		try {
			// Made visible before parsing; in this method only the failure path for a later page
			// hides it again.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			commentList = getCommentList(msg);
			if (ObjectUtil.isNotEmpty(commentList)) {
				if (msg.what == 0) {
					// A fresh adapter replaces any earlier rows, so a refresh starts over from the
					// first page.
					scAdapter = new StoreCommentListAdapter(this, commentList);
					if (scAdapter.getCount()>0) {
						lvStoreComments.setAdapter(scAdapter);
						lvStoreComments.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					}else{
						ll_no_data.setVisibility(View.VISIBLE);
						lvStoreComments.setVisibility(View.GONE);
					}
					
				}
				if(msg.what == 1){
					scAdapter.addPage(commentList);
					scAdapter.notifyDataSetChanged();
					// The page advances only once a later page has arrived with comments: "1"
					// becomes "2" when page 2 is shown, while an empty or failed later page leaves
					// it unchanged.
					params.put("page",String.valueOf(Integer.parseInt(params.get("page"))+1));
				}
				// A short page ends paging. With 7 comments, the footer is removed and noMore is
				// set; with exactly 10, paging continues and the next request may return none.
				if(commentList.size() < Integer.parseInt("10")){
					Tools.removeFooterView(lvStoreComments,msg.what);
					noMore = true;
				}
			} else {
				// A null or empty result also ends paging, and on the first page it shows the
				// empty view instead of the list.
				Tools.removeFooterView(lvStoreComments,msg.what);
				noMore = true;
				if (msg.what == 0) {
					ll_no_data.setVisibility(View.VISIBLE);
					lvStoreComments.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json\u6570\u636e\u8f6c\u6362\u5931\u8d25", e.getLocalizedMessage());
			// When the first page fails, the empty view is shown. When a later page fails, only
			// the loading layout is hidden and noMore stays false, so the next idle scroll at the
			// end asks for the same page again.
			if (msg.what == 0) {
				Tools.removeFooterView(lvStoreComments);
				ll_no_data.setVisibility(View.VISIBLE);
				lvStoreComments.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		// Runs on every path, including after an exception, so paging is never left blocked.
		loading = false;
		ProgressDialogUtil.hideDialog();
	}
	
	/**
	 * 获取到json轮转换为评论
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	private List<Comment> getCommentList(Message msg) throws Exception{
		// Returns null when no array comes back. Entries that are not objects become null through
		// optJSONObject, and getComment returns null for them, so they are skipped.
		JSONArray dataJA = Tools.responseDataJSONArray(msg, mContext);
		if (ObjectUtil.isNotEmpty(dataJA)) {
			List<Comment> list = new LinkedList<Comment>();
			list.clear();
			for (int i=0; i<dataJA.length(); i++) {
				JSONObject tempobj = dataJA.optJSONObject(i);
				Comment comment = getComment(tempobj);
				if (ObjectUtil.isNotEmpty(comment)) {
					list.add(comment);
				}
			}
			return list;
		}
		return null;
	}
	
	/**
	 * 通过json构建评论
	 * @param tempobj 
	 * @return
	 */
	private Comment getComment(JSONObject tempobj){
		Comment comment = null;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			comment = new Comment();
			// 星级评分
			if (ObjectUtil.isNotEmpty(tempobj.optString("commentlevel"))) {
				comment.setScore(tempobj.optInt("commentlevel"));
			} else {
				comment.setScore(0);
			}
			// 获取评论内容
			if (ObjectUtil.isNotEmpty(tempobj.optString("commentcontent"))) {
				comment.setCommentContent(tempobj.optString("commentcontent"));
			} else {
				// A fixed placeholder text stands in for an empty comment.
				comment.setCommentContent("\u65e0\u8bc4\u8bba\u5185\u5bb9");
			}
			// 获取评论人名字,只显示第一个和最后一个,如果少于两个字,则后面加***

			if (ObjectUtil.isNotEmpty(tempobj.optString("truename"))) {
				// truename is preferred over username. The trimmed name is masked, so "Alice"
				// becomes "A***e", "Bo" becomes "B***o" and "X" becomes "X***".
				String username = tempobj.optString("truename").trim();
				if (username.length() >= 2) {
					String first = username.substring(0, 1);
					String last = username.substring(username.length() - 1);
					username = first + "***" + last;
				} else {
					username = username + "***";
				}
				comment.setUsernameSend(username);
			} else if(ObjectUtil.isNotEmpty(tempobj.optString("username"))) {
				String username = tempobj.optString("username").trim();
				if (username.length() >= 2) {
					String first = username.substring(0, 1);
					String last = username.substring(username.length() - 1);
					username = first + "***" + last;
				} else {
					username = username + "***";
				}
				comment.setUsernameSend(username);
			}else{
				// A fixed label is used when neither name is present.
				comment.setUsernameSend("\u533f\u540d");
			}

			// 获取时间
			if (ObjectUtil.isNotEmpty(tempobj.optString("createtime"))) {

				comment.setCommentTime(tempobj.optString("createtime"));
			} else {
				comment.setCommentTime("");
			}
			// 评论的回复内容
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("reply"))) {
				comment.setCommentExplain(tempobj.optString("reply"));
			}
			// 商场的回复时间
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("replytime"))) {
				comment.setCommentExplainTime(tempobj.optString("replytime"));
			}
		}
		return comment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first item 5 and 6 items visible, the last visible index is 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row (the footer) visible, no request
		// pending and more pages possible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lvStoreComments.getCount() - 1
				&& !loading && !noMore) {
			loading = true;
			// A copy is used so params keeps its current page until the reply arrives;
			// listComments advances it only on success.
			final LinkedHashMap<String, String> nextParams = new LinkedHashMap<String, String>(params);
			nextParams.put("page",String.valueOf(Integer.parseInt(params.get("page"))+1));
			 ObjectUtil.startThreed(new Runnable() {
				@Override
				public void run() {
					// Requests the next page from a copy of params, e.g. "1" becomes "2". All other
					// keys carry over from getParams_2.
							ObjectUtil.startThreed(new ThreedRequest(handler,
									1, nextParams,
									"we_shop_commentlist"));
				}
			 });
		}
	}
	

	@Override
	public void onClick(View v) {
		// When logged in, the received extras bundle itself, with fromFlag 0 added, goes to
		// CommentActivity. Otherwise LoginActivity gets a new bundle carrying jumpto 6 plus the
		// shop and user ids.
		if (App.dataSharedPreferences.getBoolean("logined",
				false)) {
			bundle.putInt("fromFlag", 0);
			bundle.putString("weshopid",bundle.getString("weshopid")+"");
			Tools.changeActivity(this, CommentActivity.class, bundle);
		} else {
			Bundle b = new Bundle();
			b.putInt("jumpto", 6);
			b.putInt("fromFlag", 0);
			b.putString("weshopid", bundle.getString("weshopid"));
			b.putString("userid", bundle.getString("userid"));
			Tools.changeActivity(this, LoginActivity.class, b);
		}
	}
}

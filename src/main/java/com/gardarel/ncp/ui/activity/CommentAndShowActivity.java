/*
 * Shows the current user's comments, split into unreplied and replied tabs, with paging as the
 * list is scrolled. getParams_2 requests page 1 for the tab held in explainstatus with message
 * code 0. onScrollStateChanged requests the next page with code 1 when the last row is reached.
 * handleMessage passes both codes to setList, which parses the JSON rows into Comment objects
 * through commentsList and getJsonToComment. setList then either replaces the adapter or appends a
 * page, and manages the footer, the empty view and the progress dialog. A tab change, or result
 * RESULT_OK for request code 11, reloads from page 1.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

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

@SuppressWarnings("ALL")
public class CommentAndShowActivity extends BaseActivity implements AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Request code that onActivityResult checks before reloading the list.
     */
    public static final int REQUESTCODEFORREPLY = 11;
    private List<Comment> commentsList;
    private CommentListAdapter commentListAdapter;
    private ListView lvSellerCenterComments;
    private RadioButton rbNoReply, rbReplyed;
    private LinearLayout ll_no_data;
    /**
     * Set by onScroll and read when scrolling stops to tell whether the last row is visible.
     */
    private int visibleLastIndex = 0;   //最后的可视项索引
    /**
     * Filter sent to the server: "0" for unreplied and "1" for replied, switched by the tabs.
     */
    private String explainstatus = "0"; //默认是未回复
    int code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateInfo(savedInstanceState);
    }


    @Override
    public void initActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_and_show);

    }

    @Override
    public void findAll() {
        lvSellerCenterComments = (ListView) findViewById(R.id.seller_center_lv_comments);
        ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
        rbNoReply = (RadioButton) findViewById(R.id.tab_no_reply);
        rbReplyed = (RadioButton) findViewById(R.id.tab_replyed);
        // setList later removes this footer when page 1 has fewer than 10 rows, or hides
        // Tools.mLoadLayout when a later page does.
        Tools.addFooterView(lvSellerCenterComments, this);
    }

    @Override
    public void bindBtnEvent() {
        //点击事件监听
        lvSellerCenterComments.setOnScrollListener(this);
        rbNoReply.setOnCheckedChangeListener(this);
        rbReplyed.setOnCheckedChangeListener(this);
        lvSellerCenterComments.setOnItemClickListener(this);
    }


    @Override
    public void getParams_2() {
        // 获取商品的评论
        if (!ObjectUtil.isNotEmpty(params)) {
            params = new LinkedHashMap<>();
        }
        params.clear();
        // Only requests when the stored user id is non-empty; a missing key gives "0".
        if(ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid", "0"))){
            params.put("userid",
                    App.dataSharedPreferences.getString("userid",
                            "0"));
            params.put("flag","0");
            params.put("explainstatus", explainstatus);
            // Always restarts at page 1 with 10 rows, so a tab change or a reload replaces the
            // list instead of adding to it.
            params.put("page", "1");
            params.put("pageSize", "10");
            params.put("type", "1");
            Tools.openTipDialog(this);
            ObjectUtil.startThreed(new ThreedRequest(handler,
                    0, params, "shop_usercomment"));
        }

    }





    //重写onActivityResult，当接收到的信息码为11时，刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // Reloads the list only when the screen opened with code 11 returns RESULT_OK; other
        // results are just passed on to super.
        if(requestCode==REQUESTCODEFORREPLY&&resultCode==RESULT_OK){
            //刷新界面
            getParams_2();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public boolean handleMessage(Message msg) {
        // Code 0 is the first-page load from getParams_2 and code 1 a next-page load from
        // onScrollStateChanged; setList branches on the same code.
        switch (msg.what) {
            case 0:    //setList
                setList(msg);
                break;
            case 1:    //setList
                setList(msg);
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * 监听listview的滚动事件
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // With 20 rows, stopping with index 19 visible bumps "page" from "1" to "2"; this
            // needs params to hold a numeric "page", which getParams_2 sets.
            if (visibleLastIndex == lvSellerCenterComments.getCount() - 1) {
                params.put("page", String.valueOf(Integer
                        .parseInt(params.get("page")) + 1));
                // The copy gives the background request a fixed snapshot, so later changes to
                // params, such as another page bump, cannot alter it.
                final LinkedHashMap<String, String> pageParams = new LinkedHashMap<String, String>(params);
                ObjectUtil.startThreed(new Runnable() {
                    public void run() {

                        ObjectUtil.startThreed(new ThreedRequest(handler,
                                1, pageParams, "shop_usercomment"));
                    }
                });
            }
        }

    }

    /**
     * 滚动事件
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // E.g. first visible 5 and 6 rows visible gives index 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    /**
     * The footer and empty-view handling depends on msg.what: page 1 changes the footer, empty
     * view and list, while later pages only hide the loading layout.
     */
    public void setList(Message msg) {
        try {
            Tools.mLoadLayout.setVisibility(View.VISIBLE);
            commentsList = commentsList(msg,
                    CommentAndShowActivity.this);
            if (ObjectUtil.isNotEmpty(commentsList)) {
                // Fewer than the 10 rows asked for means this was the last page.
                if (commentsList.size() < Integer.parseInt("10")) {
                    if (msg.what == 0) {
                        Tools.removeFooterView(lvSellerCenterComments);
                    } else {
                        Tools.mLoadLayout.setVisibility(View.GONE);
                    }
                }
                if (msg.what == 0) {
                    if (commentsList.size() > 0) {
                        commentListAdapter = new CommentListAdapter(
                                CommentAndShowActivity.this, commentsList,explainstatus);
                        lvSellerCenterComments.setAdapter(commentListAdapter);
                        lvSellerCenterComments.setVisibility(View.VISIBLE);
                        ll_no_data.setVisibility(View.GONE);
                    } else {
                        ll_no_data.setVisibility(View.VISIBLE);
                        lvSellerCenterComments.setVisibility(View.GONE);
                    }
                    ProgressDialogUtil.hideDialog();
                }
                if (msg.what == 1) {
                    // Later pages are appended to the adapter that the page-1 load created.
                    commentListAdapter.addPage(commentsList);
                    commentListAdapter.notifyDataSetChanged();
                }
            } else {

                // No rows: on page 1 the empty view is shown; on a later page only the loading
                // layout is hidden.
                if (msg.what == 0) {
                    Tools.removeFooterView(lvSellerCenterComments);
                    ll_no_data.setVisibility(View.VISIBLE);
                    lvSellerCenterComments.setVisibility(View.GONE);
                } else {
                    Tools.mLoadLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Parse failures are handled like an empty response, so the screen still leaves its
            // loading state.
            ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
            if (msg.what == 0) {
                Tools.removeFooterView(lvSellerCenterComments);
                ll_no_data.setVisibility(View.VISIBLE);
                lvSellerCenterComments.setVisibility(View.GONE);
            } else {
                Tools.mLoadLayout.setVisibility(View.GONE);
            }
        }

        ProgressDialogUtil.hideDialog();
    }


    /**
     * Returns null when the response array is empty, otherwise one Comment per non-empty row, in
     * server order.
     */
    public static List<Comment> commentsList(Message msg, Context context)
            throws Exception {
        JSONArray jsonArray = Tools
                .responseDataJSONArray(msg, context);
        List<Comment> list = null;
        if (ObjectUtil.isNotEmpty(jsonArray)) {
            list = new LinkedList<Comment>();
            list.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = (JSONObject) jsonArray.get(i);
                if (ObjectUtil.isNotEmpty(temp)) {
                    Comment commenttemp = getJsonToComment(temp);
                    list.add(commenttemp);
                }
            }
        }
        return list;
    }

    /**
     * Returns null for an empty object; otherwise each field that fails the check gets a default:
     * commentid 1, score 1, itemid 0, and an empty string for the text fields.
     */
    public static Comment getJsonToComment(JSONObject jsonObject) {

        Comment comment = null;
        if (ObjectUtil.isNotEmpty(jsonObject)) {
            comment = new Comment();
            //评论id
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject
                    .optInt("commentid"))) {
                comment.setCommentid(jsonObject
                        .optInt("commentid"));
            } else {
                comment.setCommentid(1);
            }
            //商品id
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject
                    .optString("productid"))) {
                comment.setGoodsId(jsonObject.optString("productid"));
            } else {
                comment.setGoodsId("");
            }

            //商品名称
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("title"))) {
                comment.setGoodsTitle(jsonObject.optString("title"));
            } else {
                comment.setGoodsTitle("");
            }
            //评价分数
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject
                    .optInt("score"))) {
                comment.setScore(jsonObject
                        .optInt("score"));
            } else {
                comment.setScore(1);
            }
            // 商品itemid
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject
                    .optLong("itemid"))) {
                comment.setItemid(jsonObject
                        .optLong("itemid"));
            } else {
                comment.setItemid(0L);
            }
            //评论时间
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject
                    .optString("commenttime"))) {
                // Keeps only the text before the first space, so a date and time joined by a space
                // keep just the date.
                comment.setCommentTime(jsonObject
                        .optString("commenttime").split(" ")[0]);
            } else {
                comment.setCommentTime("");
            }
            //评论内容
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("commentcontent"))) {
                comment.setCommentContent(jsonObject.optString("commentcontent"));
            } else {
                comment.setCommentContent("");
            }
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("commentexplain"))) {
                comment.setCommentExplain(jsonObject.optString("commentexplain"));
            } else {
                comment.setCommentExplain("");
            }
            //回复时间
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("explaintime"))) {
                comment.setCommentExplainTime(jsonObject.optString("explaintime").split(" ")[0]);
            } else {
                comment.setCommentExplainTime("");
            }
            //用户名
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("username_send"))) {
                String userName=jsonObject.optString("username_send").trim();
                // Masks the sender name: "alice" becomes "a***e", and a one-character name "a"
                // becomes "a***".
                if (userName.length() >= 2) {
                    userName = userName.substring(0, 1)
                            + "***".concat(userName.substring(userName.length() - 1));
                }else{
                    userName+="***";
                }
                comment.setUsernameSend(userName);
            } else {
                comment.setUsernameSend("匿名");
            }
            //商品图片
            if (ObjectUtil.isNotEmptyAndNaN(jsonObject.optString("thumb"))) {
                comment.setGoodsImg(jsonObject.optString("thumb"));
            } else {
                comment.setGoodsImg("");
            }

        }
        return comment;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button reloads the list; the one being unchecked also fires here
        // with false and is ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.tab_no_reply:
                    explainstatus = "0";   //未回复
                    break;
                case R.id.tab_replyed:
                    explainstatus = "1";    //已回复
                    break;
            }
            getParams_2();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle bundle = new Bundle();
        // The tapped comment's goods id, read from "productid", is passed to GoodsActivity under
        // the key "itemid".
        bundle.putString("itemid", ((Comment) ((Adapter)parent.getAdapter()).getItem(position)).getGoodsId());
        changeActivity(this, GoodsActivity.class, bundle);
    }
}

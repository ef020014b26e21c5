/*
 * Shows a shop's promotion entries in a swipeable list, filtered by an approval-status tab
 * (approved "1", approving "0", refused "2") and an optional title search. Every request is a
 * ThreedRequest whose reply returns to handleMessage tagged 0 for a first page, 1 for a further
 * page or 2 for a delete result. Replies tagged 0 and 1 are parsed by getMicSaleInfoList and
 * getMicSaleInfo and shown by listMicSaleInfo. The inherited params map is shared state:
 * queryDataList rebuilds it and onScrollStateChanged bumps its page value, so scroll-triggered
 * loads reuse the filters of the last query. Swiping left reveals a row's delete icon, and the
 * adapter's delete callback confirms, sends the delete and, on success, reloads the current tab.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.MicSaleInfoAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.SlideCutListView;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.MicSaleInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微生活商品信息列表
 *
 */
public class MicrolifeSaleListActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SlideCutListView.RemoveListener, MicSaleInfoAdapter.OnDeleteListener {
    private Context mContext;
    private ImageButton imbSearch;
    private EditText edtSearch;
    private RadioGroup rdoGroup;
    private SlideCutListView lsvInfolist;
    /**
     * Holds only the most recently parsed page, or null after an empty or failed reply, not
     * everything the adapter shows; queryDataList empties it before each new query.
     */
    private List<MicSaleInfo> mList = new ArrayList<MicSaleInfo>();
    private MicSaleInfoAdapter adapter;
    /**
     * Start page for every fresh query; later page numbers are kept in params, not here.
     */
    private int page = 1;
    /**
     * Status codes sent as the "status" parameter; onCheckedChanged assigns the same literal
     * values.
     */
    private final String STATUS_AGREE = "1";// 通过
    private final String STATUS_REFUSE = "2";// 审批未通过
    private final String STATUS_APPROVING = "0";// 审批中
    /**
     * Position of the last row on screen, footer included, updated on every scroll event and read
     * when scrolling stops.
     */
    private int visibleLastIndex = 0;// 最后的可视项索引
    /**
     * Status of the selected tab; starts as approved, matching the tab checked in findAll.
     */
    private String curTab = STATUS_AGREE;
    private LinearLayout ll_no_data;
    private TextView titleText;
    /**
     * Position of the row whose delete icon was last revealed, so a new left swipe can hide the
     * old icon; reset to 0 after a successful delete because positions shift.
     */
    private int preIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup is delegated to the base class; super.onCreate runs inside initActivity instead of
        // here.
        onCreateInfo(savedInstanceState);
    }

    @Override
    public void getParams_2() {
        // Initial load: first page of the current tab with no title filter.
        queryDataList(curTab, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索
            case R.id.imbSearch:
                // The search applies to the selected tab only, and the typed text stays in params
                // for the pages loaded afterwards by scrolling.
                String search = edtSearch.getText().toString().trim();
                queryDataList(curTab, search);
                break;
        }
    }

    @Override
    public void findAll() {
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(R.string.mic_sale_info);
        ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        imbSearch = (ImageButton) findViewById(R.id.imbSearch);
        imbSearch.setFocusable(true);
        imbSearch.requestFocus();
        lsvInfolist = (SlideCutListView) findViewById(R.id.lsvInfolist);
        Tools.addFooterView(lsvInfolist, this);
        rdoGroup = (RadioGroup) findViewById(R.id.state_tab_group);
        RadioButton rdoCommit = (RadioButton) findViewById(R.id.rdoCommit);
        // Preselects the approved tab so the UI matches curTab's initial value.
        rdoCommit.setChecked(true);
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        // Calling super.onCreate here is required because onCreate itself does not call it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microlife_saleinfo_list);
        mContext = this;
    }

    @Override
    public void bindBtnEvent() {
        imbSearch.setOnClickListener(this);
        rdoGroup.setOnCheckedChangeListener(this);
        lsvInfolist.setOnScrollListener(this);
        lsvInfolist.setOnItemClickListener(this);
        lsvInfolist.setRemoveListener(this);
        imbSearch.setOnClickListener(this);
    }

    /**
     * 单选状态查询
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rdoCommit:
                // These literals equal STATUS_AGREE, STATUS_APPROVING and STATUS_REFUSE; an
                // unknown id keeps the previous status but still reloads.
                curTab = "1";
                break;
            case R.id.rdoApproving:
                curTab = "0";
                break;
            case R.id.rdoRefuse:
                curTab = "2";
                break;
            default:
                break;
        }
        // Clearing the box keeps the shown text in line with the unfiltered query below.
        edtSearch.setText("");
        queryDataList(curTab, "");
    }

    /**
     * 查询促销信息数据列表
     */
    private void queryDataList(String status, String searchTitle) {
        Tools.openTipDialog(this);
        // Reuses the inherited map when present and empties it, so no key from an earlier query,
        // such as a bumped page count, survives.
        if (!ObjectUtil.isNotEmpty(params)) {
            params = new LinkedHashMap<String, String>();
        }
        params.clear();
        if (ObjectUtil.isNotEmpty(mList)) {
            mList.clear();
        }
        // Falls back to "0" when no shop id has been stored.
        String weshopid = App.dataSharedPreferences.getString("weshopid", "0");
        params.put("weshopid", weshopid);
        params.put("title", searchTitle);
        params.put("status", status);
        params.put("page", String.valueOf(page));
        // This page size of 10 is what listMicSaleInfo compares a reply's size against to detect
        // the last page.
        params.put("pageSize", "10");
        params.put("type", "1");
        // A copy is handed to the request so later edits to params, such as the page bump on
        // scroll, cannot change a request already started; tag 0 marks the reply as a first page.
        ObjectUtil.startThreed(new ThreedRequest(handler, 0,
                new LinkedHashMap<String, String>(params), "we_shop_promotionlist"));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Tags 0 and 1 share one parser; listMicSaleInfo tells a first page from a next page
            // by reading msg.what itself.
            case 0:
                listMicSaleInfo(msg);
                break;
            case 1:
                listMicSaleInfo(msg);
                break;
            case 2:  // 删除指定条目
                int code = Tools.getJsonCode(msg);
                // Code 0 means the server deleted the entry; the list is then reloaded from its
                // first page without any search text.
                if (code == 0) {
                    Tools.errorTip(this, R.string.sale_delete_success);
                    queryDataList(curTab, "");
                    preIndex = 0;
                } else {
                    Tools.errorTip(this, R.string.sale_delete_error);
                }
                break;
        }
        return true;
    }

    /**
     * 列表显示
     */
    private void listMicSaleInfo(Message msg) {
        try {
            // Shows the loading footer layout; on a failed next page the catch hides it again.
            Tools.mLoadLayout.setVisibility(View.VISIBLE);
            mList = getMicSaleInfoList(msg);
            if (ObjectUtil.isNotEmpty(mList)) {
                if (msg.what == 0) {// 数据第一页
                    // A first page gets a new adapter, so rows from earlier tabs or searches
                    // disappear.
                    adapter = new MicSaleInfoAdapter(mContext, mList);
                    adapter.setOnDeleteListener(this);
                    if (adapter.getCount() > 0) {
                        lsvInfolist.setAdapter(adapter);
                        lsvInfolist.setVisibility(View.VISIBLE);
                        ll_no_data.setVisibility(View.GONE);
                    } else {
                        ll_no_data.setVisibility(View.VISIBLE);
                        lsvInfolist.setVisibility(View.GONE);
                    }
                }
                // 显示下一页(滚动到底部时加载的下一页的数据）
                if (msg.what == 1) {
                    // A next page is appended to the existing adapter, which a first page must
                    // already have created.
                    adapter.addPage(mList);
                    adapter.notifyDataSetChanged();
                }
                // 隐藏底部显示“加载更多”
                if (mList.size() < Integer.parseInt("10")) {
                    Tools.removeFooterView(lsvInfolist, msg.what);
                }
            } else {
                Tools.removeFooterView(lsvInfolist, msg.what);
                if (msg.what == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lsvInfolist.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // A failed first page is shown as empty; a failed next page only hides the loading
            // layout and keeps the rows already listed.
            ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
            if (msg.what == 0) {
                Tools.removeFooterView(lsvInfolist);
                ll_no_data.setVisibility(View.VISIBLE);
                lsvInfolist.setVisibility(View.GONE);
            } else {
                Tools.mLoadLayout.setVisibility(View.GONE);
            }
        }
        // Reached on success and failure alike, closing the tip dialog opened by queryDataList.
        ProgressDialogUtil.hideDialog();
    }

    /**
     * 解析MicSaleInfo数据
     */
    @SuppressWarnings("deprecation")
    private List<MicSaleInfo> getMicSaleInfoList(Message msg) throws Exception {
        // Returns null for every outcome except code 0 with a non-empty array; any exception
        // thrown while reading the reply reaches listMicSaleInfo's catch.
        JSONObject dataJO = Tools.responseOriginalJsonObject(msg, mContext);
        if (ObjectUtil.isNotEmpty(dataJO)) {
            int code = Tools.getJsonCode(dataJO);
            switch (code) {
                // 查询成功
                case 0:
                    // Each array element becomes one entry; elements that yield null are skipped,
                    // so the list can be shorter than the array.
                    JSONArray dataJA = Tools.getJsonArrayData(dataJO);
                    if (ObjectUtil.isNotEmpty(dataJA)) {
                        List<MicSaleInfo> sList = new LinkedList<MicSaleInfo>();
                        sList.clear();
                        for (int i = 0; i < dataJA.length(); i++) {
                            MicSaleInfo micSaleInfo = getMicSaleInfo(dataJA
                                    .optJSONObject(i));
                            if (ObjectUtil.isNotEmpty(micSaleInfo)) {
                                sList.add(micSaleInfo);
                            }
                        }
                        return sList;
                    }
                    break;
                // 606用户没有登录或无此权限
                case 606:
                    // After the toast the method returns null, which listMicSaleInfo treats like
                    // an empty reply.
                    Tools.openToastShort(mContext, getString(R.string.hasJSCode));
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * 解析MicSaleInfo
     */
    @SuppressLint("SimpleDateFormat")
    private MicSaleInfo getMicSaleInfo(JSONObject tempobj) {
        MicSaleInfo remSaleInfo = null;
        // An empty object yields null; otherwise a missing id or status stays unset, while title
        // and content default to an empty string.
        if (ObjectUtil.isNotEmpty(tempobj)) {
            remSaleInfo = new MicSaleInfo();
            if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("promotionsid"))) {
                remSaleInfo.setId(tempobj.optLong("promotionsid"));
            }
            if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("status"))) {
                remSaleInfo.setStatus(tempobj.optString("status"));
            }
            if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("title"))) {
                remSaleInfo.setTitle(tempobj.optString("title"));
            } else {
                remSaleInfo.setTitle("");
            }
            if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("content"))) {
                remSaleInfo.setContent(tempobj.optString("content"));
            } else {
                remSaleInfo.setContent("");
            }
            // Collects up to three thumbnails in order thumb1 to thumb3, skipping empty ones; with
            // only thumb1 and thumb3 present the list has two items.
            List<String> list = new ArrayList<String>();
            String thumb1 = tempobj.optString("thumb1");
            if (ObjectUtil.isNotEmptyAndNaN(thumb1) && thumb1.length() > 0) {
                list.add(thumb1);
            }
            String thumb2 = tempobj.optString("thumb2");
            if (ObjectUtil.isNotEmptyAndNaN(thumb2) && thumb2.length() > 0) {
                list.add(thumb2);
            }
            String thumb3 = tempobj.optString("thumb3");
            if (ObjectUtil.isNotEmptyAndNaN(thumb3) && thumb3.length() > 0) {
                list.add(thumb3);
            }
            remSaleInfo.setThumbList(list);
            String dateStr = tempobj.optString("createtime");
            // Reformats the server's "yyyy-MM-dd HH:mm:ss" text into the "yyyy年MM月dd日" display
            // form, dropping the time; text that fails to parse leaves the sale date unset rather
            // than empty.
            if (ObjectUtil.isNotEmptyAndNaN(dateStr)) {
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
                try {
                    Date date = format1.parse(dateStr);
                    dateStr = format2.format(date);
                    remSaleInfo.setSaleDate(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                remSaleInfo.setSaleDate("");
            }

        }
        return remSaleInfo;
    }

    /**
     * The last visible index is the first visible position plus the visible count minus one: rows
     * 5 to 10 on screen give 5 + 6 − 1 = 10.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 计算最后可见条目的索引
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only once scrolling stops with the last row, normally the "load more" footer,
        // on screen: 10 rows plus the footer give a count of 11, so index 10 triggers it.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lsvInfolist.getCount() - 1) {
            // The page number is kept in params as text, so "1" becomes "2"; title, status and
            // shop id stay as the last query set them.
            params.put(
                    "page",
                    String.valueOf(Integer.parseInt(params.get("page")) + 1));
            // Copied before the background start, for the same reason as in queryDataList.
            final Map<String, String> nextParams = new LinkedHashMap<String, String>(params);
            // 加载更多数据
            ObjectUtil.startThreed(new Runnable() {
                @Override
                public void run() {
                    // Tag 1 makes listMicSaleInfo append the reply instead of replacing the list.
                    ObjectUtil.startThreed(new ThreedRequest(handler, 1,
                            nextParams, "we_shop_promotionlist"));
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long arg3) {
        // The tapped entry is passed to the detail screen under "sale"; request code 0 makes
        // onActivityResult reload the list on return.
        bundle = new Bundle();
        Serializable sale = (Serializable) parent.getItemAtPosition(position);
        bundle.putSerializable("sale", sale);
        Tools.changeActivityForResult(this, MicrolifeSaleDetailActivity.class, bundle, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return under request code 0 reloads the current tab from its first page, whatever
        // resultCode is, and with no title filter.
        if (requestCode == 0) {
            queryDataList(curTab, "");
        }
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        switch (direction) {
            case RIGHT:
                // position is the adapter position; the row's child index counts from the first
                // visible row. A row that is not on screen is skipped.
                View view1 = lsvInfolist.getChildAt(position - lsvInfolist.getFirstVisiblePosition());
                if (view1 != null) {
                    ImageView imgDelete = (ImageView) view1.findViewById(R.id.imgDelete);
                    imgDelete.setVisibility(View.INVISIBLE);
                }
                break;
            case LEFT:
                // Same offset mapping as RIGHT, e.g. position 6 with first visible position 4 is
                // child 2.
                View view2 = lsvInfolist.getChildAt(position - lsvInfolist.getFirstVisiblePosition());
                if (view2 != null) {
                    ImageView imgDelete = (ImageView) view2.findViewById(R.id.imgDelete);
                    imgDelete.setVisibility(View.VISIBLE);
                    // Hides the icon of the previously swiped row when it is still on screen and
                    // is a different row.
                    View viewPre = lsvInfolist.getChildAt(preIndex - lsvInfolist.getFirstVisiblePosition());
                    if (viewPre != null && position != preIndex) {
                        ImageView imgDeletePre = (ImageView) viewPre.findViewById(R.id.imgDelete);
                        imgDeletePre.setVisibility(View.INVISIBLE);
                    }
                    preIndex = position;
                }
                break;
        }
    }

    @Override
    public void delete(final int pos) {
        ObjectUtil.writeLog("MicrolifeSaleListActivity", "索引：" + pos);
        ProgressDialogUtil.alertDialog("确认删除?", null, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("TAG", "单击索引" + which);
                // -1 is DialogInterface.BUTTON_POSITIVE, the confirm button; any other button only
                // closes the dialog.
                if (which == -1) {  // 确定按钮
                    // pos is the adapter position over every loaded page; mList holds only the last one.
                    long id = ((MicSaleInfo) adapter.getItem(pos)).getId();
                    deleteSale(id);
                    dialog.dismiss();
                } else {    // 取消按钮
                    dialog.dismiss();
                }
            }
        }, this);
    }

    /**
     * 整条商品信息删除的接口
     */
    private void deleteSale(long id) {
        Map<String, String> deleteParam = new LinkedHashMap<String, String>();
        String userid = App.dataSharedPreferences.getString("userid", "0");
        // userid falls back to "0" when none is stored; type "1" matches the list query's type.
        deleteParam.put("promotionsid", String.valueOf(id));
        deleteParam.put("userid", userid);
        deleteParam.put("type", "1");
        // Tag 2 routes the server's answer to handleMessage, which reports the outcome and reloads
        // on success.
        ObjectUtil.startThreed(new ThreedRequest(handler, 2,
                deleteParam, "we_shop_promotiondelete"));
    }

}

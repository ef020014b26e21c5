/*
 * Shows the signed-in user's favorited shops in a paged list, with deletion and a jump to a shop's
 * home page. Requests go out through ThreedRequest to favoritelist or favoritedel and come back to
 * handleMessage by what code: 0 first page, 1 next page, 2 delete result, 3 delete request from
 * the adapter, 200 image. The params map is shared between the first load, paging and deletion,
 * and the bundle field carries the favid from the what-3 message to the confirmation dialog's
 * onClick. Shop rows are built field by field from the JSON, and the empty-state check is done
 * inline at the end of listShop.
 */
package com.gardarel.ncp.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.FavoriteShopsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.ShopIndexActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteShopsFragment extends Fragment implements Handler.Callback,AbsListView.OnScrollListener, DialogInterface.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * onScrollStateChanged compares it with getCount() - 1 to detect that the footer row is on
     * screen.
     */
    private int visibleLastIndex = 0; //最后的可视项索引
    private String userid;
    /**
     * Holds the what-3 message data with the favid until the delete dialog is answered.
     */
    private Bundle bundle;
    private FavoriteShopsListAdapter fslAdapter;
    private Handler handler;
    private List<Shop> list;
    private ListView favorityShopsListView;
    private View view;
    private LinearLayout view_empty_favorite;
    /**
     * Parameters shared by the first load, paging and deletion; the delete branch replaces them
     * and so removes the page key that paging needs.
     */
    private Map<String, String> params = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite_shops, container, false);
        // Created on the main thread so request replies reach handleMessage there.
        handler = new Handler(this);
        view_empty_favorite = (LinearLayout)view.findViewById(R.id.view_empty_favorite);
        favorityShopsListView = (ListView) view.findViewById(R.id.lv_favorite_shops);
        favorityShopsListView.setOnScrollListener(this);
        favorityShopsListView.setOnItemClickListener(this);
        // The footer goes in before any adapter is set; listShop removes or hides it once a short
        // page arrives.
        Tools.addFooterView(favorityShopsListView, getActivity());
        defautlRequest();
        return view;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                listShop(msg);
                break;
            case 1:
                listShop(msg);
                break;
            case 2:
                // The progress dialog opened for the delete is closed before the result tip.
                ProgressDialogUtil.hideDialog();
                if (0 == Tools.getJsonCode(msg)) {
                    Tools.errorTip(getActivity(), R.string.fav_delshop_success);
                    // On success the whole list is reloaded from page 1.
                    defautlRequest();
                } else {
                    Tools.errorTip(getActivity(), R.string.fav_delshop_error);
                }
                break;
            case 3:
                bundle = msg.getData();
                if (ObjectUtil.isNotEmpty(bundle)) {
                    ProgressDialogUtil.alertDialog("确认删除?", null, null, this, getActivity());
                } else {
                    Tools.errorTip(getActivity(), R.string.fav_delshop_error);
                }
                // The what-3 message is also passed to setImgSrc, as with what 200.
                Tools.setImgSrc(msg, favorityShopsListView);
                break;
            case 200:
                Tools.setImgSrc(msg, favorityShopsListView);
                break;
            default:
                break;

        }
        return false;
    }


    /**
     * 复用的逻辑方法
     *
     * @param msg 消息
     */
    public void listShop(Message msg) {
        // Reply items become Shop objects; the first page gets a new adapter and later pages are
        // appended to the existing one.
        JSONArray jsonArray = Tools.responseDataJSONArray(msg, getActivity());
        if (ObjectUtil.isNotEmpty(jsonArray)) {
            Tools.mLoadLayout.setVisibility(View.VISIBLE);
            list = new ArrayList<>();
            list.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object; the reads below
                    // then throw and end in the catch.
                    JSONObject temp = jsonArray.optJSONObject(i);
                    Shop shop = new Shop();
                    shop.setShopName(temp.optString("company"));
                    shop.setShopId(temp.optString("userid"));
                    shop.setBrand(temp.optString("brand"));
                    // optDouble yields NaN when membergrade is missing.
                    shop.setStar(temp.optDouble("membergrade"));
                    shop.setLogpic(temp.optString("thumb"));
                    shop.setFavid(temp.optString("favid"));
                    list.add(shop);
                }
                if (msg.what == 0) {
                    fslAdapter = new FavoriteShopsListAdapter(getActivity(), handler, list);
                    // fslAdapter is replaced on every first page but only attached to the list
                    // when it has rows.
                    if (fslAdapter.getCount() > 0) {
                        favorityShopsListView.setAdapter(fslAdapter);
                        fslAdapter.notifyDataSetChanged();
                    }
                }
                if (msg.what == 1) {
                    // Later pages assume fslAdapter was set by a first page.
                    fslAdapter.addPage(list);
                    fslAdapter.notifyDataSetChanged();
                }
                // Fewer than 10 rows marks the last page: e.g. 4 rows removes the footer on page 1
                // or hides it on later pages; exactly 10 keeps it.
                if (jsonArray.length() < Integer.parseInt("10")) {
                    if (msg.what == 0) {
                        favorityShopsListView.removeFooterView(Tools.mLoadLayout);
                    } else {
                        Tools.mLoadLayout.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
                if (msg.what == 0) {
                    // On a first-page parse failure any partly built list is emptied so the empty
                    // view appears below.
                    if (!ObjectUtil.isNotEmpty(list)) {
                        list = new ArrayList<Shop>();
                    }
                    list.clear();
                    Tools.removeFooterView(favorityShopsListView);
                } else {
                    Tools.mLoadLayout.setVisibility(View.GONE);
                }
            }
        } else {
            registerForContextMenu(favorityShopsListView);
            if (msg.what == 0) {
                // An empty or missing array likewise empties the list on the first load only; a
                // later page keeps the previous page's list.
                if (!ObjectUtil.isNotEmpty(list)) {
                    list = new ArrayList<Shop>();
                }
                list.clear();
                Tools.removeFooterView(favorityShopsListView);

            } else {
                Tools.mLoadLayout.setVisibility(View.GONE);
            }
        }

        // Visibility follows list, which holds only the last parsed page: a first page with 3
        // shops shows the list, an empty first page shows the empty view.
        if (list != null && list.size() >= 1) {
            view_empty_favorite.setVisibility(View.GONE);
            favorityShopsListView.setVisibility(View.VISIBLE);
        } else {
            favorityShopsListView.setVisibility(View.GONE);
            view_empty_favorite.setVisibility(View.VISIBLE);
        }

        ProgressDialogUtil.hideDialog();
    }

    /**
     * 数据加载
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, firstVisibleItem 0 and visibleItemCount 8 give index 7.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // getCount counts the footer too, so the end is reached when the footer is the last
        // visible row.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (visibleLastIndex == favorityShopsListView.getCount() - 1)) {
            // The page bump runs in a message posted to the main-thread handler, the same thread
            // on which the other code that writes params runs.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (ObjectUtil.isNotEmpty(params) && params.containsKey("page") && ObjectUtil.isNotEmpty(params.get("page"))) {
                                // For example, page 2 becomes 3; a copy of the map is sent so
                                // later edits do not reach this request.
                                params.put("page", String.valueOf((Integer.parseInt(params.get("page")) + 1)));
                                ObjectUtil.startThreed(new ThreedRequest(handler, 1, new LinkedHashMap<>(params), "favoritelist"));
                            }
                        }
                    }
            );
        }

    }


    /**
     * Resets params to page 1 with pageSize 10 and favoriteType 2 (the goods list sends 0 to the
     * same endpoint), then opens the progress dialog and sends what 0.
     */
    public void defautlRequest() {
        if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid", "0"))) {
            params.clear();
            userid = App.dataSharedPreferences.getString("userid", "0");
            params.put("userid", userid);
            params.put("page", "1");
            params.put("pageSize", "10");
            params.put("favoriteType", "2");
            params.put("type","1");
            Tools.openTipDialog(getActivity());
            ObjectUtil.startThreed(new ThreedRequest(handler, 0, new LinkedHashMap<>(params), "favoritelist"));
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A missing favid skips the request and only shows the error tip.
                if (ObjectUtil.isNotEmpty(bundle) && ObjectUtil.isNotEmpty(bundle.getString("favid"))) {
                    Tools.openTipDialog(getActivity());
                    // Replacing params with the delete fields drops page, so paging stops until a
                    // successful delete reloads through defautlRequest.
                    params.clear();
                    params.put("userid", userid);
                    params.put("favids", bundle.getString("favid"));
                    params.put("type","1");
                    ObjectUtil.startThreed(new ThreedRequest(handler, 2, params, "favoritedel"));
                } else {
                    Tools.errorTip(getActivity(), R.string.fav_delshop_error);
                }
                // The dialog is dismissed whether or not the request was sent.
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 点击收藏店铺 > 跳转店铺主页
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        // The shop id goes to ShopIndexActivity as shop_id in a new local Bundle, leaving the
        // bundle field used for deletion untouched.
        if (ObjectUtil.isNotEmpty(arg0.getAdapter().getItem(arg2))) {
            Shop shop = (Shop) arg0.getAdapter().getItem(arg2);
            if (ObjectUtil.isNotEmpty(shop)) {
                Bundle bundle = new Bundle();
                bundle.putString("shop_id", shop.getShopId());
                Tools.changeActivity(getActivity(), ShopIndexActivity.class, bundle);
            }
        }
    }

}

/*
 * Shows the signed-in user's favorited goods in a paged list and lets the user delete a favorite
 * or open the goods page. Each network request goes out through ThreedRequest with a what code,
 * and its reply comes back on the Handler to handleMessage: 0 is the first page, 1 a further page,
 * 2 a delete result, 3 a delete request raised by the adapter and 200 a loaded image. The params
 * map is shared state: defaultRequest fills it with page 1, scrolling to the end raises its page,
 * and the delete confirmation overwrites it. The bundle field carries the favid from the what-3
 * message to the dialog's onClick.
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
import com.gardarel.ncp.adapter.FavoriteGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.GoodsActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FavoriteGoodsFragment extends Fragment implements Handler.Callback,AbsListView.OnScrollListener, DialogInterface.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Set by onScroll; onScrollStateChanged compares it with getCount() - 1 to tell that the
     * footer row is on screen.
     */
    private int visibleLastIndex = 0; //最后的可视项索引
    private String userid;
    private List<Goods> list;
    private FavoriteGoodsListAdapter fglAdapter;
    private Handler handler;
    private ListView favorityGoodsListView;
    private View view;
    /**
     * Holds the what-3 message data with the favid until the user answers the delete dialog;
     * onItemClick also replaces it with a bundle carrying itemid.
     */
    private Bundle bundle;

    private LinearLayout view_empty_favorite;

    /**
     * Request parameters shared by listing, paging and deleting; each request gets a copy, so
     * later edits do not change one already sent. Paging only runs while the map holds a page key.
     */
    Map<String, String> params = new LinkedHashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite_goods, container, false);
        // Built on the main thread with this fragment as callback, so replies from background
        // requests are handled there.
        handler = new Handler(this);

        view_empty_favorite = (LinearLayout)view.findViewById(R.id.view_empty_favorite);

        favorityGoodsListView = (ListView) view.findViewById(R.id.lv_favorite_goods);
        // The footer is added before any adapter is set; listGoods later hides or removes it when
        // no further page exists.
        Tools.addFooterView(favorityGoodsListView, getActivity());
        favorityGoodsListView.setOnScrollListener(this);
        favorityGoodsListView.setOnItemClickListener(this);

        defaultRequest();
        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // First-page (0) and later-page (1) replies share listGoods, which reads msg.what to tell
        // them apart.
        switch (msg.what) {
            case 0:
                listGoods(msg);
                break;
            case 1:
                listGoods(msg);
                break;
            case 2:
                //当删除成功的时候 重新加载清单
                if (0 == Tools.getJsonCode(msg)) {
                    Tools.errorTip(getActivity(), R.string.fav_delsell_success);
                    defaultRequest();
                } else {
                    Tools.errorTip(getActivity(), R.string.fav_delsell_error);
                }
                break;
            case 3:
                // The adapter sends what 3 with the favid in its data; it is kept so onClick can
                // send it once the user confirms.
                bundle = msg.getData();
                if (ObjectUtil.isNotEmpty(bundle)) {
                    ProgressDialogUtil.alertDialog("确认删除?", null, null, this, getActivity());
                } else {
                    Tools.errorTip(getActivity(), R.string.fav_delsell_error);
                }
                break;
            case 200:
                Tools.setImgSrc(msg, favorityGoodsListView);
                break;
            default:
                break;

        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }


    /**
     * 复用的逻辑方法
     *
     * @param msg 消息
     */
    public void listGoods(Message msg) {
        // Parsed goods either go into a new adapter (first page) or are appended to the current
        // one (later pages), so a later page relies on the adapter set by a non-empty first page.
        JSONArray jsonArray = Tools.responseDataJSONArray(msg, getActivity());
        if (ObjectUtil.isNotEmpty(jsonArray)) {
            Tools.mLoadLayout.setVisibility(View.VISIBLE);
            // list holds only the page just parsed; the adapter keeps the accumulated rows.
            list = new ArrayList<>();
            list.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Goods goods = ObjectUtil.getJsonToGoods(jsonArray.optJSONObject(i));
                    if (ObjectUtil.isNotEmpty(goods)) {
                        list.add(goods);
                    }
                }
                if (msg.what == 0) {
                    if (list.size() > 0) {
                        fglAdapter = new FavoriteGoodsListAdapter(getActivity(), handler, list);
                        favorityGoodsListView.setAdapter(fglAdapter);
                        fglAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 1) {
                    fglAdapter.addPage(list);
                    fglAdapter.notifyDataSetChanged();
                }
                // A page shorter than the page size of 10 is the last: with 7 items the footer is
                // removed on page 1 or hidden on a later page, while exactly 10 keeps it for
                // another load.
                if (jsonArray.length() < Integer.parseInt("10")) {
                    if (msg.what == 0) {
                        favorityGoodsListView.removeFooterView(Tools.mLoadLayout);
                    } else {
                        Tools.mLoadLayout.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
                // Any parse failure ends paging the same way as a short page.
                if (msg.what == 0) {
                    Tools.removeFooterView(favorityGoodsListView);
                } else {
                    Tools.mLoadLayout.setVisibility(View.GONE);
                }
            }
        } else {
            registerForContextMenu(favorityGoodsListView);
            // An empty or missing array means no data; on the first load the list is emptied so
            // the empty view shows below, while a later page keeps the previous list.
            if (msg.what == 0) {
                if (!ObjectUtil.isNotEmpty(list)) {
                    list = new ArrayList<Goods>();
                }
                list.clear();
                Tools.removeFooterView(favorityGoodsListView);

            } else {
                Tools.mLoadLayout.setVisibility(View.GONE);
            }
        }
        ProgressDialogUtil.hideDialog();
        // The empty view follows the last parsed page, so an empty later page leaves the previous
        // state in place.
        setFavoriteEmpty(!ObjectUtil.isNotEmpty(list));
    }



    private void setFavoriteEmpty(boolean isEmpty) {
        if (isEmpty) { // 无收藏
            view_empty_favorite.setVisibility(View.VISIBLE);
            favorityGoodsListView.setVisibility(View.GONE);
        } else {
            view_empty_favorite.setVisibility(View.GONE);
            favorityGoodsListView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 数据加载
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, rows 5 to 10 on screen give firstVisibleItem 5 and visibleItemCount 6, so
        // the last index is 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // getCount includes the footer row, so this fires when scrolling stops with the footer
        // visible.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (visibleLastIndex == favorityGoodsListView.getCount() - 1)) {
            if (ObjectUtil.isNotEmpty(params) && params.containsKey("page") && ObjectUtil.isNotEmpty(params.get("page"))) {
                // The page is raised in the shared map, e.g. from 1 to 2, before a copy is taken
                // for the request.
                params.put("page",String.valueOf((Integer.parseInt(params.get("page")) + 1)));
                final Map<String, String> pageParams = new LinkedHashMap<String, String>(params);
                // The outer thread only starts the inner request thread; its reply arrives with
                // what 1.
                ObjectUtil.startThreed(
                        new Runnable() {
                            @Override
                            public void run() {
                                ObjectUtil.startThreed(new ThreedRequest(handler, 1, pageParams, "favoritelist"));
                            }
                        }
                );
            }

        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Without a favid no delete is sent and an error tip is shown.
                if (ObjectUtil.isNotEmpty(bundle) && ObjectUtil.isNotEmpty(bundle.getString("favid"))) {
                    Tools.openTipDialog(getActivity());
                    // Replacing params drops the page key, so scrolling does not page again until
                    // a successful delete calls defaultRequest.
                    params.clear();
                    params.put("userid", userid);
                    params.put("favids", bundle.getString("favid"));
                    params.put("type","1");
                    ObjectUtil.startThreed(new ThreedRequest(handler, 2, new LinkedHashMap<String, String>(params), "favoritedel"));
                } else {
                    Tools.errorTip(getActivity(), R.string.fav_delsell_error);
                }
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            default:
                break;
        }

    }


    public void defaultRequest() {
        // When the stored user id fails this check nothing is requested and params stays as it
        // was.
        if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid", "0"))) {
            userid = App.dataSharedPreferences.getString("userid", "0");
            params.clear();
            params.put("userid", userid);
            params.put("page", "1");
            params.put("pageSize", "10");
            // favoriteType 0 is sent for goods; the shops fragment sends 2 to the same
            // favoritelist endpoint.
            params.put("favoriteType", "0");
            params.put("type","1");
            Tools.openTipDialog(getActivity());
            ObjectUtil.startThreed(new ThreedRequest(handler, 0, new LinkedHashMap<String, String>(params), "favoritelist"));
        }
    }


    /**
     * 点击收藏商品 > 跳转商品详情
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        // The goods id goes to GoodsActivity as itemid; this overwrites the bundle field used by
        // deletion, which case 3 sets again before each delete dialog.
        if (ObjectUtil.isNotEmpty(arg0.getAdapter().getItem(arg2))) {
            Goods goods = (Goods) arg0.getAdapter().getItem(arg2);
            if (ObjectUtil.isNotEmpty(goods)) {
                bundle = new Bundle();
                bundle.putString("itemid", goods.getGoodsId().toString());
                Tools.changeActivity(getActivity(), GoodsActivity.class, bundle);
            }
        }
    }


}

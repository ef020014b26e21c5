/*
 * Shows the user's shopping cart as shop groups with item rows, and lets the user tick items,
 * select all, delete one item, clear the cart, change quantities and go to order confirmation.
 * Each server call is sent through ObjectUtil.startThreed with a ThreedRequest that carries the
 * static handler and a message code, and handleMessage acts on the reply under that code. Nearly
 * every reply that changes the cart, and every onResume flag, ends in request(), which reloads the
 * list. listChart turns that reply into list, curStationlist, status, the select-all state, the
 * totals and the bundle read at checkout, and then builds a new ExpandableListViewAdapter.
 * onCreateView must run before any message is handled, because the handler, the bundle and all
 * views are created there.
 */
package com.gardarel.ncp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.OrderConfirmActivity;
import com.gardarel.ncp.ui.activitydialog.ModifyCartGoodsNumDialogActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.AndroidCart;
import com.gardarel.ncp.vo.AndroidCartReulstData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车Fragment
 */
public class CartFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Handler.Callback, DialogInterface.OnClickListener {

    /**
     * Static so the adapter's row listeners and other screens can post to this fragment; it is
     * replaced on every onCreateView and runs handleMessage on the thread that created it.
     */
    public static Handler handler;
    /**
     * DELETECART (3) is the reply code for a single delete; the row delete button sends DELETECART
     * - 1, which is case 2, the confirm step. Codes 0 and 1 are handled as literals in
     * handleMessage.
     */
    private static final int DELETECART = 3;
    public static final int REFRESH = 4;
    public static final int CHANGE_CHECKED = 5;
    public static final int MERGECART = 6;
    public static final int MERGECARTRESULT = 7;
    private static final int CLEARCART = 8;
    /**
     * Set to the inflated root here, but getChildView reassigns it to the last row it built, and
     * case 1 of handleMessage passes whatever it holds to Tools.setImgSrc.
     */
    public static View view;
    private Button btnGoOrder;// 去结算的按钮

    /**
     * Shared by the clear-cart and single-delete requests; each fills it only after clearing it.
     */
    private Map<String, String> params;
    public static boolean isPageSelected = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built with this fragment as the callback, so every ThreedRequest reply lands in
        // handleMessage.
        handler = new Handler(this);
        // Starts empty; listChart fills product, totalCount, totalPrice and economizemoney, and
        // checkout adds cartList. Before the first reply getInt("totalCount") returns 0.
        bundle = new Bundle();
        context = getActivity();
        // The first load starts before the views below are found, but listChart uses them, so its
        // reply must not be handled before this method returns.
        Tools.openTipDialog(context);
        request();
        view = inflater.inflate(R.layout.fragment_car, container, false);
        llEmptyCart = view.findViewById(R.id.ll_empty_cart);
        rlCartList = view.findViewById(R.id.ll_cart_list);
        rlTotalPrice = view.findViewById(R.id.rl_total_price);
        cbSelectAll = view.findViewById(R.id.cb_select_all);
        // Puts the checkbox icon as a left compound drawable with 10dp of gap to the text.
        Drawable mDrawable = getResources().getDrawable(R.drawable.icon_checkbox);
        cbSelectAll.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
        cbSelectAll.setCompoundDrawablePadding(Tools.dip2px(context, 10));
        tvTotalPrice = view.findViewById(R.id.tv_total_price);
        clearCart = view.findViewById(R.id.clear_cart);
        expandableListView = view.findViewById(R.id.elv_cart);
        tbEditCart = view.findViewById(R.id.tb_edit_cart);
        btnGoAndSee = view.findViewById(R.id.go_and_see);
        btnGoOrder = view.findViewById(R.id.btn_go_order);
        // This fragment is the listener for the edit toggle and for all four buttons; onClick
        // tells them apart by view id.
        tbEditCart.setOnCheckedChangeListener(this);
        cbSelectAll.setOnClickListener(this);
        btnGoAndSee.setOnClickListener(this);
        btnGoOrder.setOnClickListener(this);
        clearCart.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // App.cartMerge and App.refreshCart are set outside this class and reset here, so each
        // triggers only once. When both are set, two reloads follow, because the merge reply also
        // calls request().
        if (App.cartMerge) {
            handler.sendEmptyMessage(MERGECART);
            App.cartMerge = false;
        }
        if (App.refreshCart) {
            handler.sendEmptyMessage(REFRESH);
            App.refreshCart = false;
        }

        super.onResume();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Each branch starts its own server request or navigation; results come back through
        // handleMessage.
        switch (v.getId()) {
            case R.id.btn_go_order:// 去结算
                // Checkout needs all of the following: a logged-in user, usertype 1, a non-zero
                // selected count from the last reload, no over-stock item, and for userclass 2 a
                // cityid equal to the stored stationId.
                if (App.dataSharedPreferences.getBoolean("logined", false)) {
                    if (App.dataSharedPreferences.getInt("usertype", 0) == 1) {
                        // totalCount is the top-level sellcount of the last list reply. It is 0
                        // both when nothing is ticked and when no reply has arrived yet.
                        if (bundle.getInt("totalCount") == 0) {
                            Tools.openToastShort(getActivity(), "您未选中任何商品。");
                        } else {
                            // status is 1 when listChart found an item whose amount is above its
                            // sku_amount, the same items getChildView paints red.
                            if (status == 1) {
                                Tools.openToastLong(getActivity(), "红色商品名称库存不足");
                                break;
                            } else if (App.dataSharedPreferences.getInt("userclass", -1) == 2
                                    && App.dataSharedPreferences.getInt("cityid", 0) != Integer.valueOf(App.dataSharedPreferences.getString(
                                    "stationId", "440300"))) {
                                // Reached only for userclass 2 when cityid differs from stationId
                                // read as an int. Integer.valueOf throws if the stored stationId
                                // is not numeric.
                                Tools.openToastLong(getActivity(), "对不起！您不能在该站点购买商品");
                                break;
                            }
                            // curStationlist holds only the groups with flag 1. It goes to
                            // OrderConfirmActivity with the rest of the bundle, under request code
                            // 1001.
                            bundle.putSerializable("cartList", (Serializable) curStationlist);
                            Tools.changeActivityForResult(getActivity(), OrderConfirmActivity.class, bundle, 1001);
                        }
                    } else {
                        Tools.openToastShort(getActivity(), "卖家不能购买商品！");
                    }
                } else {
                    Tools.openToastShort(getActivity(), "您还未登录，请先登录！");
                    // A fresh bundle carries jumpto = 2 to LoginActivity. The cart bundle is not
                    // sent.
                    Bundle b = new Bundle();
                    b.putInt("jumpto", 2);
                    Tools.changeActivity(getActivity(), LoginActivity.class, b);
                }
                break;
            case R.id.cb_select_all:// 全选
                // Ticks or unticks the whole cart on the server. sellids "0" together with
                // optionType 2 or 3 stands for all items, while a row sends its cartid with 0 or
                // 1.
                Map<String, String> cbParams = new LinkedHashMap<String, String>();
                // This userid/flag pair recurs in every request: the stored userid and flag "0"
                // when logged in, otherwise App.loginid and flag "1".
                cbParams.put("userid",
                        App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
                cbParams.put("sellids", "0");
                /** 2. 全选,勾选 3. 全不选 ,不勾选*/
                cbParams.put("optionType", ((CheckBox) v).isChecked() ? "2" : "3");
                cbParams.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
                cbParams.put("type", "1");
                ObjectUtil.startThreed(new ThreedRequest(handler, CHANGE_CHECKED, cbParams, "updateshoppingcartcheck"));
                break;
            case R.id.clear_cart:// 清空购物车
                //增加提示用户是否确认清空购物车，如果用户选择了确定，则网络请求。
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确认清空购物车?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Tools.openTipDialog(getActivity());
                                // params is created lazily the first time a clear or a delete
                                // runs.
                                if (!ObjectUtil.isNotEmpty(params)) {
                                    params = new LinkedHashMap<String, String>();
                                }
                                params.clear();
                                //网络请求
                                params.put("userid", App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
                                // cartid -1 with clear 1 asks for the whole cart. A single delete
                                // sends the real cartid with clear 0.
                                params.put("cartid", "-1");
                                params.put("clear", "1");
                                params.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
                                params.put("type", "1");
                                ObjectUtil.startThreed(new ThreedRequest(handler, CLEARCART, params, "delshoppingcart"));
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                break;
            case R.id.go_and_see:// 去逛一逛
                // Goes back to the home tab through MainActivity's static handler.
                MainActivity.mHandler.sendEmptyMessage(MainActivity.GOTOHOME);
                break;

        }
    }

    // 编辑购物车
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Edit mode hides the totals bar and the select-all box and shows clear-cart. Rows are
        // rebound so getChildView hides the tick boxes and shows the delete buttons. The adapter
        // is null until the first non-empty list, so the guard skips the rebind before then.
        switch (buttonView.getId()) {
            case R.id.tb_edit_cart:
                rlTotalPrice.setVisibility(tbEditCart.isChecked() ? View.GONE : View.VISIBLE);
                cbSelectAll.setVisibility(tbEditCart.isChecked() ? View.GONE : View.VISIBLE);
                clearCart.setVisibility(tbEditCart.isChecked() ? View.VISIBLE : View.GONE);
                if (ObjectUtil.isNotEmpty(elvAdapter)) elvAdapter.notifyDataSetChanged();
                break;
            default:

                break;
        }
    }

    /**
     * 设置购物车是否为空
     *
     * @param isCartEmpty true 为空；false 不为空
     */
    public void setCartEmpty(boolean isCartEmpty) {
        // clearCart shows only when the cart has items and edit mode is on, matching what
        // onCheckedChanged sets.
        llEmptyCart.setVisibility(isCartEmpty ? View.VISIBLE : View.GONE);
        rlCartList.setVisibility(isCartEmpty ? View.GONE : View.VISIBLE);
        tbEditCart.setVisibility(isCartEmpty ? View.GONE : View.VISIBLE);
        clearCart.setVisibility(isCartEmpty ? View.GONE : (tbEditCart.isChecked() ? View.VISIBLE : View.GONE));
    }

    /**
     * 接收handler消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every code, so no message falls through to another handler.
        switch (msg.what) {
            //列出购物车数据
            case 0: // 列出购物车数据
                // Reply to request(). The progress dialog is hidden after parsing, even when
                // parsing failed.
                listChart(msg);
                ProgressDialogUtil.hideDialog();
                break;

            case 1:
                // Passes the message and the current static view to Tools.setImgSrc.
                Tools.setImgSrc(msg, view);
                break;

            //删除选择的购物车
            case 2:
                // Posted by a row's delete button with its AndroidCart. It is kept in selectedCart
                // because the confirm dialog's callback, onClick(DialogInterface, int), has no
                // other way to reach it.
                selectedCart = (AndroidCart) msg.obj;
                if (ObjectUtil.isNotEmpty(selectedCart)) {
                    ProgressDialogUtil.alertDialog("确认删除?", null, null, this, getActivity());
                } else {
                    Tools.errorTip(getActivity(), R.string.cart_goods_delsell_error);
                }
                break;

            //删除购物车回调
            case 3: // 删除购物车
                // A JSON code of 0 means the server accepted the delete. Only then is the list
                // reloaded.
                int flag = Tools.getJsonCode(msg);
                if (flag == 0) {
                    Tools.errorTip(getActivity(), R.string.cart_goods_delsell_success);
                    request();
                } else {
                    Tools.errorTip(getActivity(), R.string.cart_goods_delsell_error);
                }
                break;

            //刷新购物车回调
            case REFRESH:
                request();
                break;

            case CHANGE_CHECKED:
                // Reloads even on failure, so the tick boxes return to the server's state after an
                // error toast.
                if (Tools.getJsonCode(msg) != 0) {
                    Tools.openToastShort(getActivity(), "出错啦，请重试");
                }
                request();
                break;

            case MERGECART:
                mergeCart();
                break;

            //合并购物车回调
            case MERGECARTRESULT:
                request();
                break;

            //清空购物车回调
            case CLEARCART:
                // Same rule as a single delete: code 0 shows success and reloads, any other code
                // only shows the error.
                int flag1 = Tools.getJsonCode(msg);
                if (flag1 == 0) {
                    Tools.errorTip(getActivity(), R.string.cart_clear_success);
                    //清空成功，刷新界面
                    request();
                } else {
                    //清空失败，提示错误信息
                    Tools.errorTip(getActivity(), R.string.cart_clear_error);
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * 合并购物车
     */
    public void mergeCart() {
        // Sends both the guest App.loginid and the stored userid. The reply comes back as
        // MERGECARTRESULT, which only reloads.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginid", App.loginid);
        params.put("buyer_userid", App.dataSharedPreferences.getString("userid", "0"));
        params.put("type", "1");
        ObjectUtil.startThreed(new ThreedRequest(handler, MERGECARTRESULT, params, "shopmergecart"));
    }

    /**
     * 获取查询购物车数据
     */
    public void request() {
        // Asks for page 1 with 10 rows for the site_area_id stored as stationId. The reply is code
        // 0, which goes to listChart.
        status = 0;
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
        params.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
        params.put("page", "1");
        params.put("pageSize", "10");
        params.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
        params.put("type", "1");
        ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "shoppingcartlist"));
    }

    // 购物车列表
    public void listChart(Message msg) {
        //解析JSON对象
        JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, context);
        // When the array is null or empty the else branch shows the empty-cart layout and leaves
        // list, the adapter and the bundle as they were.
        JSONArray jsonArray = Tools.getJsonArrayData(jsonObject);
        try {
            if (ObjectUtil.isNotEmpty(jsonArray)) {
                setCartEmpty(false);
                //如果订单数据集合不为空，就清空数据
                if (!ObjectUtil.isNotEmpty(list)) {
                    list = new LinkedList<>();
                } else {
                    list.clear();//清空之前的集合
                }
                //存放商品信息的集合
                if (!ObjectUtil.isNotEmpty(curStationlist)) {
                    curStationlist = new LinkedList<>();
                } else {
                    curStationlist.clear();//清空之前的集合
                }
                // Collects one productid_amount_skuid_0 entry per item, joined by commas. For
                // example, product 5 with amount 2 and no sku, then product 7 with amount 1 and
                // sku 3, gives "5_2_0_0,7_1_3_0".
                String product = new String();
                AndroidCartReulstData androidCartReulstData = null;
                List<AndroidCart> listChi = null;
                AndroidCart androidCart = null;
                // Starts true and becomes false at the first item whose ischeck is not 0. A value
                // of 0 means ticked, as the row tick box also reads it.
                boolean checkedAll = true;
                //遍历JSON数组
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempobj = jsonArray.getJSONObject(i);
                    androidCartReulstData = new AndroidCartReulstData();
                    //属性验证
                    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("shopName"))) {
                        androidCartReulstData.setShopName(tempobj.optString("shopName"));
                    } else {
                        androidCartReulstData.setShopName("");
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("shopId"))) {
                        androidCartReulstData.setShopId(tempobj.optInt("shopId"));
                    } else {
                        androidCartReulstData.setShopId(0);
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optDouble("totalprice"))) {
                        androidCartReulstData.setTotalprice(ObjectUtil.formatPrice(tempobj.optDouble("totalprice")));
                    } else {
                        androidCartReulstData.setTotalprice(0d);
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("sellcount"))) {
                        androidCartReulstData.setSellcount(tempobj.optInt("sellcount"));
                    } else {
                        androidCartReulstData.setSellcount(0);
                    }
                    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("privatecompany"))) {
                        androidCartReulstData.setPrivatecompany(tempobj.optString("privatecompany"));
                    } else {
                        androidCartReulstData.setPrivatecompany("0");
                    }
                    // flag decides the group's role: 1 goes to curStationlist for checkout, and 2
                    // is drawn with a disabled background and zero totals.
                    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("flag"))) {
                        androidCartReulstData.setFlag(tempobj.optInt("flag"));
                    } else {
                        androidCartReulstData.setFlag(0);
                    }

                    // getJSONArray throws when a group has no "list". The catch at the end then
                    // logs and stops, so no new adapter or totals are set.
                    JSONArray temparr = tempobj.getJSONArray("list");
                    listChi = new LinkedList<>();
                    for (int j = 0; j < temparr.length(); j++) { //遍历属性的值
                        androidCart = new AndroidCart();
                        // tempobj is reused for the item object. The group object is not needed
                        // after this point, and the outer loop reloads it on its next pass.
                        tempobj = temparr.getJSONObject(j);
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("buy_userid"))) {
                            androidCart.setBuy_userid(tempobj.optInt("buy_userid"));
                        } else {
                            androidCart.setBuy_userid(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("amount"))) {
                            androidCart.setAmount(tempobj.optInt("amount"));
                        } else {
                            androidCart.setAmount(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("amountcount"))) {
                            androidCart.setAmountcount(tempobj.optInt("amountcount"));
                        } else {
                            androidCart.setAmountcount(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sell_userid"))) {
                            androidCart.setSell_userid(tempobj.optInt("sell_userid"));
                        } else {
                            androidCart.setSell_userid(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optDouble("sumprice"))) {
                            androidCart.setSumprice(ObjectUtil.formatPrice(tempobj.optDouble("sumprice")));
                        } else {
                            androidCart.setSumprice(0d);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optDouble("price"))) {
                            androidCart.setPrice(ObjectUtil.formatPrice(tempobj.optDouble("price")));
                        } else {
                            androidCart.setPrice(0d);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("cartid"))) {
                            androidCart.setCartid(tempobj.optInt("cartid"));
                        } else {
                            androidCart.setCartid(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sell_name"))) {
                            androidCart.setSell_name(tempobj.optString("sell_name"));
                        } else {
                            androidCart.setSell_name("");
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("thumb"))) {
                            androidCart.setThumb(tempobj.optString("thumb"));
                        } else {
                            androidCart.setThumb("");
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("productid"))) {
                            androidCart.setProductid(tempobj.optInt("productid"));
                        } else {
                            androidCart.setProductid(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("ischeck"))) {
                            androidCart.setIscheck(tempobj.optInt("ischeck"));
                            // Once checkedAll is false it stays false for the rest of the parse.
                            checkedAll = checkedAll ? (tempobj.optInt("ischeck") == 0) : false;

                        } else {
                            androidCart.setIscheck(0);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sku_name"))) {
                            androidCart.setSku_name(tempobj.optString("sku_name"));
                        } else {
                            androidCart.setSku_name("");
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("sku_id"))) {
                            androidCart.setSku_id(tempobj.optInt("sku_id"));
                        } else {
                            androidCart.setSku_id(0);
                        }
                        // sku_amount is the stock limit. It is taken from sku_amount only when
                        // sku_id is non-zero, and otherwise from amountcount. For example, sku_id
                        // 0 with amountcount 8 gives a limit of 8, so an amount of 10 marks the
                        // item.
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sku_amount"))
                                && tempobj.optInt("sku_id") != 0) {
                            androidCart.setSku_amount(tempobj.optInt("sku_amount"));
                        } else {
                            if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("amountcount"))) {
                                androidCart.setSku_amount(tempobj.optInt("amountcount"));
                            } else {
                                androidCart.setSku_amount(0);
                            }
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optInt("minamount"))) {
                            androidCart.setMinamount(tempobj.optInt("minamount"));
                        } else {
                            // A missing minamount defaults to 1, not 0.
                            androidCart.setMinamount(1);
                        }
                        // Any item whose amount exceeds sku_amount (its red name) sets status to 1, which blocks
                        // checkout with the low-stock toast. request() resets status to 0 before
                        // each reload, so it always reflects the latest list.
                        if (androidCart.getAmount() > androidCart.getSku_amount()) {
                            status = 1;
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optDouble("viptransfee"))) {
                            androidCart.setViptransfee(tempobj.optDouble("viptransfee"));
                        } else {
                            androidCart.setViptransfee(0d);
                        }
                        if (ObjectUtil.isNotEmptyAndNaN(tempobj.optDouble("transfee"))) {
                            androidCart.setTransfee(tempobj.optDouble("transfee"));
                        } else {
                            androidCart.setTransfee(0d);
                        }
                        listChi.add(androidCart);

                        // The comma is left out only after the last item of the last group.
                        product += androidCart.getProductid() + "_" + androidCart.getAmount() + "_" + androidCart.getSku_id() + "_0" + (i == (jsonArray.length() - 1) && j == (temparr.length() - 1) ? "" : ",");
                    }
                    // Groups with no items are dropped. Every kept group gets a blank AndroidCart
                    // as its last child, which getChildView draws as the group's totals row.
                    if (listChi.size() > 0) {
                        listChi.add(new AndroidCart());
                        androidCartReulstData.setList(listChi);
                        list.add(androidCartReulstData);
                        if (androidCartReulstData.getFlag() == 1) {
                            curStationlist.add(androidCartReulstData);
                        }
                    }
                }
                // An empty selection always unticks select-all, even when no item was seen as
                // unticked.
                if (jsonObject.optInt("sellcount") == 0) {
                    checkedAll = false;
                }
                cbSelectAll.setChecked(checkedAll);
                // The totals come from the top-level sellcount and summoney, not from the groups.
                // The same values go into the bundle for the checkout checks.
                setTotalPrice(jsonObject.optInt("sellcount"), jsonObject.optDouble("summoney"));
                bundle.putString("product", product);
                bundle.putInt("totalCount", jsonObject.optInt("sellcount"));
                bundle.putDouble("totalPrice", jsonObject.optDouble("summoney"));
                bundle.putDouble("economizemoney", jsonObject.optDouble("economizemoney"));
                // A new adapter is built on every reload. All groups are then expanded, and no
                // group indicator is drawn.
                elvAdapter = new ExpandableListViewAdapter(getActivity(), list);
                expandableListView.setAdapter(elvAdapter);
                expandableListView.setGroupIndicator(null);
                int groupCount = elvAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    expandableListView.expandGroup(i);
                }
                elvAdapter.notifyDataSetChanged();
            } else {
                setCartEmpty(true);
            }
        } catch (Exception e) {
            // Any parse error is only logged. The views keep whatever state they reached before
            // the failure.
            ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
        }
    }// end listChart

    /**
     * 设置购物车显示总价格 1.设置全选的文字，显示全选的件数 2.设置总共价格
     *
     * @param totalCount 购物车购买商品总共件数
     * @param totalPrice 购物车购买商品总共价格
     */
    public void setTotalPrice(int totalCount, double totalPrice) {
        // The span starts at index 2 and ends 3 before the end, so the number is coloured only if
        // the formatted text has two characters before it and three after. For example, a count of
        // 12 gives a 7-character text whose indices 2 to 4 are coloured.
        tempString = String.format(getResources().getString(R.string.selected), totalCount);
        ss = new SpannableString(tempString);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color)), 2, tempString.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cbSelectAll.setText(ss);
        // The first four characters are the label and stay uncoloured; the price after them is
        // coloured.
        tempString = getResources().getString(R.string.text_goods_total_price) + ObjectUtil.formatPriceStr(totalPrice);
        ss = new SpannableString(tempString);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color)), 4, tempString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotalPrice.setText(ss);
    }

    /**
     * dialog按钮监听事件
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 and -2 are the dialog's positive and negative buttons. This dialog is the delete
        // confirmation opened in case 2.
        switch (which) {
            case -1:
                // An item is deleted only when selectedCart is set and its cartid is non-zero.
                // Otherwise the error tip shows and no request is sent.
                if (ObjectUtil.isNotEmpty(selectedCart) && selectedCart.getCartid() != 0) {
                    Tools.openTipDialog(getActivity());
                    if (!ObjectUtil.isNotEmpty(params)) {
                        params = new LinkedHashMap<String, String>();
                    }
                    params.clear();
                    params.put("userid", App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
                    // Names the single cart row with clear 0. The reply is handled as DELETECART.
                    params.put("cartid", "" + selectedCart.getCartid());
                    params.put("clear", "0");
                    params.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
                    params.put("type", "1");
                    ObjectUtil.startThreed(new ThreedRequest(handler, DELETECART, params, "delshoppingcart"));
                } else {
                    Tools.errorTip(getActivity(), R.string.cart_goods_delsell_error);
                }
                dialog.dismiss();
                break;
            case -2:
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 可展开的ListView适配器
     */
    public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
        /**
         * The list here is the fragment's list object itself, so the fragment's clear() in
         * listChart empties it until a new adapter replaces this one.
         */
        LayoutInflater layoutInflater;
        Activity activity;
        private List<AndroidCartReulstData> list;

        /**
         * 初始化adapter
         *
         * @param activity
         * @param list     集合数据
         */
        public ExpandableListViewAdapter(Activity activity, List<AndroidCartReulstData> list) {
            this.activity = activity;
            layoutInflater = LayoutInflater.from(activity);
            this.list = list;
        }

        @Override
        public int getGroupCount() {
            // One group per shop kept by listChart.
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The count includes the blank totals entry appended to each group.
            return list.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids; hasStableIds returns false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Each header is a new TextView from getGenericView; convertView is not reused.
            String groupString = list.get(groupPosition).getShopName();
            return getGenericView(groupString);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            TextView tvGoodsName, price, Subtotal, sellcount, sumprice;
            CheckBox cbAddToCart;
            ImageView imageView;
            EditText editText;
            Button btnDelete;
            final AndroidCart cart;
            final AndroidCartReulstData androidCartReulstData;

            // This child may be the blank entry, which is drawn as the totals row, not as an item.
            androidCartReulstData = list.get(groupPosition);
            cart = (AndroidCart) androidCartReulstData.getList().get(childPosition);
            // isLastChild is true only for the blank entry, because listChart appends it after all
            // items.
            if (isLastChild) {
                convertView = layoutInflater.inflate(R.layout.cart_child_item_count, null); //合计信息的布局
                sumprice = convertView.findViewById(R.id.summoney);
                sellcount = convertView.findViewById(R.id.sellcount);
                // Groups with flag 2 always show ¥0.00 and a count of 0, whatever the server sent.
                if (androidCartReulstData.getFlag() == 2) {

                    sumprice.setText("\u00a50.00");
                    sellcount.setText("0");
                } else {
                    sumprice.setText("\u00a5" + ObjectUtil.formatPriceStr(androidCartReulstData.getTotalprice()));
                    sellcount.setText(androidCartReulstData.getSellcount() + "");
                }
            } else {
                // A new row is inflated every time without a parent, so no listener from a
                // recycled row can remain.
                convertView = layoutInflater.inflate(R.layout.cart_child_item, null); //购物车商品信息的布局
                tvGoodsName = convertView.findViewById(R.id.goods_name);
                tvGoodsName.setText(cart.getSell_name());
                // Red marks the same over-stock rule that sets status to 1 and blocks checkout.
                if (cart.getAmount() > cart.getSku_amount()) {
                    tvGoodsName.setTextColor(0xFFFF0000);
                }

                cbAddToCart = convertView.findViewById(R.id.add_to_order);
                // The tick is set before the listener is attached, so drawing the row does not
                // send a check request.
                cbAddToCart.setChecked(cart.getIscheck() == 0);
                // 判断是否为编辑状态
                cbAddToCart.setVisibility(tbEditCart.isChecked() || androidCartReulstData.getFlag() == 2 ? View.GONE
                        : View.VISIBLE);
                cbAddToCart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Tools.openTipDialog(getActivity());
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        params.put("userid", App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
                        params.put("sellids", cart.getCartid() + "");
                        // Per-item optionType: 0 ticks, 1 unticks. The reply reloads the list
                        // through CHANGE_CHECKED.
                        params.put("optionType", isChecked ? "0" : "1"); // 0 = 勾选
                        params.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
                        params.put("type", "1");
                        ObjectUtil.startThreed(new ThreedRequest(handler, CHANGE_CHECKED, params,
                                "updateshoppingcartcheck"));

                    }
                });
                Subtotal = convertView.findViewById(R.id.subtotal);
                // The subtotal is worked out on the device as price × amount. For example, 3.5 × 4
                // is shown as ¥ followed by formatPriceStr(14.0).
                Subtotal.setText("\u00a5" + ObjectUtil.formatPriceStr(cart.getPrice() * cart.getAmount()));

                btnDelete = convertView.findViewById(R.id.btn_delete);
                // Delete buttons show only in edit mode, the opposite of the tick boxes.
                btnDelete.setVisibility(tbEditCart.isChecked() ? View.VISIBLE : View.GONE);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = Message.obtain();
                        // Sends code 2 so handleMessage asks for confirmation before any delete
                        // request.
                        msg.what = DELETECART - 1;
                        msg.obj = cart;
                        handler.sendMessage(msg);
                    }
                });
                price = convertView.findViewById(R.id.goods_price);
                price.setText("\u00a5" + ObjectUtil.formatPriceStr(cart.getPrice()));

                editText = convertView.findViewById(R.id.et_buy_num_cart);

                editText.setText(cart.getAmount().toString());
                // The cart is stored as the tag so the touch listener can hand it to the quantity
                // dialog. A new amount shows only after a later reload.
                editText.setTag(cart);
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Opens the dialog activity only on finger-up, with request code 1.
                        // Returning false lets the EditText handle the touch as usual.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cart", (Serializable) v.getTag());
                            Tools.changeActivityForResult(getActivity(), ModifyCartGoodsNumDialogActivity.class,
                                    bundle, 1);
                        }
                        return false;
                    }
                });

                imageView = convertView.findViewById(R.id.iv_goods);
                // Builds the image address by adding the thumb path to a fixed server base, and
                // loads it through App's image worker.
                App.getInstance().mImageWorker.loadBitmap("http://203.0.113.10:82/" + cart.getThumb(), imageView);
            }
            // Both the item rows and the totals row of a flag 2 group get the disabled background.
            if (androidCartReulstData.getFlag() == 2) {
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_disable));
            }
            // Writes this row into the static view field that handleMessage case 1 passes to
            // Tools.setImgSrc.
            view = convertView;
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is selectable, including the totals row.
            return true;
        }


        /**
         * 得到ListView组
         *
         * @param string
         * @return
         */
        private TextView getGenericView(String string) {
            // Builds a full-width header that takes its height from its text, with 20dp left
            // padding, 10dp top and bottom padding and 20sp text.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(activity);
            tv.setLayoutParams(lp);
            tv.setBackgroundColor(getResources().getColor(R.color.font_color_f4));// 设置头部的背景
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setPadding(Tools.dip2px(getActivity(), 20), Tools.dip2px(getActivity(), 10), 0, Tools.dip2px(getActivity(), 10));// 设置候补的边距大小
            tv.setText(string);// 设置头部的文字
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); // 文字大小
            tv.setTextColor(getResources().getColor(R.color.font_color_00));
            return tv;
        }
    }

    private TextView tvTotalPrice, clearCart;
    /**
     * Shop groups shown by the adapter. listChart fills it in place on every reload.
     */
    private List<AndroidCartReulstData> list = new LinkedList<AndroidCartReulstData>();
    /**
     * The subset of groups with flag 1, sent to OrderConfirmActivity as cartList.
     */
    private List<AndroidCartReulstData> curStationlist = new LinkedList<AndroidCartReulstData>();
    private ExpandableListView expandableListView;
    private ToggleButton tbEditCart;// 编辑购物车按钮
    private RelativeLayout rlTotalPrice;
    private CheckBox cbSelectAll;// 全选按钮
    private Button btnGoAndSee; // 去逛一逛按钮
    private Context context;
    /**
     * Set in handleMessage case 2 and read by the delete confirmation callback.
     */
    private AndroidCart selectedCart;
    private String tempString;// 临时的字符串
    private SpannableString ss;
    /**
     * Null until the first non-empty reply and replaced on every reload after that.
     */
    private ExpandableListViewAdapter elvAdapter;
    private Bundle bundle;
    private LinearLayout llEmptyCart;
    private RelativeLayout rlCartList;
    /**
     * 0 when every item is within stock, 1 when at least one item's amount exceeds sku_amount.
     */
    private int status;
}

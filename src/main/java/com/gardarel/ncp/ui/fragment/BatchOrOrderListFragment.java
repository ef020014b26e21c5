/*
 * Shows the signed-in user's orders as a paged list: grouped into batches when status is "0", or
 * as single orders otherwise, and as buyer or, when sellerOrder is set, as seller.
 * shopOrdersRequest asks a worker thread for ten items per page, and the reply comes back to
 * handleMessage through this fragment's Handler. A reply with what 0 replaces the list with a
 * first page, and what 1 appends the next page. Stopping a scroll on the last row asks for the
 * page after the one stored in params. The same handler opens the confirm-receipt and cancel
 * dialogs (what 3 and 5), and when their results (what 4 and 6) carry code 0 it reloads page 1.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.MyBatchListViewAdapter;
import com.gardarel.ncp.adapter.MyOrderListViewAdapter;
import com.gardarel.ncp.adapter.SellerOrderExpandableListViewAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.event.ConfirmReceiptListener;
import com.gardarel.ncp.ui.activity.BatchInfoActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Batch;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BatchOrOrderListFragment extends Fragment implements AdapterView.OnItemClickListener,
		Handler.Callback, AbsListView.OnScrollListener {
	/**
	 * Chooses the content: "0" loads and shows batches, and any other value loads and shows single
	 * orders; it is also sent as the status request parameter.
	 */
	private String status;
	/**
	 * When true, the request carries sell_userid and goes to shop_receivelist; when false, it
	 * carries userid and goes to myorder_topay or myorder_sendgoods depending on status.
	 */
	private boolean sellerOrder;
	protected View view;
	private Handler handler;
	private LinearLayout ll_no_data; //无数据
	protected RelativeLayout rlNoOrder;
	protected boolean hasNoOrder = false;
	protected ListView lv_batch;
	//数据
	protected List<Batch> list = null;
	protected List<OrderList> orderlistList = null;
	protected Map<String, String> params = new LinkedHashMap<String, String>();
	protected SellerOrderExpandableListViewAdapter elvAdapter = null;
	/**
	 * These adapters are built only from a what-0 reply, and a later what-1 reply appends to them,
	 * so a next page can only be shown after a first page has arrived.
	 */
	protected MyBatchListViewAdapter mblva = null;
	private MyOrderListViewAdapter mola = null;
	/**
	 * Adapter position of the last row on screen; onScroll updates it and onScrollStateChanged
	 * compares it with the row count.
	 */
	private int visibleLastIndex = 0;

	public BatchOrOrderListFragment() {
	}

	public BatchOrOrderListFragment(boolean sellerOrder, String status) {
		this.sellerOrder = sellerOrder;
		this.status = status;
		// Kept as arguments too, so a fragment that the system recreates with the empty
		// constructor gets them back.
		Bundle args = new Bundle();
		args.putBoolean("sellerOrder", sellerOrder);
		args.putString("status", status);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_batch_general, container,
				false);
		//初始化控件&事件
		ll_no_data = (LinearLayout) view.findViewById(R.id.empty_view);
		lv_batch = (ListView) view.findViewById(R.id.lv_batch);
		// The loading footer counts as a row, so lv_batch.getCount() in onScrollStateChanged
		// includes it.
		Tools.addFooterView(lv_batch, getActivity());
		lv_batch.setOnScrollListener(this);
		lv_batch.setOnItemClickListener(this);
		handler = new Handler(this);//处理
		// The arguments are read back over the fields, so the fragment must be created through the
		// two-argument constructor for these keys to exist.
		sellerOrder = getArguments().getBoolean("sellerOrder");
		status = getArguments().getString("status");
		Tools.openTipDialog(getActivity());
		// The first page uses code 0, so its reply replaces whatever the list was showing.
		shopOrdersRequest(handler, 0, status, "1");
		return view;
	}

	/**
	 * handler：目标控制类
	 * handleCode：请求标记（判断多种请求中handle的处理方法不同）
	 */
	protected void shopOrdersRequest(Handler handler, int handlerCode,
			String status, String page) {
		// The user id comes from shared preferences with "0" as the fallback, and no request is
		// sent when isNotEmpty rejects it.
		String userid = App.dataSharedPreferences.getString("userid",
				"0");
		if (ObjectUtil.isNotEmpty(userid)) {
			// params is replaced with a new map for each request. onScrollStateChanged reads "page"
			// back from it, so it must hold the page of the last request sent (page "2" leads to a
			// request for "3").
			params = new LinkedHashMap<String, String>();
			if (sellerOrder) {
				params.put("sell_userid", userid);
			} else {
				params.put("userid", userid);
			}
			params.put("status", status);
			params.put("page", !ObjectUtil.isNotEmpty(page) ? "1" : page);
			// This page size must match the 10 that listBatches and listOrders use to detect the
			// last page.
			params.put("pageSize", "10");
			params.put("type", "1");
			if (sellerOrder) {
				ObjectUtil.startThreed(new ThreedRequest(handler, handlerCode,
						params, "shop_receivelist"));
			} else {
				// For a buyer, status "0" (batches) goes to myorder_topay and every other status
				// goes to myorder_sendgoods.
				if (status.equals("0")) {
					ObjectUtil.startThreed(new ThreedRequest(handler,
							handlerCode, params,
							"myorder_topay"));
				} else {
					ObjectUtil.startThreed(new ThreedRequest(handler,
							handlerCode, params,
							"myorder_sendgoods"));
				}
			}
		}
	}

	/**
	 * 批次
	 * @param jsonObject
	 * @return
	 */
	private Batch getBatch(JSONObject jsonObject) {
		// Returns null for an empty object, and listBatches skips null results; the opt getters
		// return default values for absent keys instead of throwing.
		Batch batch = null;
		if (ObjectUtil.isNotEmpty(jsonObject)) {
			batch = new Batch();
			batch.setBatchid(jsonObject.optString("batch_id"));
			batch.setTotalorder(jsonObject.optInt("ordercount"));
			batch.setAddtime(jsonObject.optString("add_time"));
			batch.setPaymoney(jsonObject.optDouble("pay_money"));//待付款
			batch.setTrademoney(jsonObject.optDouble("trade_money"));//已付款
			batch.setTotalGoodsNum(jsonObject.optInt("ordergoodscount"));
			JSONObject goodsJsonObject = jsonObject.optJSONObject("map_goods");
			if (ObjectUtil.isNotEmpty(goodsJsonObject)) {
				List<Goods> goodslist = new LinkedList<Goods>();
				goodslist.clear();
				// map_goods is an object keyed by position strings rather than an array, so it is
				// walked by index turned into a string key, up to its length.
				for (int j = 0; j < goodsJsonObject.length(); j++) {
					Goods goods = new Goods();
					goods.setGoodsId(goodsJsonObject
							.optJSONObject(j + "").optInt("itemid"));
					goods.setPic(goodsJsonObject.optJSONObject(j + "").optString(
							"thumb"));
					goods.setGoodsName(goodsJsonObject.optJSONObject(j+"").optString("title"));
					goodslist.add(goods);
				}
				batch.setGoodslist(goodslist);
			}
			// The shop name is filled only when the totalorder field is below 2, and a missing
			// field reads as 0 and so qualifies; the name comes from the "0" entry of map_shop.
			if (jsonObject.optInt("totalorder") < 2) {
				JSONObject shopsJsonObject = jsonObject.optJSONObject("map_shop");
				if (ObjectUtil.isNotEmpty(shopsJsonObject) && ObjectUtil.isNotEmpty(shopsJsonObject.optJSONObject("0"))) {
	               if (ObjectUtil.isNotEmptyAndNaN(shopsJsonObject.optJSONObject("0").optString("shopname"))) {
	            	   batch.setShopname(shopsJsonObject.optJSONObject("0").optString("shopname"));
				}
               }
			}
		}
		return batch;
	}
	
	/*
	 *显示
	 */
	private void listBatches(Message msg) {
		JSONObject jo = Tools.responseDataJsonObject(msg, getActivity());
		if (ObjectUtil.isNotEmpty(jo)) {
			// The loading footer is shown again before a page is parsed, and it is hidden or
			// removed below once a short page marks the end.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			// Holds only the page just received; for what 1 it goes to addPage instead of
			// replacing the adapter.
			list = new ArrayList<Batch>();
			list.clear();
			try {
				for (int i = 0; i < jo.length(); i++) {
					JSONObject tempJsonObject = jo.optJSONObject(i + "");
					Batch batch = getBatch(tempJsonObject);
					if (ObjectUtil.isNotEmpty(batch)) {
						list.add(batch);
					}
				}
				if (ObjectUtil.isNotEmpty(list)) {
					if (msg.what == 0) {
						mblva = new MyBatchListViewAdapter(getActivity(), list, status, handler);
						if (ObjectUtil.isNotEmpty(mblva) && mblva.getCount() > 0) {
							lv_batch.setAdapter(mblva);
							lv_batch.setVisibility(View.VISIBLE);
							ll_no_data.setVisibility(View.GONE);
						} else {
							ll_no_data.setVisibility(View.VISIBLE);
							lv_batch.setVisibility(View.GONE);
						}
					} else if (msg.what == 1) {
						mblva.addPage(list);
						mblva.notifyDataSetChanged();
					}
					// A page with fewer than ten items is taken as the last one: for example, 7
					// batches on page 1 removes the footer for good, while 7 on a later page only
					// hides it.
					if (list.size() < Integer.parseInt("10")) {
						if (msg.what == 0) {
							lv_batch.removeFooterView(Tools.mLoadLayout);
						} else {
							Tools.mLoadLayout.setVisibility(View.GONE);
						}
					}
				} else {
					ll_no_data.setVisibility(View.VISIBLE);
					lv_batch.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// On a parse error the loading footer is taken away so that no further load
				// appears to be pending.
				if (msg.what == 0) {
					Tools.removeFooterView(lv_batch);
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} else {
			// With no data, a first load shows the empty view and a no-order tip, while a later
			// page only shows a no-next-page tip and keeps the rows already loaded.
			if (msg.what == 0) {
				Tools.removeFooterView(lv_batch);
				ll_no_data.setVisibility(View.VISIBLE);
				lv_batch.setVisibility(View.GONE);
				Tools.errorTip(getActivity(), R.string.noorderinfo);
			} else if (msg.what == 1) {
				Tools.mLoadLayout.setVisibility(View.GONE);
				Tools.errorTip(getActivity(), R.string.nonext);
			}
		}
		ProgressDialogUtil.hideDialog();//隐藏弹框
	}

	/**
	 * 订单
	 * @param jsonObject
	 * @return
	 */
	private OrderList getOrderList(JSONObject jsonObject) {
		// Follows the same contract as getBatch: null for an empty object, and default values for
		// absent keys.
		OrderList orderlist = null;
		if (ObjectUtil.isNotEmpty(jsonObject)) {
			orderlist = new OrderList();
			orderlist.setOrderscode(jsonObject.optString("itemid"));
			orderlist.setBatchid(jsonObject.optString("batch_id"));
			orderlist.setPaytype(jsonObject.optString("paytype"));
			orderlist.setBuy_userid(jsonObject.optInt("buy_userid"));
			orderlist.setSell_userid(jsonObject.optInt("sell_userid"));
			orderlist.setCreatedate(jsonObject.optString("addtime"));
			orderlist.setTrademoney(jsonObject.optDouble("trade_money"));
			orderlist.setOrdergoodscount(jsonObject.optInt("ordergoodscount"));
			orderlist.setShopname(jsonObject.optString("shopname"));
			orderlist.setStarcoin(jsonObject.optInt("startcoin"));

			/*已确认收货数量等于产品数时标记为1*/
			if (jsonObject.optInt("showbuycount") == jsonObject
					.optInt("goodscount"))
				orderlist.setOptionstatus(1);
			else
				orderlist.setOptionstatus(0);

			/*已评论的数量等于产品数时标记为1*/
			if (jsonObject.optInt("commentcount") == jsonObject
					.optInt("goodscount"))
				orderlist.setOptionstatus2(1);
			else
				orderlist.setOptionstatus2(0);

			/*关联商品*/
			JSONObject goodsJsonObject = jsonObject.optJSONObject("map_goods");
			if (ObjectUtil.isNotEmpty(goodsJsonObject)) {
				List<Goods> goodslist = new LinkedList<Goods>();
				goodslist.clear();
				for (int j = 0; j < goodsJsonObject.length(); j++) {
					Goods goods = new Goods();
					goods.setGoodsId(goodsJsonObject
							.optJSONObject(j + "").optInt("itemid"));
					goods.setPic(goodsJsonObject.optJSONObject(j + "").optString(
							"thumb"));
					goods.setGoodsName(goodsJsonObject.optJSONObject(j+"").optString("title"));
					goodslist.add(goods);
				}
				orderlist.setList(goodslist);
			}
		}
		return orderlist;
	}

	/**
	 * 显示订单
	 * @param msg
	 */
	private void listOrders(Message msg) {
		// Works like listBatches but for OrderList rows, with the same page-end and footer rules,
		// and it also logs parse errors.
		JSONObject jo = Tools.responseDataJsonObject(msg, getActivity());
		if (ObjectUtil.isNotEmpty(jo)) {
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			orderlistList = new ArrayList<OrderList>();
			orderlistList.clear();
			try {
				for (int i = 0; i < jo.length(); i++) {
					JSONObject tempJsonObject = jo.optJSONObject(i + "");
					OrderList orderlist = getOrderList(tempJsonObject);
					if (ObjectUtil.isNotEmpty(orderlist)) {
						orderlistList.add(orderlist);
					}
				}
				if (ObjectUtil.isNotEmpty(orderlistList)) {
					if (msg.what == 0) {
						mola = new MyOrderListViewAdapter(getActivity(), orderlistList, status, handler);
						if (ObjectUtil.isNotEmpty(mola) && mola.getCount() > 0) {
							lv_batch.setAdapter(mola);
							lv_batch.setVisibility(View.VISIBLE);
							ll_no_data.setVisibility(View.GONE);
						} else {
							ll_no_data.setVisibility(View.VISIBLE);
							lv_batch.setVisibility(View.GONE);
						}
					} else if (msg.what == 1) {
						mola.addPage(orderlistList);
						mola.notifyDataSetChanged();
					}
					if (orderlistList.size() < Integer.parseInt("10")) {
						if (msg.what == 0) {
							lv_batch.removeFooterView(Tools.mLoadLayout);
						} else {
							Tools.mLoadLayout.setVisibility(View.GONE);
						}
					}
				} else {
					ll_no_data.setVisibility(View.VISIBLE);
					lv_batch.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				ObjectUtil.writeLog("数据转换错误", e.getLocalizedMessage());
				if (msg.what == 0) {
					Tools.removeFooterView(lv_batch);
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (msg.what == 0) {
				Tools.removeFooterView(lv_batch);
				ll_no_data.setVisibility(View.VISIBLE);
				lv_batch.setVisibility(View.GONE);
				Tools.errorTip(getActivity(), R.string.noorderinfo);
			} else if (msg.what == 1) {
				Tools.mLoadLayout.setVisibility(View.GONE);
				Tools.errorTip(getActivity(), R.string.nonext);
			}
		}
		ProgressDialogUtil.hideDialog();
	}

	/*
	 * 处理消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// For what 3 and 5, the chosen OrderList is expected under "orderinfo" in the message
		// data, and nothing happens without it.
		switch (msg.what) {
		case 0:
			/*通过状态status来区分显示批次还是订单*/
			if (status.equals("0")) {
				listBatches(msg);
			} else {
				listOrders(msg);
			}
			ProgressDialogUtil.hideDialog();
			break;
		case 1:
			/*判断是追加批次还是订单*/
			if (status.equals("0")) {
				listBatches(msg);
			} else {
				listOrders(msg);
			}
			break;
		case 3:
			/*处理订单结果-确认收货*/
			Bundle bundle = msg.getData();
			if (ObjectUtil.isNotEmpty(bundle)
					&& ObjectUtil.isNotEmpty(msg.getData().getSerializable("orderinfo"))) {
				// The dialog's listener gets the handler, the order and 3 for this action, while
				// the cancel case below passes 2.
				ProgressDialogUtil.alertDialog(
						"确认收货",
						null,
						null,
						new ConfirmReceiptListener(handler, (OrderList) msg
								.getData().getSerializable("orderinfo"),
								getActivity(), 3), getActivity());
			}
			break;
		case 4:
			// Code 0 in the reply means success; the reload of page 1 uses code 0, which rebuilds
			// the adapter and drops rows past page 1.
			if (Tools.getJsonCode(msg) == 0) {
				Tools.errorTip(getActivity(), R.string.confirmreceipt_success);
				/*刷新订单列表*/
				shopOrdersRequest(handler, 0, status, "1");
			} else {
				Tools.errorTip(getActivity(), R.string.confirmreceipt_faile);
			}
			break;
		case 5:
			/*取消订单*/
			bundle = msg.getData();
			if (ObjectUtil.isNotEmpty(bundle)
					&& ObjectUtil.isNotEmpty(msg.getData().getSerializable("orderinfo"))) {
				ProgressDialogUtil.alertDialog(
						"取消订单",
						null,
						null,
						new ConfirmReceiptListener(handler, (OrderList) msg
								.getData().getSerializable("orderinfo"),
								getActivity(), 2), getActivity());
			}
			break;
		case 6:
			if (Tools.getJsonCode(msg) == 0) {
				Tools.errorTip(getActivity(), R.string.cancelorder_success);
			/*刷新订单列表*/
				shopOrdersRequest(handler, 0, status, "1");
			} else {
				Tools.errorTip(getActivity(), R.string.cancelorder_faile);
			}
			break;
		}
		return true;
	}

	/*
	 *滑动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: for example, the first visible row at 5 with 6 rows on
		// screen gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/*
	 * 滑动消息事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More is loaded only when scrolling stops with the final row, footer included, on screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lv_batch.getCount() - 1) {
			// The page number is read from params when the scroll happens.
			shopOrdersRequest(handler, 1, status, String.valueOf(Integer.parseInt(params.get("page")) + 1));
		}
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		/*判断是跳转批次还是订单*/
		if ("0".equals(status)) {
			bundle.putString("batchid", ((Batch)parent.getAdapter().getItem(position)).getBatchid());
		}else{
			bundle.putString("batchid", ((OrderList)parent.getAdapter().getItem(position)).getBatchid());
		}
		// Both row types carry a batch id, so either one opens BatchInfoActivity on that batch,
		// with sellerOrder and status passed along.
		bundle.putBoolean("sellerOrder", sellerOrder);
		bundle.putString("status", status);
		Tools.changeActivityForResult(getActivity(), BatchInfoActivity.class, bundle, 1001);
	}
}

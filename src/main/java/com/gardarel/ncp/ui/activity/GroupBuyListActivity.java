/*
 * Shows a paged list of group-buy goods and starts ordering one of them. Background requests reply
 * through handleMessage by code: 0 for the first page, 1 for the next page, CHECKAMOUNTCODE for
 * the buyable-amount check, and GETITEM when the adapter reports a chosen item. getParams_2 fills
 * the shared params map with page 1 and a page size of 10 and asks for the first page. Scrolling
 * to the last row while idle increments the page in that same map and asks for the next page.
 * listGroupBuy parses each reply and either replaces or extends the adapter, setting noMore once a
 * page is short or empty. A chosen item is kept in agToOrder until the amount reply decides
 * whether checkBuyNum opens the order screen.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.GroupBuyListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.ActivityGoods;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBuyListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private GroupBuyListAdapter gblAdapter;
	private List<ActivityGoods> list;
	private ListView lvGroupbuy;
	private Context mContext;
	/**
	 * Updated in onScroll and compared with lvGroupbuy.getCount(), so rows added with
	 * Tools.addFooterView count too.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Set when a next-page request starts and cleared only when a code 1 reply is handled, so only
	 * one next-page request is in flight at a time.
	 */
	private boolean loading = false;
	/**
	 * Set after a short, empty or unparseable page; only getParams_2 clears it again.
	 */
	private boolean noMore = false;
	private LinearLayout ll_no_data;
	private static final int CHECKAMOUNTCODE = 2;
	/**
	 * Holds the item from the GETITEM message until the amount reply arrives, because checkBuyNum
	 * reads it from this field.
	 */
	private ActivityGoods agToOrder;
	/**
	 * Public and used two ways: as a handler message code from the adapter, and as a result code
	 * that makes onActivityResult close this screen.
	 */
	public static final int GETITEM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// super.onCreate runs here, not in onCreate, which only delegates to onCreateInfo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_list);
		mContext = this;
	}

	@Override
	public void findAll() {
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		lvGroupbuy = (ListView) findViewById(R.id.lv_groupbuy);
		// Adding the footer here puts it before any setAdapter call in listGroupBuy, which older
		// ListView versions require.
		Tools.addFooterView(lvGroupbuy, this);
	}

	@Override
	public void bindBtnEvent() {
		lvGroupbuy.setOnItemClickListener(this);
		lvGroupbuy.setOnScrollListener(this);
	}

	@Override
	public void getParams_2() {
		// Reuses the inherited params map, creating it if empty; clearing it and noMore makes
		// every call a full reload from page 1.
		if (!ObjectUtil.isNotEmpty(params))
			params = new LinkedHashMap<String, String>();
		params.clear();
		noMore = false;
		// Users who are not logged in send userid "0"; logged-in users send their stored userid.
		params.put("userid",
				App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences
						.getString("userid", "0") : "0");
		params.put("page", "1");
		params.put("pageSize", "10");
		params.put("site_area_id",
				App.dataSharedPreferences.getString("stationId", "440300"));
		params.put("type", "1");
		Tools.openTipDialog(this);
		// The request gets a copy, so later page increments in params cannot change a request
		// already sent.
		ObjectUtil.startThreed(new ThreedRequest(handler, 0,
				new LinkedHashMap<String, String>(params), "groupbuy_list"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 comes from onItemClick: RESULT_OK reloads the list from page 1, and
		// GETITEM closes this screen.
		if (requestCode == 11) {
			switch (resultCode) {
			case RESULT_OK:
				getParams_2();
				break;
			case GETITEM:
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Codes 0 and 1 share the parser; listGroupBuy decides by msg.what whether to replace or
		// extend the list.
		case 0:
			listGroupBuy(msg);
			break;
		case 1:
			listGroupBuy(msg);
			break;
		case CHECKAMOUNTCODE:
			// optInt yields 0 when "amount" is missing, and checkBuyNum treats 0 as the purchase
			// limit being reached.
			JSONObject amountJO = Tools.responseDataJsonObject(msg, mContext);
			if (ObjectUtil.isNotEmpty(amountJO)) {
				checkBuyNum(amountJO.optInt("amount"));
			} else {
				Tools.openToastShort(mContext, "网络异常，请重试！");
			}
			ProgressDialogUtil.hideDialog();
			break;
		case GETITEM:
			// The adapter sends the item under the key "ag"; the server is then asked how many
			// more of it the user may buy.
			agToOrder = (ActivityGoods) msg.getData().getSerializable("ag");
			checkAmountRequest(agToOrder);
			break;
		}
		return true;
	}

	/**
	 * The user's remaining amount is checked before the item's own limitamount. When the order
	 * screen opens, the saving is the market price minus the activity price; for example, 12.5 -
	 * 9.9 gives an economizemoney of 2.6. No saving is put when the two prices are equal, which
	 * happens whenever getActGoods fell back to the activity price.
	 */
	private void checkBuyNum(int amount) {
		if (amount < 1) {
			Tools.openToastShort(this, "您购买的数量已经达到限购数量。");
		} else if (agToOrder.getLimitamount() < 1) {
			Tools.openToastShort(this, "商品库存不足，请选购其它商品。");
		} else {
			agToOrder.setAmount(1);
			bundle = new Bundle();
			if (agToOrder.getMarketprice() > 0
					&& agToOrder.getMarketprice() - agToOrder.getActprice() > 0) {
				bundle.putDouble("economizemoney",
						agToOrder.getMarketprice() - agToOrder.getActprice());
			}
			bundle.putSerializable("activitygoods", agToOrder);
			Tools.changeActivityForResult(this,
					SaveOrderForGroupBuyActivity.class, bundle, 100);
		}
	}

	/**
	 * 获取用户还能购买的数量
	 * 
	 * @param ag
	 */
	private void checkAmountRequest(ActivityGoods ag) {
		// This local map shadows the params field, so the paging state in the field stays
		// untouched.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.clear();
		params.put("userid",
				App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences
						.getString("userid", "0") : "0");
		params.put("goodsid", ag.getGoodsid() + "");
		params.put("activityid", ag.getActivityid() + "");
		params.put("sku_id", ag.getSkuid() + "");
		params.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler, CHECKAMOUNTCODE, params,
				"groupbuy_check_tuanamount"));
	}

	/**
	 * 抢购列表json解析
	 * 
	 * @param msg
	 */
	private void listGroupBuy(Message msg) {
		try {
			// The loading layout is shown before parsing and hidden again only in the exception
			// branch for later pages.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			// Returns null when the reply holds no data array, which leads to the no-items branch
			// below.
			list = getActGoodsList(msg);// json数据转化成列表数据
			if (ObjectUtil.isNotEmpty(list)) {
				if (msg.what == 0) {
					gblAdapter = new GroupBuyListAdapter(this, list, handler);
					// An adapter with no rows shows the empty view instead of the list.
					if (gblAdapter.getCount() > 0) {
						lvGroupbuy.setAdapter(gblAdapter);
						lvGroupbuy.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						lvGroupbuy.setVisibility(View.GONE);
					}
				}
				// Appending relies on gblAdapter having been created by an earlier code 0 reply.
				if (msg.what == 1) {
					gblAdapter.addPage(list);
					gblAdapter.notifyDataSetChanged();
				}
				// A page shorter than the requested pageSize of 10 is the last one; for example, 7
				// items remove the footer and stop further scroll loads. This literal must match
				// the pageSize value.
				if (list.size() < Integer.parseInt("10")) {
					Tools.removeFooterView(lvGroupbuy, msg.what);
					noMore = true;
				}
			} else {
				// With no items on any page, paging stops; on the first page the list is also
				// swapped for the empty view.
				Tools.removeFooterView(lvGroupbuy, msg.what);// 移除底部view
				noMore = true;
				if (msg.what == 0) {
					ll_no_data.setVisibility(View.VISIBLE);
					lvGroupbuy.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			// A parse failure on the first page shows the empty view. On a later page only the
			// loading layout is hidden and noMore stays false, so a later scroll can request
			// again.
			if (msg.what == 0) {
				Tools.removeFooterView(lvGroupbuy);
				noMore = true;
				ll_no_data.setVisibility(View.VISIBLE);
				lvGroupbuy.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		// Only next-page replies clear loading, because only onScrollStateChanged sets it.
		if (msg.what == 1)
			loading = false;
		ProgressDialogUtil.hideDialog();
	}

	/**
	 * json数据转换为ActivityGoods列表
	 * 
	 * @param msg
	 */
	private List<ActivityGoods> getActGoodsList(Message msg) throws Exception {
		JSONArray dataJA = Tools.responseDataJSONArray(msg, mContext);
		if (ObjectUtil.isNotEmpty(dataJA)) {
			List<ActivityGoods> tempList = new LinkedList<ActivityGoods>();
			tempList.clear();
			for (int i = 0; i < dataJA.length(); i++) {
				// Null array elements give null from getActGoods and are skipped.
				ActivityGoods tempag = getActGoods(dataJA.optJSONObject(i));
				if (ObjectUtil.isNotEmpty(tempag)) {
					tempList.add(tempag);
				}
			}
			return tempList;
		} else {
			return null;
		}
	}

	/**
	 * json数据转换成ActivityGoods对象
	 * 
	 * @param tempobj
	 */
	private ActivityGoods getActGoods(JSONObject tempobj) {
		// Missing or empty text fields become "", and most numeric fields become 0. Each field's
		// string form is checked with isNotEmptyAndNaN before it is parsed with the matching opt
		// method.
		ActivityGoods tempag;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			tempag = new ActivityGoods();
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("title"))) {
				tempag.setTitle(tempobj.optString("title"));
			} else {
				tempag.setTitle("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("thumb"))) {
				tempag.setThumb(tempobj.optString("thumb"));
			} else {
				tempag.setThumb("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("unit"))) {
				tempag.setUnit(tempobj.optString("unit"));
			} else {
				tempag.setUnit("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sendareas"))) {
				tempag.setDeliveryrange(tempobj.optString("sendareas"));
			} else {
				tempag.setDeliveryrange("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("shopname"))) {
				tempag.setShopname(tempobj.optString("shopname"));
			} else {
				tempag.setShopname("");// 店铺名称
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("starttime"))) {
				tempag.setStarttime(tempobj.optString("starttime"));
			} else {
				tempag.setStarttime("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("nowtime"))) {
				tempag.setNowtime(tempobj.optString("nowtime"));
			} else {
				tempag.setNowtime("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("endtime"))) {
				tempag.setEndTime(tempobj.optString("endtime"));
			} else {
				tempag.setEndTime("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("myactprice"))) {
				tempag.setActprice(tempobj.optDouble("myactprice"));
			} else {
				tempag.setActprice(0);// 活动价
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("myprice"))) {
				tempag.setOriginalprice(tempobj.optDouble("myprice"));
			} else {
				tempag.setOriginalprice(0);// 原价
			}
			// A market price must be present and above 0; otherwise the activity price is used.
			// For example, marketprice "0" with myactprice 9.9 gives a market price of 9.9.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("marketprice"))
					&& tempobj.optDouble("marketprice") > 0) {
				tempag.setMarketprice(tempobj.optDouble("marketprice"));
			} else {
				if (ObjectUtil.isNotEmptyAndNaN(tempobj
						.optString("myactprice"))) {
					tempag.setMarketprice(tempobj.optDouble("myactprice"));
				} else {
					tempag.setMarketprice(0);// 市场价
				}
			}
			// The shop id, activity id, actgoods id and goods id keep the ActivityGoods defaults
			// when their fields are absent.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("userid"))) {
				tempag.setShopid(tempobj.optString("userid"));// 店铺id
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("saleamount"))) {
				tempag.setSaleamount(tempobj.optInt("saleamount"));
			} else {
				tempag.setSaleamount(0);// 销售量
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("limitamount"))) {
				tempag.setLimitamount(tempobj.optInt("limitamount"));
			} else {
				tempag.setLimitamount(0);// 限量
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("activityid"))) {
				tempag.setActivityid(tempobj.optInt("activityid"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("actgoodsid"))) {
				tempag.setActgoodsid(tempobj.optInt("actgoodsid"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("maxamount"))) {
				tempag.setMaxamount(tempobj.optInt("maxamount"));
			} else {
				tempag.setMaxamount(0);// 每单的最大限购量
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("goodsid"))) {
				tempag.setGoodsid(tempobj.optInt("goodsid"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sku_id"))) {
				tempag.setSkuid(tempobj.optInt("sku_id"));
			} else {
				tempag.setSkuid(0);// 规格ID
			}
			// The server's "amount" goes to sellAmount; it is separate from setAmount, which
			// checkBuyNum uses for the order quantity.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("amount"))) {
				tempag.setSellAmount(tempobj.optInt("amount"));
			} else {
				tempag.setSellAmount(0);// 商品销售量
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("order_count"))) {
				tempag.setOrdercount(tempobj.optInt("order_count"));
			} else {
				tempag.setOrdercount(0);// 商品的总订单数
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("commentcount"))) {
				tempag.setCommentcount(tempobj.optInt("commentcount"));
			} else {
				tempag.setCommentcount(0);// 商品的评论数
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("shengyutime"))) {
				tempag.setLefttime(tempobj.optLong("shengyutime"));
			} else {
				tempag.setLefttime(0);// 剩余时间
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("activitydesc"))) {
				tempag.setActivitydesc(tempobj.optString("activitydesc"));
			} else {
				tempag.setActivitydesc("");// 活动描述
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("privatecompany"))) {
				tempag.setPrivatecompany(tempobj.optString("privatecompany"));
			} else {
				// Unlike the other text fields, privatecompany defaults to "0" rather than "".
				tempag.setPrivatecompany("0");
			}
		} else {
			return null;
		}
		return tempag;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5 with 6 visible rows gives an index of 10.
		visibleLastIndex = firstVisibleItem
				+ visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only when scrolling stops with the last row, the footer included, in view,
		// no request in flight, and more pages left.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lvGroupbuy.getCount() - 1
				&& !loading && !noMore) {
			loading = true;
			// The page number is changed in the shared map, which is why getParams_2 resets it to
			// 1.
			params.put(
					"page",
					String.valueOf(Integer.parseInt(params.get("page"))
							+ 1));
			final Map<String, String> pageParams = new LinkedHashMap<String, String>(params);
			// The outer task only starts the inner ThreedRequest, which carries its own snapshot
			// of the parameters.
			ObjectUtil.startThreed(new Runnable() {
				@Override
				public void run() {
					ObjectUtil.startThreed(new ThreedRequest(handler, 1, pageParams,
							"groupbuy_list"));
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Request code 11 lets onActivityResult either reload the list or close this screen when
		// the detail screen returns.
		bundle = new Bundle();
		bundle.putSerializable("activitygoods",
				(ActivityGoods) parent.getAdapter().getItem(position));
		Tools.changeActivityForResult(this, GroupBuyDetailActivity.class,
				bundle, 11);
	}
}

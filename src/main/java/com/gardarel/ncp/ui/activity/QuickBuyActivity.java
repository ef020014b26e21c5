/*
 * Lists quick-buy goods page by page, lets the user tick items and adds every ticked item to the
 * cart in one batchaddcart request. Network calls run through ThreedRequest with a request code,
 * and handleMessage dispatches on that code. Codes 0 and 1 carry the first and later goods pages,
 * 3 the add-to-cart reply, 4 the cart count that picks the floating cart icon, and 2 only
 * refreshes the selected-count label. The static allGoodslist, checkedNum and totalNum hold the
 * selection across pages. The first page sets both counters from the server's totals, and every
 * loaded item starts ticked.
 */
package com.gardarel.ncp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.QuickbuyGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速购买商品列表
 */
public class QuickBuyActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private List<Goods> goodslist;
	// 已加载的全部商品
	public static List<Goods> allGoodslist;
	private QuickbuyGoodsListAdapter qglAdapter;
	private ListView quickBuyListView;
	private LinearLayout ll_no_data;
	private RelativeLayout rl_qucikbuy_list;
	private Button btnAddToCart;
	private CheckBox cbSelectAll;
	private String productids, skuids, amounts;
	// 选中个数改变
	public static final int CHANGECHECKEDNUMCODE = 2;
	// 加入购物车
	private static final int ADDTOCARTCODE = 3;
	// 购物车商品数量
	private static final int RESPONSE_CART_COUNT_CODE = 4;
	// 被选中的个数and总个数 默认0
	public static int checkedNum = 0;
	private static int totalNum = 0;
	private ImageView ivFloatCart;
	// 下拉
	private int visibleLastIndex = 0; // 最后的可视条目的索引
	// 是否正在加载下一页
	private boolean isLoading = false;
	// 是否已加载全部数据
	private boolean noMoreData = false;

	/**
	 * Reused for every cart-count request; it is cleared and refilled each time.
	 */
	private Map<String, String> paramsForShoppingCartCount = new LinkedHashMap<String, String>();

	/**
	 * 多选框修改后，修改该checkbox的内容
	 * 
	 * @param checkedNum
	 */
	public void setCbSelectAll(int checkedNum) {
		// Formats the selected-count string and colours it from index 2 up to three characters
		// before its end; for a 10-character result the span covers indices 2 to 6. The formatted
		// text must be at least 5 characters or setSpan throws.
		String tempString = String.format(getResources().getString(
				R.string.selected), checkedNum);
		SpannableString ss = new SpannableString(tempString);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.price_color)), 2, tempString.length() - 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cbSelectAll.setText(ss);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 第一页
			listGoods(msg);
			// Only the first page updates the label here, since only it resets checkedNum from
			// totals.
			setCbSelectAll(checkedNum);
			break;
		case 1:// 非第一页
			listGoods(msg);
			break;
		case CHANGECHECKEDNUMCODE:
			setCbSelectAll(checkedNum);
			break;
		case ADDTOCARTCODE: // 加入购物车，返回值处理
			JSONObject jsonObjectCart = Tools.responseOriginalJsonObject(msg,
					this);
			if (ObjectUtil.isNotEmpty(jsonObjectCart)) {
				try {
					// getString throws when "code" is missing, which falls through to the catch
					// that tries "desc" again.
					if (jsonObjectCart.getString("code").equals("0")) {
						Tools.errorTip(this, R.string.savechartsuccess);
						// After a successful add, the cart count is fetched again so the floating
						// icon updates.
						responseCartCount();
					} else if (ObjectUtil.isNotEmpty(jsonObjectCart
							.getString("desc"))) {
						Tools.openToastShort(this,
								jsonObjectCart.getString("desc"));
					} else {
						Tools.errorTip(this, R.string.savecharterror);
					}
				} catch (Exception e) {
					try {
						if (ObjectUtil
								.isNotEmpty(jsonObjectCart.getString("desc"))) {
							Tools.openToastShort(this,
									jsonObjectCart.getString("desc"));
						} else {
							Tools.errorTip(this, R.string.savecharterror);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
				}
			}
			// The dialog is hidden even when the reply did not parse.
			ProgressDialogUtil.hideDialog();
			break;
		case RESPONSE_CART_COUNT_CODE:
			JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, QuickBuyActivity.this);
			// Only a zero code updates the icon; a "total" above zero selects the has-items image.
			if (Tools.getJsonCode(jsonObject) == 0) {
				JSONObject jsonObjTemp = Tools.getJsonData(jsonObject);// 获取购物车信息
				if (ObjectUtil.isNotEmpty(jsonObjTemp)) {
					try {
						if (ObjectUtil.isNotEmpty(jsonObjTemp)
								&& jsonObjTemp.getInt("total") > 0) {
							// 表示当前购物车存在数据
							ivFloatCart
									.setImageResource(R.drawable.icon_float_cart_has);
						} else {
							ivFloatCart.setImageResource(R.drawable.icon_float_cart);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
		// Always returns true, so every message is treated as handled here.
		return true;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the cart icon is refreshed after returning from other screens.
		responseCartCount();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup is delegated to the base class, and initActivity below is where super.onCreate and
		// setContentView actually run.
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quickbuy);
		// A new list on each creation, so selections held by an earlier instance are dropped.
		allGoodslist = new LinkedList<Goods>();
	}

	@Override
	public void findAll() {
		quickBuyListView = (ListView) findViewById(R.id.lv_qucikbuy);
		// The footer is added before any adapter is set; listGoods removes it once a short or
		// empty page shows there is no more data.
		Tools.addFooterView(quickBuyListView, this);
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		rl_qucikbuy_list = (RelativeLayout) findViewById(R.id.rl_qucikbuy_list);
		btnAddToCart = (Button) findViewById(R.id.btn_add_to_cart);
		cbSelectAll = (CheckBox) findViewById(R.id.cb_select_all);
		cbSelectAll.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icon_checkbox), null, null, null);
		cbSelectAll.setCompoundDrawablePadding(Tools.dip2px(this, 10));
		ivFloatCart = (ImageView) findViewById(R.id.iv_float_cart);
	}

	@Override
	public void getParams_2() {
		// params is inherited; it is created on first use and later holds the page number that
		// scrolling increments.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid",
				"0"))) {
			params.put("userid",
					App.dataSharedPreferences.getString("userid", "0"));
			// Page size 10 here must match the 10 that listGoods uses to detect the last page.
			params.put("page", "1");
			params.put("pageSize", "10");
			params.put("type", "1");
			Tools.openTipDialog(this);
			ObjectUtil.startThreed(new ThreedRequest(handler,
					0, params, "quickbuy_goods"));
		}
	}

	@Override
	public void bindBtnEvent() {
		btnAddToCart.setOnClickListener(this);
		cbSelectAll.setOnCheckedChangeListener(this);
		quickBuyListView.setOnScrollListener(this);
		quickBuyListView.setOnItemClickListener(this);
		ivFloatCart.setOnClickListener(this);
	}
	private void responseCartCount() {
		if (!ObjectUtil.isNotEmpty(paramsForShoppingCartCount)) {
			paramsForShoppingCartCount = new LinkedHashMap<String, String>();
		}
		paramsForShoppingCartCount.clear();
		// Logged-in users are identified by their stored userid with flag "0", guests by
		// App.loginid with flag "1"; the add-to-cart request uses the same rule.
		paramsForShoppingCartCount.put("userid",
				App.dataSharedPreferences
						.getBoolean("logined", false) ? App.dataSharedPreferences
						.getString("userid", "0") : App.loginid);
		paramsForShoppingCartCount
				.put("flag",
						App.dataSharedPreferences.getBoolean(
								"logined", false) ? "0" : "1");
		paramsForShoppingCartCount.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
		paramsForShoppingCartCount.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler,
				RESPONSE_CART_COUNT_CODE, paramsForShoppingCartCount,
				"shoppingcartcount"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_float_cart) {
			Tools.GoToHomeTab(this, MainActivity.class, MainActivity.TAB_CAR);
			finish();
		} else {
			// 判断向购物车添加物品
			if (checkedNum >= 1) {
				productids = "";
				skuids = "";
				amounts = "";
				// Loops over every loaded page and appends the id, sku and amount of each ticked
				// item in the same pass, keeping the three lists aligned by position. For ids 5
				// and 7 with amounts 1 and 2, the result is "5,7" and "1,2" once the trailing
				// comma is cut below.
				for (Goods goods : allGoodslist) {
					if (goods.isChecked()) {
						productids = new StringBuilder(productids).append(
								goods.getGoodsId()).append(",").toString();
						skuids = new StringBuilder(skuids).append(
								goods.getSku_id()).append(",").toString();
						amounts = new StringBuilder(amounts).append(
								goods.getAmount()).append(",").toString();
					}
				}
				// Cuts the final comma; if no item was ticked the strings stay empty and
				// lastIndexOf gives -1.
				if (productids.lastIndexOf(",") > -1) {
					productids = productids.substring(0,
							productids.lastIndexOf(","));
				}
				if (skuids.lastIndexOf(",") > -1) {
					skuids = skuids.substring(0, skuids.lastIndexOf(","));
				}
				if (amounts.lastIndexOf(",") > -1) {
					amounts = amounts.substring(0, amounts.lastIndexOf(","));
				}
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.clear();
				map.put("userid",
						App.dataSharedPreferences
								.getBoolean("logined", false) ? App.dataSharedPreferences
								.getString("userid", "0") : App.loginid);
				map.put("productids", productids);
				map.put("skuids", skuids); // skuid
				map.put("amounts", amounts);
				map.put("flag", App.dataSharedPreferences.getBoolean(
						"logined", false) ? "0" : "1");
				map.put("type", "1");
				ObjectUtil.startThreed(new ThreedRequest(handler,
						ADDTOCARTCODE, map, "batchaddcart"));
				// The dialog is hidden in handleMessage when the ADDTOCARTCODE reply arrives.
				Tools.openTipDialog(this);
			} else {
				Tools.openToastShort(this, "您未选中任何商品！");
			}
		}
	}

	/**
	 * 当CheckBox选项改变时，设定参数，重新调用回调方法
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 根据选择状态，修改list，同时修改被选中的个数
		setListChecked(isChecked);
	}

	/**
	 * 根据选择状态，修改list，同时修改被选中的个数
	 * 
	 * @param isChecked
	 */
	private void setListChecked(boolean isChecked) {
		// Ticks or unticks every loaded item; the counter takes the server's totalNum rather than
		// the loaded count.
		for (Goods goods : allGoodslist) {
			goods.setChecked(isChecked);
		}
		checkedNum = isChecked ? totalNum : 0;
		setCbSelectAll(checkedNum);
		qglAdapter.notifyDataSetChanged();
	}

	/**
	 * 页面返回会调的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 with RESULT_OK only redraws the list from the goods objects as they now
		// stand.
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			qglAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 显示条目
	public void listGoods(Message msg) {
		try {
			// Shows the footer's loading layout before parsing; for later pages the catch hides it
			// again.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			// 拿列表
			goodslist = getGoodsList(msg, this);
			if (ObjectUtil.isNotEmpty(goodslist)) {
				// what 0 builds a new adapter for the first page and what 1 appends to the
				// existing one, so a later page needs the first page's adapter.
				if (msg.what == 0) {
					qglAdapter = new QuickbuyGoodsListAdapter(this, goodslist,
							handler);
					// 设置ListView的adapter，判断是否为空，如果为空，则显示为空界面
					if (qglAdapter.getCount() > 0) {
						quickBuyListView.setAdapter(qglAdapter);
						rl_qucikbuy_list.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						rl_qucikbuy_list.setVisibility(View.GONE);
					}
				}
				if (msg.what == 1) {
					qglAdapter.addPage(goodslist);
					qglAdapter.notifyDataSetChanged();
				}
				// 小于一页判断
				if (goodslist.size() < Integer.parseInt("10")) {
					Tools.removeFooterView(quickBuyListView, msg.what);
					noMoreData = true;
				}
				// 加入的全局变量，在加入购物车的时候用来循环比较 是否被选中 更改被选中的id
				allGoodslist.addAll(goodslist);
			} else {
				Tools.removeFooterView(quickBuyListView, msg.what);
				noMoreData = true;
				if (msg.what == 0) {
					ll_no_data.setVisibility(View.VISIBLE);
					rl_qucikbuy_list.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			if (msg.what == 0) {
				Tools.removeFooterView(quickBuyListView);
				ll_no_data.setVisibility(View.VISIBLE);
				rl_qucikbuy_list.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		// Reset on every outcome, including failure, so a later scroll can request again unless
		// noMoreData is set.
		isLoading = false;
		ProgressDialogUtil.hideDialog();
	}

	/**
	 * 获取goods的list
	 * 
	 * @param msg
	 * @param context
	 * @return List<Goods>
	 * @throws Exception
	 */
	public static List<Goods> getGoodsList(Message msg, Context context)
			throws Exception {
		// 根据字段知道json对象名字（是jsonobj还是数组jsonarr）
		JSONObject originalJO = Tools.responseOriginalJsonObject(msg, context);
		// 如果是数组，就取出data的数组
		JSONArray jsonArray = Tools.getJsonArrayData(originalJO);
		// 取出返回的全部推荐数量
		if (msg.what == 0
				&& ObjectUtil.isNotEmpty(originalJO.optString("totals"))) {
			// Only the first page sets the counters, and both to the same server total, matching
			// every item starting ticked.
			checkedNum = originalJO.optInt("totals"); // 计算选中的个数
			totalNum = originalJO.optInt("totals"); // 计算总个数
		}
		// Returns null rather than an empty list when the reply has no data array; entries that
		// are not objects are skipped.
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			List<Goods> list = new LinkedList<Goods>();
			list.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.optJSONObject(i);
				if (ObjectUtil.isNotEmpty(temp)) {
					Goods goodtemp = ObjectUtil.getJsonToGoods(temp);
					// 初始化 设定checkbox的初始值
					goodtemp.setChecked(true);
					// 放入list
					list.add(goodtemp);
				}
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 滚动的时候调用的方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; with first 5 and 6 rows shown it is 10.
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 滑动动作状态改变的时候调用的方法 加载数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// ListView's count includes the footer, so the next page is requested once scrolling stops
		// with the footer row in view. isLoading blocks duplicate requests until listGoods clears
		// it, and noMoreData stops them for good.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == quickBuyListView.getCount() - 1
				&& !isLoading && !noMoreData) {
			isLoading = true;
			// The page in params goes up by one, e.g. "1" to "2", and a copy is sent so the next
			// increment cannot change the map this request holds.
			params.put("page", String.valueOf(Integer.parseInt(params
					.get("page")) + 1));
			ObjectUtil.startThreed(new ThreedRequest(handler, 1, new LinkedHashMap<String, String>(params),
					"quickbuy_goods"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check skips positions with no item; the item's id is passed to GoodsActivity under
		// "itemid".
		if (ObjectUtil.isNotEmpty(parent.getAdapter().getItem(position))) {
			Goods goods = (Goods) parent.getAdapter().getItem(position);
			if (ObjectUtil.isNotEmpty(goods)) {
				bundle = new Bundle();
				bundle.putString("itemid", goods.getGoodsId().toString());
				Tools.changeActivity(this, GoodsActivity.class, bundle);
			}
		}
	}
}

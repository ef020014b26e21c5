/*
 * Shows a paged, sortable product search list, using a search request whose parameters come from
 * the launching intent and the search box, and lets the user add an item to the cart from the
 * list. Every network call runs through a ThreedRequest that posts its result back to
 * handleMessage, with the request code in msg.what: 0 loads a fresh first page, 1 appends the next
 * page, 2 to 4 chain the add-to-cart checks, and 5 refreshes the floating cart icon. The shared
 * params map is the one search state: clicks, sort choices and scrolling edit it before each
 * request, and the page value is reset to "1" whenever the list is reloaded.
 */
package com.gardarel.ncp.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.ShopSearchGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopGoodsSearchList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	/**
	 * Request code for the cart-count call; handleMessage uses the same value in its switch to
	 * tell that reply apart from codes 0 to 4.
	 */
	private static final int RESPONSE_CART_COUNT_CODE = 5;
	private ListView listView;
	private LinearLayout ll_no_data;
	private List<Goods> goods;
	private ImageView imageViewShopSearch;
	private EditText searchValue;
	private TextView tvSeachSelect = null;
	private ShopSearchGoodsListAdapter ssgl;
	private int visibleLastIndex = 0;
	/**
	 * Sort clauses sent as "orderby". Even indices 0, 2 and 4 are ascending, odd indices 1, 3 and
	 * 5 are descending, and index 6 is the default clause.
	 */
	private final String[] orderby = new String[] { "SoldAmount asc", "SoldAmount desc", "newprice asc", "newprice desc", "commentcount asc",
			"commentcount desc", "pri desc" };
	/**
	 * Id of the last clicked sort or search control; a second click on the same sort button flips
	 * its direction instead of only selecting it.
	 */
	private int currentRadioId = R.id.defaultorderby;
	private RadioButton[] radioButtons;
	/**
	 * Read from the intent extras and handed to every new list adapter.
	 */
	private boolean btnbuy = true;
	/**
	 * Labels for the search-type popup, filled in getParams_2; onItemClick compares the clicked
	 * item with these same strings.
	 */
	private String[] searchTypeNameList = new String[2];
	private ImageView ivFloatCart;
	private Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * Holds the item between the sku check (code 2) and the cart save (code 3), because the reply
	 * to the check carries no goods object.
	 */
	private Goods goodsAddToCart;
	private Map<String, String> paramsForShoppingCartCount = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void findAll() {
		listView = (ListView) findViewById(R.id.listView1);
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		Tools.addFooterView(listView, this);
		imageViewShopSearch = (ImageView) findViewById(R.id.shop_search);
		searchValue = (EditText) findViewById(R.id.search_value);
		tvSeachSelect = (TextView) findViewById(R.id.choose_searchtype);
		ivFloatCart = (ImageView) findViewById(R.id.iv_float_cart);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (ObjectUtil.isNotEmpty(msg)) {
			switch (msg.what) {
			case 0:
				listSell(msg);
			break;
			case 1:
				listSell(msg);
			break;
			// Sent by the list adapter with the chosen Goods in the bundle; asks "sellchecksku"
			// whether the item has sale variants before anything is added.
			case 2:
				Bundle bundle = msg.getData();
				if (ObjectUtil.isNotEmpty(bundle.getSerializable("goods"))) {
					goodsAddToCart = (Goods) bundle.getSerializable("goods");
					if (ObjectUtil.isNotEmpty(goodsAddToCart)) {
						Map<String, String> map = new LinkedHashMap<String, String>();
						map.put("itemid", goodsAddToCart.getGoodsId().toString());
						map.put("type", "1");
						ObjectUtil.startThreed(new ThreedRequest(handler, 3, map, "sellchecksku"));
					}
				} else {
					ObjectUtil.writeLog("找不到相关信息", "商品销售属性检查找不到商品ID");
					Tools.errorTip(this, R.string.savecharterror);
					ProgressDialogUtil.hideDialog();
				}
			break;
			// If the item has variants (count > 0 and an itemid), the user must pick one on the
			// detail screen. Otherwise it goes straight into the cart with skuid "0".
			case 3:
				JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
				try {
					if (ObjectUtil.isNotEmpty(jsonObject)) {
						if (jsonObject.getInt("count") > 0 && ObjectUtil.isNotEmpty(jsonObject.optString("itemid"))) {
							bundle = new Bundle();
							bundle.putString("itemid", jsonObject.optString("itemid"));
							bundle.putSerializable("goods", goodsAddToCart);
							bundle.putBoolean("hasSku", true);
							Tools.changeActivity(this, GoodsActivity.class, bundle);
							ProgressDialogUtil.hideDialog();
						} else {
							Map<String, String> map = new LinkedHashMap<String, String>();
							map.clear();
							// A logged-in user is identified by the stored userid and flag "0"; a
							// guest uses App.loginid and flag "1".
							map.put("userid", App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid",
									"0") : App.loginid);
							map.put("productid", jsonObject.optString("itemid"));
							map.put("skuid", "0");
							// Adds the item's minimum order amount, or "1" when no goods object is
							// held.
							map.put("amount", ObjectUtil.isNotEmpty(goodsAddToCart) ? goodsAddToCart.getMinamount() + "" : "1");
							map.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
							map.put("type", "1");
							ObjectUtil.startThreed(new ThreedRequest(handler, 4, map, "saveshoppingcart"));
						}
					}
				} catch (final Exception e) {
					ObjectUtil.writeLog("数据转换错误", e.getLocalizedMessage());
					Tools.errorTip(this, R.string.savecharterror);
				}
			break;
			case 4:
				jsonObject = Tools.responseOriginalJsonObject(msg, this);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					try {
						// A code of "0" means the save succeeded, so the cart count is fetched
						// again to update the floating icon.
						if (jsonObject.getString("code").equals("0")) {
							Tools.errorTip(this, R.string.savechartsuccess);
							responseCartCount();
						} else {
							if (ObjectUtil.isNotEmpty(jsonObject.getString("desc"))) {
								Tools.openToastShort(this, jsonObject.getString("desc"));
							} else {
								Tools.errorTip(this, R.string.savecharterror);
							}
						}
					} catch (final Exception e) {
						// Reached when "code" is missing or unreadable; the server's "desc" text
						// is still shown if present.
						try {
							if (ObjectUtil.isNotEmpty(jsonObject.getString("desc"))) {
								Tools.openToastShort(this, jsonObject.getString("desc"));
							} else {
								Tools.errorTip(this, R.string.savecharterror);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
					}
					// Only hides the dialog when a JSON object was returned.
					ProgressDialogUtil.hideDialog();
				}
			break;
			case RESPONSE_CART_COUNT_CODE:
				jsonObject = Tools.responseOriginalJsonObject(msg, this);
				if (Tools.getJsonCode(jsonObject) == 0) {
					JSONObject joTemp = Tools.getJsonData(jsonObject);
					if (ObjectUtil.isNotEmpty(joTemp)) {
						try {
							// The filled icon shows a cart with goods; a total of 0 shows the empty one.
							if (ObjectUtil.isNotEmpty(joTemp) && joTemp.getInt("total") > 0) {
								ivFloatCart.setImageResource(R.drawable.icon_float_cart_has);
							} else {
								ivFloatCart.setImageResource(R.drawable.icon_float_cart);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			break;
			case 404:// 请求错误
				Tools.errorTip(this, R.string.neterror);
			break;
			default:
			break;
			}
		}
		// Returns true for every message, including unknown codes and a null message.
		return true;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods_search_list);
	}

	/**
	 * Handles codes 0 and 1. Code 0 builds a new adapter and replaces the list, while code 1
	 * appends the page to the existing adapter, so code 1 relies on an earlier code 0 having set
	 * ssgl.
	 */
	public void listSell(Message msg) {
		try {
			// Shows the load-more footer first; it is hidden again below when the page comes back
			// short or empty.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			goods = ObjectUtil.goodsList(msg, this);
			if (ObjectUtil.isNotEmpty(goods)) {
				// Matches the "pageSize" of 10. A page with fewer rows, for example 7, means the
				// last page was reached, so the footer is hidden.
				if (goods.size() < Integer.parseInt("10")) {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
				if (msg.what == 0) {
					ssgl = new ShopSearchGoodsListAdapter(this, this, handler, goods, btnbuy);
					if (ssgl.getCount() > 0) {
						// Clears the old adapter before setting the new one, so the list starts
						// again from the top of the new results.
						listView.setAdapter(null);
						listView.setAdapter(ssgl);
						listView.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					ProgressDialogUtil.hideDialog();
				}
				if (msg.what == 1) {
					ssgl.addPage(goods);
					ssgl.notifyDataSetChanged();
				}
			} else {
				// An empty first page removes the footer and shows the empty view; an empty later
				// page only tells the user there is no more data.
				if (msg.what == 0) {
					Tools.removeFooterView(listView);
					Tools.mLoadLayout.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					Tools.errorTip(this, R.string.nodata);
					ProgressDialogUtil.hideDialog();
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
					Tools.errorTip(this, R.string.nomoredata);
				}
			}
		} catch (final Exception e) {
			// On a parse failure during a first load, the empty view is shown; during paging only
			// the footer is hidden, and the rows already loaded stay.
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			if (msg.what == 0) {
				Tools.removeFooterView(listView);
				ll_no_data.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				ProgressDialogUtil.hideDialog();
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the search parameters from scratch. When the intent has extras, they fill "userid"
	 * (the shop id), "title", "cataids" and "sellcatids", and "orderby" gets the default clause.
	 * Without extras, "userid", "title", "orderby" and "cataids" are empty, and no "sellcatids" is
	 * sent.
	 */
	@Override
	public void getParams_2() {
		searchTypeNameList[0] = getResources().getString(R.string.option_goods);
		searchTypeNameList[1] = getResources().getString(R.string.option_shop);
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			// isNotEmpty is given the boolean itself, and a missing "btnbuy" extra reads as false.
			if (ObjectUtil.isNotEmpty(bundle.getBoolean("btnbuy"))) {
				btnbuy = bundle.getBoolean("btnbuy");
			}
			if (ObjectUtil.isNotEmpty(bundle.getString("catname"))) {
				searchValue.setHint(bundle.getString("catname"));
			}
			if (ObjectUtil.isNotEmpty(bundle.getString("shop_id"))) {
				params.put("userid", bundle.getString("shop_id"));
			} else {
				params.put("userid", "");
			}
			// Sends "member_id" unless the stored userid is an empty string; when no userid is
			// stored, the default "0" is sent.
			if (!App.dataSharedPreferences.getString("userid", "0").equals("")) {
				params.put("member_id", App.dataSharedPreferences.getString("userid", "0"));
			}
			if (ObjectUtil.isNotEmpty(bundle.getString("title"))) {
				params.put("title", bundle.getString("title"));
			} else {
				params.put("title", "");
			}
			params.put("orderby", orderby[6]);
			if (ObjectUtil.isNotEmpty(bundle.getString("catalogid"))) {
				params.put("cataids", bundle.getString("catalogid"));
			} else {
				params.put("cataids", "");
			}
			params.put("isstat", "0");
			if (ObjectUtil.isNotEmpty(bundle.getString("sellcatids"))) {
				params.put("sellcatids", bundle.getString("sellcatids"));
			} else {
				params.put("sellcatids", "");
			}
		} else {
			params.put("userid", "");
			if (!App.dataSharedPreferences.getString("userid", "0").equals("")) {
				params.put("member_id", App.dataSharedPreferences.getString("userid", "0"));
			}
			params.put("title", "");
			params.put("orderby", "");
			params.put("cataids", "");
		}
		params.put("isstat", "0");
		// Every rebuild starts at page 1 with 10 rows per page; onScrollStateChanged increases
		// "page" from here.
		params.put("page", "1");
		params.put("pageSize", "10");
		// The station id falls back to the default string given here when none is saved.
		params.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
		params.put("type", "1");
	}

	/**
	 * Starts the first-page search (code 0) with the params built in getParams_2.
	 */
	@Override
	public void defaultRequest() {
		openTipDialog();
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
	}

	@Override
	public void onResume() {
		// Refreshes the cart icon on every resume, so cart changes made on other screens show up
		// here.
		responseCartCount();
		super.onResume();
	}

	/**
	 * 购物车商品总数统计接口
	 */
	private void responseCartCount() {
		// A logged-in account with usertype 0 gets no floating cart: the icon is hidden and no
		// count is requested.
		if (App.dataSharedPreferences.getBoolean("logined", false) && App.dataSharedPreferences.getInt("usertype", -1) == 0) {
			ivFloatCart.setVisibility(View.GONE);
		} else {
			if (!ObjectUtil.isNotEmpty(paramsForShoppingCartCount)) {
				paramsForShoppingCartCount = new LinkedHashMap<String, String>();
			}
			paramsForShoppingCartCount.clear();
			// Uses the same user and flag rules as the cart save in handleMessage code 3.
			paramsForShoppingCartCount.put("userid",
					App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
			paramsForShoppingCartCount.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
			paramsForShoppingCartCount.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
			paramsForShoppingCartCount.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, RESPONSE_CART_COUNT_CODE, paramsForShoppingCartCount, "shoppingcartcount"));
		}
	}

	@Override
	public void bindBtnEvent() {
		imageViewShopSearch.setOnClickListener(this);
		// Slot order matters: onClick changes the labels of slots 0, 1 and 2 for new-arrival,
		// sales and price sorting.
		radioButtons = new RadioButton[4];
		radioButtons[0] = (RadioButton) findViewById(R.id.newsellorderby);
		radioButtons[1] = (RadioButton) findViewById(R.id.salevalueorderby);
		radioButtons[2] = (RadioButton) findViewById(R.id.priceorderby);
		radioButtons[3] = (RadioButton) findViewById(R.id.defaultorderby);
		if (ObjectUtil.isNotEmpty(radioButtons[0])) {
			radioButtons[0].setOnClickListener(this);
		}
		if (ObjectUtil.isNotEmpty(radioButtons[1])) {
			radioButtons[1].setOnClickListener(this);
		}
		if (ObjectUtil.isNotEmpty(radioButtons[2])) {
			radioButtons[2].setOnClickListener(this);
		}
		if (ObjectUtil.isNotEmpty(radioButtons[3])) {
			radioButtons[3].setOnClickListener(this);
		}
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		tvSeachSelect.setOnClickListener(this);
		ivFloatCart.setOnClickListener(this);
	}

	/**
	 * The popup trigger and the cart icon open other UI. Every other click shows a progress
	 * dialog, updates the search text or the sort clause, resets to page 1 and reloads the list
	 * with code 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_searchtype:
			showPopupWindow(v);
		break;
		case R.id.iv_float_cart:
			// Opens the cart tab of MainActivity and closes this screen.
			Tools.GoToHomeTab(this, MainActivity.class, MainActivity.TAB_CAR);
			finish();
		break;
		default:
			ProgressDialogUtil.showDialog(this, getString(R.string.tip), getString(R.string.tipinfo));
			switch (v.getId()) {
			case R.id.shop_search:
				searchValue.setHint("");
				// Takes the typed text as the search title and clears the category hint that
				// getParams_2 may have set.
				params.put("title", searchValue.getText().toString());
			break;
			case R.id.defaultorderby:
				params.put("orderby", orderby[6]);
			break;
			// A repeated click flips the view tag between "1" (descending) and "2" (ascending) and
			// relabels the button. Example: with tag "1", a second click sets tag "2" and sends
			// "SoldAmount asc". A first click keeps the current tag.
			case R.id.salevalueorderby:
				if (currentRadioId == v.getId()) {
					if (v.getTag().equals("1")) {
						v.setTag("2");
						radioButtons[1].setText(R.string.salesvolumeasc);
					} else {
						v.setTag("1");
						radioButtons[1].setText(R.string.salesvolumedesc);
					}
				}
				if (v.getTag().equals("1")) {
					params.put("orderby", orderby[1]);
				} else {
					params.put("orderby", orderby[0]);
				}
			break;
			// Same toggle as the sales sort, using orderby entries 3 and 2 for the price field.
			case R.id.priceorderby:
				if (currentRadioId == v.getId()) {
					if (v.getTag().equals("1")) {
						v.setTag("2");
						radioButtons[2].setText(R.string.pricesortasc);
					} else {
						v.setTag("1");
						radioButtons[2].setText(R.string.pricesortdesc);
					}
				}
				if (v.getTag().equals("1")) {
					params.put("orderby", orderby[3]);
				} else {
					params.put("orderby", orderby[2]);
				}
			break;
			// Same toggle, using orderby entries 5 and 4 for the comment-count field.
			case R.id.newsellorderby:
				if (currentRadioId == v.getId()) {
					if (v.getTag().equals("1")) {
						v.setTag("2");
						radioButtons[0].setText(R.string.newproductasc);
					} else {
						v.setTag("1");
						radioButtons[0].setText(R.string.newproductdesc);
					}
				}
				if (v.getTag().equals("1")) {
					params.put("orderby", orderby[5]);
				} else {
					params.put("orderby", orderby[4]);
				}
			break;
			default:
			break;
			}
			params.put("page", "1");
			// Recorded after the orderby is chosen, so a later click on the same button counts as
			// a direction toggle.
			currentRadioId = v.getId();
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
		break;
		}
	}

	/**
	 * Serves both the result list and the search-type popup. A clicked item equal to the goods
	 * label clears the shop filter and searches again; the shop label opens the shop search;
	 * anything else must be a Goods row and opens its detail page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (((Adapter) parent.getAdapter()).getItem(position).equals(getResources().getString(R.string.option_goods))) {
			// pwSearchType exists only after the popup has been shown once, which is the only way
			// to reach these labels.
			if (pwSearchType.isShowing()) {
				pwSearchType.dismiss();
			}
			openTipDialog();
			params.put("userid", "");
			params.put("page", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
		} else if (((Adapter) parent.getAdapter()).getItem(position).equals(getResources().getString(R.string.option_shop))) {
			if (pwSearchType.isShowing()) {
				pwSearchType.dismiss();
			}
			changeActivity(this, ShopSearchActivity.class, null);
		} else {
			bundle = new Bundle();
			bundle.putString("itemid", ((Goods) ((Adapter) parent.getAdapter()).getItem(position)).getGoodsId() + "");
			changeActivity(this, GoodsActivity.class, bundle);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row. Example: first visible 5 with 6 visible rows gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only after scrolling stops with the last row, including the footer, in view.
		// For example, with 11 rows, index 10 triggers the load.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == listView.getCount() - 1) {
			if (ObjectUtil.isNotEmpty(params)) {
				if (params.containsKey("page") && ObjectUtil.isNotEmpty(params.get("page"))) {
					// Increments the page in the shared map, for example from "1" to "2". The
					// request gets a copy of params, so later changes to the map do not reach it.
					params.put("page", String.valueOf(Integer.parseInt(params.get("page")) + 1));
					ObjectUtil.startThreed(new ThreedRequest(handler, 1, new LinkedHashMap<String, String>(params), "sell_search"));
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the item matching the optionshopsell label triggers a fresh search with the current
		// params.
		if (((Adapter) parent.getAdapter()).getItem(position).equals(getResources().getString(R.string.optionshopsell))) {
			openTipDialog();
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// --------------------PopupWindow show---------------//
	ListView lvSearchType;
	PopupWindow pwSearchType;

	/**
	 * Builds the popup once and reuses it. Later calls only re-register the listener and show it
	 * again below the trigger view.
	 */
	private void showPopupWindow(View parent) {
		if (pwSearchType == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.popupwindow_search_type_item, searchTypeNameList);

			View view = layoutInflater.inflate(R.layout.popup_window_dropdown, null);
			lvSearchType = (ListView) view.findViewById(R.id.lv_dropdown);
			lvSearchType.setAdapter(aa);

			// The width is a fixed fraction of the screen height: for example 1920 / 8.5 = 225.88,
			// truncated to 225 px. The height wraps the list.
			pwSearchType = new PopupWindow(view, (int) (MainActivity.screen_height / 8.5), ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		lvSearchType.setOnItemClickListener(this);

		pwSearchType.setFocusable(true);
		pwSearchType.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it.
		pwSearchType.setBackgroundDrawable(new BitmapDrawable());
		// Offsets the dropdown 8 dp right and 1 dp down from the trigger view.
		pwSearchType.showAsDropDown(parent, Tools.dip2px(this, 8), Tools.dip2px(this, 1));
	}

}

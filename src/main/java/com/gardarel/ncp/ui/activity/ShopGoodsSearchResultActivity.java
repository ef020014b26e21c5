/*
 * Shows a paged list of goods from the "sell_search" request and lets the user search by title,
 * change the sort order, switch to shop search and add goods to the cart. getParams_2 builds the
 * shared params map from the intent extras. defaultRequest and every sort or search click send
 * page 1 with code 0, and scrolling to the end sends the next page with code 1. handleMessage
 * routes every response by its code: 0 and 1 go to listSell, and the add-to-cart chain runs 2 → 3
 * (sellchecksku) → 4 (saveshoppingcart) → 5 (cart count). params, goodsAddToCart and the adapter
 * are shared state that these callbacks read and change.
 */
package com.gardarel.ncp.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.gardarel.ncp.baseview.EditTextWithDel;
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

public class ShopGoodsSearchResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	/**
	 * Holds only the page most recently parsed in listSell; the adapter keeps the pages it has
	 * been given.
	 */
	private List<Goods> goods;// 商品列表
	private ImageView imageViewShopSearch;// 搜索框按钮
	private EditTextWithDel searchValue;// 搜索值
	private ListView listView;// 商品listview
	private ShopSearchGoodsListAdapter ssgl;
	private TextView tvSeachSelect = null;
	/**
	 * Index of the last visible row, set in onScroll. It counts the footer view, because
	 * ListView.getCount includes footers.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Pairs by index: 0/1 sales ascending/descending, 2/3 price, 4/5 comment count, 6 is the
	 * default order; onClick maps each sort button onto one pair.
	 */
	private final String[] orderby = { "SoldAmount asc", "SoldAmount desc", "newprice asc", "newprice desc", "commentcount asc", "commentcount desc", "pri desc" };
	/**
	 * Id of the view that last started a search; a second click on the same sort button flips its
	 * direction instead of just selecting it.
	 */
	private int currentRadioId;
	private RadioButton[] radioButtons;
	// 购物车数量请求
	private static final int RESPONSE_CART_COUNT_CODE = 5;
	/**
	 * Set in case 2 and read again in case 3 for the detail bundle and the amount, so it must
	 * survive between the two asynchronous responses.
	 */
	private Goods goodsAddToCart;// 加入购物车商品
	private ImageView ivFloatCart;
	private LinearLayout ll_no_data;

	public ShopGoodsSearchResultActivity() {
		// Starting with the default sort as current means the first click on any other sort button
		// keeps that button's initial tag rather than flipping it.
		currentRadioId = R.id.defaultorderby;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The framework onCreate runs here instead of in the onCreate override, and Android
		// requires it before the activity finishes creation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods_search_list);
	}

	@Override
	public void findAll() {
		listView = (ListView) findViewById(R.id.listView1);
		ll_no_data = (LinearLayout)findViewById(R.id.empty_view);
		// The footer is added before listSell sets any adapter; older Android versions reject
		// addFooterView after setAdapter.
		Tools.addFooterView(listView, this);
		imageViewShopSearch = (ImageView) findViewById(R.id.shop_search);
		searchValue = (EditTextWithDel) findViewById(R.id.search_value);
		tvSeachSelect = (TextView) findViewById(R.id.choose_searchtype);
		ivFloatCart = (ImageView) findViewById(R.id.iv_float_cart);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (ObjectUtil.isNotEmpty(msg)) {
				switch (msg.what) {
					// Codes 0 and 1 both go to listSell, which reads msg.what to decide between
					// replacing the list and appending to it.
					case 0:
						listSell(msg);
						break;
					case 1:
						listSell(msg);
						break;
					// Expects a Goods under "goods" in the message data and checks its sale
					// attributes; the answer arrives as code 3.
					case 2:
						Bundle bundle = msg.getData();
						if(ObjectUtil.isNotEmpty(bundle.getSerializable("goods"))){
							goodsAddToCart = (Goods) bundle.getSerializable("goods");
							if(ObjectUtil.isNotEmpty(goodsAddToCart)){
								Map<String, String> map = new LinkedHashMap<String, String>();
								map.put("itemid", goodsAddToCart.getGoodsId().toString());
								map.put("type", "1");
								ObjectUtil.startThreed(new ThreedRequest(handler, 3, map, "sellchecksku"));// 检测商品信息
							}
						}else {
							ObjectUtil.writeLog("找不到相关信息", "商品销售属性检查找不到商品ID");
							Tools.errorTip(ShopGoodsSearchResultActivity.this, R.string.savecharterror);
							ProgressDialogUtil.hideDialog();
						}
						break;
					case 3:
						JSONObject jsonObject = Tools.responseDataJsonObject(msg, ShopGoodsSearchResultActivity.this);
						try {
							if (ObjectUtil.isNotEmpty(jsonObject)) {// 对返回json数据进行转换
								// A positive count with an itemid opens GoodsActivity with hasSku
								// set; otherwise the item goes straight to the cart with skuid 0,
								// and the dialog stays open until case 4.
								if (jsonObject.getInt("count") > 0&& ObjectUtil.isNotEmpty(jsonObject.optString("itemid"))) {// 跳转商品详情
									Bundle bundle2 = new Bundle();
									bundle2.putString("itemid", jsonObject.optString("itemid"));
									bundle2.putSerializable("goods", goodsAddToCart);
									bundle2.putBoolean("hasSku", true);
									Tools.changeActivity(ShopGoodsSearchResultActivity.this,GoodsActivity.class, bundle2);
									ProgressDialogUtil.hideDialog();
								} else {
									Map<String, String> map = new LinkedHashMap<String, String>();
									map.clear();
									// Logged-in users send their stored userid with flag "0";
									// guests send App.loginid with flag "1", the same rule
									// responseCartCount uses.
									map.put("userid", App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
									map.put("productid", jsonObject.optString("itemid"));
									map.put("skuid", "0");
									// Adds the goods' minimum amount, or "1" when no goods is
									// held.
									map.put("amount", ObjectUtil.isNotEmpty(goodsAddToCart)?goodsAddToCart.getMinamount()+"":"1");
									map.put("flag", App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
									map.put("type", "1");
									ObjectUtil.startThreed(new ThreedRequest(handler, 4, map, "saveshoppingcart"));// 保存购物车信息
								}
							}
						} catch (Exception e) {
							ObjectUtil.writeLog("数据转换错误", e.getLocalizedMessage());
							Tools.errorTip(ShopGoodsSearchResultActivity.this, R.string.savecharterror);
						}
						break;
					case 4:// 加入购物车
						// A code of "0" means success; the cart count is then asked for again so
						// the floating icon can change to its filled form.
						JSONObject object = Tools.responseOriginalJsonObject(msg,ShopGoodsSearchResultActivity.this);
						if (ObjectUtil.isNotEmpty(object)) {
							try {
								if (object.getString("code").equals("0")) {// 成功
									Tools.errorTip(ShopGoodsSearchResultActivity.this,R.string.savechartsuccess);
									responseCartCount();
								} else {// 有进一步提示信息
									if (ObjectUtil.isNotEmpty(object.getString("desc"))) {
										Tools.openToastShort(ShopGoodsSearchResultActivity.this,object.getString("desc"));
									} else {
										Tools.errorTip(ShopGoodsSearchResultActivity.this,R.string.savecharterror);
									}
								}
							} catch (Exception e) {
								// Reached when reading "code" fails; the server's desc is still
								// shown if present, otherwise the generic error.
								try {
									if (ObjectUtil.isNotEmpty(object.getString("desc"))) {
										Tools.openToastShort(ShopGoodsSearchResultActivity.this,object.getString("desc"));
									} else {
										Tools.errorTip(ShopGoodsSearchResultActivity.this,R.string.savecharterror);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								ObjectUtil.writeLog("数据转换失败", e.getLocalizedMessage());
							}
							// 取消等待框
							ProgressDialogUtil.hideDialog();
						}
						break;
					case RESPONSE_CART_COUNT_CODE:
						// Only a response code of 0 with a data object changes the icon; any other
						// reply leaves it as it was.
						JSONObject joResp = Tools.responseOriginalJsonObject(msg, this);
						if (Tools.getJsonCode(joResp) == 0) {
							JSONObject joTemp = Tools.getJsonData(joResp);
							if (ObjectUtil.isNotEmpty(joTemp)) {
								try {
									// Switches the icon to the filled one when total > 0,
									// otherwise back to the default icon.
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
					// Code 404 stands for a failed network request and shows the network error
					// tip.
					case 404:
						Tools.errorTip(this, R.string.neterror);
						break;
					default:
						break;
				}
		}
		// Every message is reported as handled, whatever its code.
		return true;
	}

	/**
	 * Shared search parameters: getParams_2, onClick, onItemClick and the scroll handler all
	 * change this map, and code-0 requests send the map itself.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();// 传值容器
	/**
	 * Rebuilt on every responseCartCount call.
	 */
	private Map<String, String> paramsForShoppingCartCount = new LinkedHashMap<String, String>();// 传值容器

	/**
	 * 卖家 商品列表
	 */
	public void listSell(Message msg) {
		try {
			// The loading footer is shown first and hidden only when this page is short, empty or
			// fails to parse.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			goods = ObjectUtil.goodsList(msg, this);
			if (ObjectUtil.isNotEmpty(goods)) {
				// Compares against the page size of 10 sent in params; for example, 7 returned
				// goods hide the footer because no further page can follow.
				if (goods.size() < Integer.parseInt("10")) {// 如果返回的商品数据量小于每页显示的商品数量，那么就说明没有下一页了
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
				// A new search builds a new adapter. Clearing the adapter first makes the list
				// rebind even when an adapter is already set.
				if (msg.what == 0) {
					ssgl = new ShopSearchGoodsListAdapter(this, this, handler,
							goods, btnbuy);
					if (ssgl.getCount() > 0) {
						listView.setAdapter(null);
						listView.setAdapter(ssgl);
						listView.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				// Appending relies on ssgl having been created by an earlier code-0 response.
				if (msg.what == 1) {
					ssgl.addPage(goods);
					ssgl.notifyDataSetChanged();
				}

			} else {
				// An empty first page removes the footer and shows the empty view; an empty later
				// page only hides the loading footer and keeps the rows already shown.
				if (msg.what == 0) {
					Tools.removeFooterView(listView);
					Tools.mLoadLayout.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);;
					listView.setVisibility(View.GONE);
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			// A parse failure is handled like an empty page: the empty view on the first page,
			// otherwise just the hidden footer.
			if (msg.what == 0) {
				Tools.removeFooterView(listView);
				ll_no_data.setVisibility(View.VISIBLE);;
				listView.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		// The progress dialog is closed on every path, including the failure path.
		ProgressDialogUtil.hideDialog();// 取消等待框
	}

	/**
	 * Passed to the adapter when it is built; an intent extra can override it in getParams_2.
	 */
	private boolean btnbuy = true;// 是否显示购买
	/**
	 * Two labels, goods and shop, filled in getParams_2; showPopupWindow lists them and
	 * onItemClick matches clicks against them.
	 */
	private String[] searchTypeNameList = new String[2];

	@Override
	public void getParams_2() {
		searchTypeNameList[0] = getResources().getString(R.string.option_goods);
		searchTypeNameList[1] = getResources().getString(R.string.option_shop);
		if (!ObjectUtil.isNotEmpty(params))
			params = new LinkedHashMap<String, String>();
		params.clear();
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			if (ObjectUtil.isNotEmpty(bundle.getBoolean("btnbuy")))
				btnbuy = bundle.getBoolean("btnbuy");// 是否显示购买；
			if (ObjectUtil.isNotEmpty(bundle.getString("catname"))) {
				searchValue.setHint(bundle.getString("catname"));
			}
			// 以下为参数拼加
			if (ObjectUtil.isNotEmpty(bundle.getString("shop_id"))) {
				// A given shop_id limits the search to that seller and is sent as "userid"; blank
				// means all sellers.
				params.put("userid", bundle.getString("shop_id"));
			} else {
				params.put("userid", "");
			}
			// member_id is added only when a user id is stored.
			if (!App.dataSharedPreferences.getString("userid", "").equals("")) {
				params.put("member_id", App.dataSharedPreferences.getString("userid", "0"));
			}

			if (ObjectUtil.isNotEmpty(bundle.getString("title"))) {
				params.put("title", bundle.getString("title"));// 商品名称
			} else {
				params.put("title", "");
			}

			// With extras the search starts in the default order (orderby[6]); without extras
			// orderby is sent blank.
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
		} else {// 无传入参数时的默认初始值
			params.put("userid", "");
			if (!App.dataSharedPreferences.getString("userid", "").equals("")) {
				params.put("member_id", App.dataSharedPreferences.getString("userid", "0"));
			}
			params.put("title", "");
			params.put("orderby", "");
			params.put("cataids", "");
		}
		// Both branches end here with page 1, a page size of 10 and the stored station id, which
		// defaults to "440300".
		params.put("isstat", "0");
		params.put("page", "1");
		params.put("pageSize", "10");
		params.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
		params.put("type", "1");
	}

	@Override
	public void defaultRequest() {
		// Sends the first page with code 0, using the live params map rather than a copy.
		openTipDialog();
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
	}

	@Override
	public void onResume() {
		// 获取购物车数量
		responseCartCount();
		// The cart count is requested on every resume, so the icon updates after the cart changes
		// elsewhere.
		super.onResume();
	}

	private void responseCartCount() {
		// 已登录且 usertype 为 0 时不显示购物车
		if (App.dataSharedPreferences.getBoolean("logined", false)&& App.dataSharedPreferences.getInt("usertype", -1) == 0) {
			// Logged-in users with usertype 0 get no floating cart and no count request.
			ivFloatCart.setVisibility(View.GONE);
		} else {
			if (!ObjectUtil.isNotEmpty(paramsForShoppingCartCount))
				paramsForShoppingCartCount = new LinkedHashMap<String, String>();
			paramsForShoppingCartCount.clear();
			paramsForShoppingCartCount.put("userid",App.dataSharedPreferences.getBoolean("logined", false) ? App.dataSharedPreferences.getString("userid", "0") : App.loginid);
			paramsForShoppingCartCount.put("flag",App.dataSharedPreferences.getBoolean("logined", false) ? "0" : "1");
			paramsForShoppingCartCount.put("site_area_id",App.dataSharedPreferences.getString("stationId", "440300"));
			paramsForShoppingCartCount.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler,RESPONSE_CART_COUNT_CODE, paramsForShoppingCartCount, "shoppingcartcount"));// 获取购物车数量
		}
	}

	@Override
	public void bindBtnEvent() {
		imageViewShopSearch.setOnClickListener(this);
		// The index order matters: onClick relabels radioButtons[0] for new goods, [1] for sales
		// and [2] for price.
		radioButtons = new RadioButton[4];
		radioButtons[0] = (RadioButton) findViewById(R.id.newsellorderby);
		radioButtons[1] = (RadioButton) findViewById(R.id.salevalueorderby);
		radioButtons[2] = (RadioButton) findViewById(R.id.priceorderby);
		radioButtons[3] = (RadioButton) findViewById(R.id.defaultorderby);

		// Each button is checked before use, so a layout without one of them still binds the rest.
		if (ObjectUtil.isNotEmpty(radioButtons[0]))
			radioButtons[0].setOnClickListener(this);
		if (ObjectUtil.isNotEmpty(radioButtons[1]))
			radioButtons[1].setOnClickListener(this);
		if (ObjectUtil.isNotEmpty(radioButtons[2]))
			radioButtons[2].setOnClickListener(this);
		if (ObjectUtil.isNotEmpty(radioButtons[3]))
			radioButtons[3].setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		tvSeachSelect.setOnClickListener(this);
		ivFloatCart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The popup and the cart are handled directly; every other click shows the dialog and
		// reruns the search from page 1.
		switch (v.getId()) {
			case R.id.choose_searchtype:
				showPopupWindow(v);
				break;
			case R.id.iv_float_cart:
				// Opens the cart tab of MainActivity and closes this screen.
				Tools.GoToHomeTab(this, MainActivity.class, MainActivity.TAB_CAR);// 跳转到购物车
				this.finish();
				break;
			default:
				ProgressDialogUtil.showDialog(this, getString(R.string.tip),getString(R.string.tipinfo));
				switch (v.getId()) {
					// A typed search clears the shop, catalog and seller-category filters, so the
					// title is searched across all sellers.
					case R.id.shop_search:
						searchValue.setHint("");
						params.put("title", searchValue.getText().toString());// 商品名称
						params.put("userid", "");
						params.put("cataids", "");
						params.put("sellcatids", "");
						break;
					case R.id.defaultorderby:
						params.put("orderby", orderby[6]);
						break;
					case R.id.salevalueorderby:
						// The tag is read as "1" = descending and anything else = ascending, and
						// only a repeated click flips it. Example: a sales tag of "1" clicked
						// again becomes "2" and sends orderby[0], "SoldAmount asc".
						if (currentRadioId == v.getId()) {
							if (v.getTag().equals("1")) {
								v.setTag("2");
								radioButtons[1].setText(R.string.salesvolumeasc);
							} else {
								v.setTag("1");
								radioButtons[1].setText(R.string.salesvolumedesc);
							}
						}
						if (v.getTag().equals("1")) {// 标签为1时降序，否则升序
							params.put("orderby", orderby[1]);
						} else {
							params.put("orderby", orderby[0]);
						}
						break;
					case R.id.priceorderby:
						// Price follows the same toggle: tag "1" sends orderby[3] ("newprice
						// desc"), otherwise orderby[2].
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
					// This button sorts by comment count, orderby[4] or orderby[5], with the same
					// toggle.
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
				// Page 1 together with code 0 makes listSell replace the list instead of
				// appending.
				params.put("page", "1");
				// The search button also becomes current, so the next sort click counts as a first
				// click.
				currentRadioId = v.getId();
				ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// This method serves both the popup options and the goods list: the two option labels are
		// matched first, and any other item is treated as a Goods.
		if (parent.getAdapter().getItem(position).equals(getResources().getString(R.string.option_goods))) {//切换到商品列表
			if(pwSearchType.isShowing()){
				pwSearchType.dismiss();// 关闭
			}
			// Choosing goods clears the seller filter and restarts from page 1.
			openTipDialog();
			params.put("userid", "");
			params.put("page", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
		} else if (parent.getAdapter().getItem(position).equals(getResources().getString(R.string.option_shop))) {//切换到商铺列表
			if(pwSearchType.isShowing()){
				pwSearchType.dismiss();// 关闭
			}
			changeActivity(this, ShopSearchActivity.class, null);
		} else {//跳转到商品详情
			bundle = new Bundle();
			// Opens the detail screen with the clicked item's goods id as "itemid".
			bundle.putString("itemid", String.valueOf(((Goods) parent.getAdapter().getItem(position)).getGoodsId()));
			changeActivity(this, GoodsActivity.class, bundle);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, first visible 5 and 6 visible rows give index 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停在最后一项时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& visibleLastIndex == listView.getCount() - 1) {
			// Each idle stop on the last row raises page by one, for example "2" to "3", even
			// after a short page. The request gets a copy, so later edits to params don't change
			// it.
			if (ObjectUtil.isNotEmpty(params)&& params.containsKey("page") && ObjectUtil.isNotEmpty(params.get("page"))) {
				params.put("page",String.valueOf(Integer.parseInt(params.get("page")) + 1));
				ObjectUtil.startThreed(new ThreedRequest(handler, 1, new LinkedHashMap<String, String>(params), "sell_search"));
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Only the option labelled optionshopsell reacts, and it reruns the search with code 0
		// using params as they stand, including the current page.
		if (parent.getAdapter().getItem(position).equals(getResources().getString(R.string.optionshopsell))) {
			openTipDialog();
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "sell_search"));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	PopupWindow pwSearchType;// 菜单
	ListView lvSearchType;// 菜单选项

	/**
	 * 显示默认下拉菜单popupwindow
	 */
	private void showPopupWindow(View parent) {
		// The popup and its list are built once and reused; later calls only show them again.
		if (pwSearchType == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 加载菜单选项
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,R.layout.popupwindow_search_type_item, searchTypeNameList);
			View view = layoutInflater.inflate(R.layout.popup_window_dropdown,null);
			lvSearchType = (ListView) view.findViewById(R.id.lv_dropdown);

			lvSearchType.setAdapter(aa);

			// Width is a fraction of the screen height; for example, 1920 / 8.5 = 225.88, cast to
			// 225 px.
			pwSearchType = new PopupWindow(view,(int) (MainActivity.screen_height / 8.5), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Option clicks go to onItemClick, the same handler the goods list uses, which tells them
		// apart by label.
		lvSearchType.setOnItemClickListener(this);

		// 控制键盘是否可以获得焦点
		pwSearchType.setFocusable(true);
		// 设置允许在外点击消失
		pwSearchType.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		pwSearchType.setBackgroundDrawable(new BitmapDrawable());

		// 以下拉的方式显示，并且可以设置显示的位置
		pwSearchType.showAsDropDown(parent, Tools.dip2px(this, 8.0F),Tools.dip2px(this, 1.0F));
	}
}

/*
 * Covers the buyer's shopping paths: goods detail, cart adds, goods and shop search, shop pages,
 * quick buy with price comparison, and group buys. Each path is run as a guest, a buyer or a
 * seller. Screens are reached from Home through tagged block images (openFromHome) or started
 * directly with an itemid (goods). Rows are built straight from each adapter (row), so their
 * listeners fire without layout. Cart effects are checked on the backend through cartCount, which
 * posts with HttpClientUtil, so an assertion sees the stored cart rather than the screen. setUp
 * resets the backend before each test.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.GoodsActivity;
import com.gardarel.ncp.ui.activity.GoodsCommentActivity;
import com.gardarel.ncp.ui.activity.GroupBuyDetailActivity;
import com.gardarel.ncp.ui.activity.GroupBuyListActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.QuickBuyActivity;
import com.gardarel.ncp.ui.activity.SaveOrderForGroupBuyActivity;
import com.gardarel.ncp.ui.activity.ShopGoodsSearchActivity;
import com.gardarel.ncp.ui.activity.ShopGoodsSearchList;
import com.gardarel.ncp.ui.activity.ShopGoodsSearchResultActivity;
import com.gardarel.ncp.ui.activity.ShopIndexActivity;
import com.gardarel.ncp.ui.activity.ShopSearchActivity;
import com.gardarel.ncp.ui.activity.SkuChooseActivity;
import com.gardarel.ncp.ui.activitydialog.ComparePriceActivity;
import com.gardarel.ncp.util.HttpClientUtil;
import com.gardarel.ncp.vo.ActivityGoods;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Goods detail, add to cart, goods and shop search, shop pages, quick buy and price comparison, group buys. */
@RunWith(AppTestRunner.class)
public class ShoppingJobsTest {

	@Before
	public void setUp() throws Exception {
		// Resets the backend so carts, favourites and purchases start from the seed for every
		// test.
		Ui.resetBackend();
	}

	/** A buyer opens goods without SKUs from a Home block's list: prices, shop, best sellers, description, reviews, favourite. */
	@Test
	public void goodsDetailShowsPricesShopDescriptionAndReviews() throws Exception {
		MainActivity main = Ui.home();
		Ui.logInOnHome(main, "13800000001", "123456");
		// The Home block tagged "1&type=2" opens a goods list rather than one goods item.
		ShopGoodsSearchResultActivity list = openFromHome(main, "1&type=2");
		GoodsActivity goods = openRow(list, R.id.listView1, 0);
		assertEquals("有机白菜", Ui.text(goods, R.id.sellname));
		assertEquals("¥3.50", Ui.text(goods, R.id.sale_price));
		// For this goods the net-weight price equals the sale price, 3.50.
		assertEquals("3.50", Ui.text(goods, R.id.netweight_price));
		assertEquals("4.00", Ui.text(goods, R.id.tv_market_price));
		assertEquals("200斤", Ui.text(goods, R.id.sellcount));
		assertEquals("配送范围:罗湖区、福田区、南山区、宝安区、龙岗区", Ui.text(goods, R.id.distributioninfo));
		assertEquals("绿源农场", Ui.text(goods, R.id.shop_name));
		assertEquals(3f, ((RatingBar) goods.findViewById(R.id.shopstar)).getRating(), 0.01);
		assertEquals("¥8.80", Ui.text(goods, R.id.selltemp1text));
		assertEquals("评价(1)", Ui.text(goods, R.id.sellcomment));
		Ui.tap(goods, R.id.selltemp1);
		// The best-seller tile selltemp1 opens goods 104.
		assertEquals("104", shadowOf(goods).getNextStartedActivity().getStringExtra("itemid"));

		Ui.tap(goods, R.id.savefav);
		assertEquals("收藏成功", Ui.toast());
		Ui.tap(goods, R.id.savefav);
		// A second favourite of the same goods is refused.
		assertEquals("已经收藏过了", Ui.toast());

		Ui.tap(goods, R.id.selldesc);
		// The description tab loads a URL. Fetching it checks its body, and a 0 put in front of
		// the key value makes Ui.get return null.
		String url = shadowOf((WebView) goods.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(new String(Ui.get(url), StandardCharsets.UTF_8).contains("新鲜有机白菜"));
		assertEquals(null, Ui.get(url.replace("key=", "key=0")));

		Ui.tap(goods, R.id.sellcomment);
		assertEquals("5.0", Ui.text(goods, R.id.tv_satisfaction));
		// With one 5-star review, satisfaction is 5.0 and the 5-star share is 100.0%, both as text
		// and as progress.
		assertEquals("100.0%", Ui.text(goods, R.id.tv_stars_5));
		assertEquals(100, ((ProgressBar) goods.findViewById(R.id.pb_stars_5)).getProgress());
		String row = Ui.text(row(goods.findViewById(R.id.lv_comments), 0));
		assertTrue(row, row.contains("张***三") && row.contains("评价：很新鲜，下次还买") && row.contains("2026-11-22"));
	}

	/** A guest opens goods with SKUs from a Home block, must choose one, and adds it. */
	@Test
	public void addToCartAfterChoosingSku() throws Exception {
		MainActivity main = Ui.home();
		// The tag "103&type=1" opens the goods screen itself.
		GoodsActivity goods = openFromHome(main, "103&type=1");
		// Goods with SKUs show a price range, from the cheapest SKU to the dearest.
		assertEquals("¥11.00~26.00", Ui.text(goods, R.id.sale_price));
		Ui.tap(goods, R.id.btn_add_to_cart);
		// The started intent is only peeked, so Ui.next can still start the SKU screen. The intent
		// and request code 12 are kept to deliver the result later.
		Intent intent = shadowOf(goods).peekNextStartedActivityForResult().intent;
		assertEquals(12, shadowOf(goods).peekNextStartedActivityForResult().requestCode);
		SkuChooseActivity sku = Ui.next(goods);
		Ui.tap(sku, R.id.btn_add_cart);
		assertEquals("请先选择规格！", Ui.toast());
		Ui.tapText(sku, "5斤装");
		// Choosing a SKU shows that SKU's price per unit.
		assertEquals("¥26.00/斤", Ui.text(sku, R.id.tv_total_price));
		// A quantity of 31 exceeds the chosen SKU's stock.
		Ui.setText(sku, R.id.et_buy_num, "31");
		Ui.tap(sku, R.id.btn_add_cart);
		assertEquals("库存不足", Ui.toast());
		Ui.setText(sku, R.id.et_buy_num, "2");
		Ui.tap(sku, R.id.btn_add_cart);
		assertEquals("已加入购物车", Ui.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(sku).getResultCode());
		// The guest's cart is counted under App.loginid with flag "1".
		assertEquals(1, cartCount(App.loginid, "1"));

		// Delivers the SKU screen's OK result to the goods screen, which switches the floating
		// cart icon to its filled form.
		shadowOf(goods).receiveResult(intent, Activity.RESULT_OK, null);
		Ui.settle();
		assertEquals(R.drawable.icon_float_cart_has, shadowOf(((ImageView) goods.findViewById(R.id.iv_float_cart)).getDrawable()).getCreatedFromResId());
	}

	/** Add to cart checks: the quantity must be set, a number, not below the minimum and not above the stock. */
	@Test
	public void addToCartChecksQuantity() throws Exception {
		GoodsActivity goods = goods("102");
		// Goods 102 starts at a quantity of 2, its minimum order.
		assertEquals("2", Ui.text(goods, R.id.et_buy_num));
		// 0 counts as no quantity, 1 is below the minimum of 2, and 81 exceeds the stock.
		// 9999999999 is larger than the largest int, 2147483647, and gets the format message. Only
		// the final case adds a row.
		for (String[] c : new String[][] { { "0", "请输入购买数量" }, { "1", "购买数量不能少于最小起订量" }, { "81", "库存不足" },
				{ "9999999999", "购买数量格式不正确" }, { "2", "已加入购物车" } }) {
			Ui.setText(goods, R.id.et_buy_num, c[0]);
			Ui.tap(goods, R.id.btn_add_to_cart);
			assertEquals(c[1], Ui.toast());
		}
		assertEquals(1, cartCount(App.loginid, "1"));
		GoodsActivity soldOut = goods("104");
		// Goods 104 is sold out, so its add button is disabled.
		assertFalse(soldOut.findViewById(R.id.btn_add_to_cart).isEnabled());
	}

	/** Sellers may not buy: no cart, no favourite, and every add to cart or group buy is refused. */
	@Test
	public void sellerCannotBuy() throws Exception {
		MainActivity main = Ui.home();
		Ui.logInOnHome(main, "seller1", "123456");
		Ui.tap(main, R.id.ib_cart);
		// For a seller the Home cart button gives the group-buy refusal toast.
		assertEquals("只有买家才能参与团购。", Ui.toast());
		ShopGoodsSearchResultActivity list = openFromHome(main, "1&type=2");
		// Sellers get no floating cart on lists.
		assertEquals(View.GONE, list.findViewById(R.id.iv_float_cart).getVisibility());
		Ui.tap(row(list.findViewById(R.id.listView1), 0).findViewById(R.id.btn_add_to_cart));
		assertEquals("卖家账号不能购买商品", Ui.toast());
		GoodsActivity goods = openRow(list, R.id.listView1, 0);
		assertEquals(View.GONE, goods.findViewById(R.id.savefav).getVisibility());
		Ui.tap(goods, R.id.btn_add_to_cart);
		assertEquals("卖家账号不能购买商品", Ui.toast());
		// No cart row exists for userid 2001.
		assertEquals(0, cartCount("2001", "0"));
	}

	/** Search goods from Home by keyword, sort by price both ways, add a row to the cart. */
	@Test
	public void goodsSearchSortsAndAddsFromRow() throws Exception {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.btn_search);
		ShopGoodsSearchResultActivity list = Ui.next(main);
		Ui.setText(list, R.id.search_value, "菜");
		Ui.tap(list, R.id.shop_search);
		ListView lv = list.findViewById(R.id.listView1);
		// The adapter counts one position more than the goods rows, so three matches give 4.
		assertEquals(3, lv.getAdapter().getCount() - 1);
		// Each tap flips the price order, and the button label shows the current direction.
		Ui.tap(list, R.id.priceorderby);
		assertEquals("大白菜", Ui.text(row(lv, 0), R.id.goods_name));
		Ui.tap(list, R.id.priceorderby);
		assertEquals("价格↓", Ui.text(list, R.id.priceorderby));
		assertEquals("精选菠菜", Ui.text(row(lv, 0), R.id.goods_name));
		View white = row(lv, 1);
		assertEquals("¥3.50", Ui.text(white, R.id.goods_price));
		Ui.tap(white.findViewById(R.id.btn_add_to_cart));
		assertEquals("已加入购物车", Ui.toast());
		assertEquals(1, cartCount(App.loginid, "1"));

		Ui.setText(list, R.id.search_value, "香蕉");
		Ui.tap(list, R.id.shop_search);
		Ui.tap(row(lv, 0).findViewById(R.id.btn_add_to_cart));
		// 香蕉 has SKUs, so the row's cart button opens its goods page, 103, instead of adding it.
		assertEquals("103", shadowOf(list).getNextStartedActivity().getStringExtra("itemid"));
		Ui.setText(list, R.id.search_value, "榴莲");
		Ui.tap(list, R.id.shop_search);
		// A keyword with no matches shows the empty view.
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
	}

	/** A buyer switches the search to shops, favourites one, searches by name and opens a shop. */
	@Test
	public void shopSearchFavouritesAndOpensShop() throws Exception {
		MainActivity main = Ui.home();
		Ui.logInOnHome(main, "13800000001", "123456");
		Ui.tap(main, R.id.btn_search);
		ShopGoodsSearchResultActivity goodsList = Ui.next(main);
		Ui.tap(goodsList, R.id.choose_searchtype);
		// The search-type choice is a popup window. Item 1 switches to shop search.
		ListView types = shadowOf(goodsList.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dropdown);
		types.performItemClick(null, 1, 1);
		ShopSearchActivity shops = Ui.next(goodsList);
		ListView lv = shops.findViewById(R.id.listView1);
		assertEquals("绿源农场", Ui.text(row(lv, 0), R.id.shop_name));
		assertEquals("经营范围：粮油、肉蛋", Ui.text(row(lv, 1), R.id.main_brand));
		Ui.setText(shops, R.id.search_value, "绿源");
		Ui.tap(shops, R.id.shop_search);
		Ui.tap(row(lv, 0).findViewById(R.id.favor));
		assertEquals("收藏成功", Ui.toast());
		// The list reloads with the search kept.
		assertEquals(1, lv.getAdapter().getCount() - 1);
		Ui.tap(row(lv, 0).findViewById(R.id.favor));
		assertEquals("已经收藏过了", Ui.toast());
		Ui.setText(shops, R.id.search_value, "金谷");
		Ui.tap(shops, R.id.shop_search);
		assertEquals(1, lv.getAdapter().getCount() - 1);
		lv.performItemClick(row(lv, 0), 0, 0);
		// Tapping a shop row starts the shop page with that shop's shop_id.
		assertEquals("2002", shadowOf(shops).getNextStartedActivity().getStringExtra("shop_id"));
	}

	/** From goods to its shop's home (all its products as tiles), its catalogue, and a search inside the shop. */
	@Test
	public void shopHomeCatalogueAndSearchInShop() throws Exception {
		GoodsActivity goods = goods("101");
		Ui.tap(goods, R.id.btn_shop_enter);
		ShopIndexActivity shop = Ui.next(goods);
		assertEquals("绿源农场", Ui.text(shop, R.id.shop_name));
		assertEquals("经营范围：蔬菜、水果", Ui.text(shop, R.id.shop_brand));
		LinearLayout tiles = shop.findViewById(R.id.shop_index_scroll);
		// Two tile rows hold four images, one per product of the shop.
		assertEquals(2, tiles.getChildCount());
		assertEquals(4, count(tiles, ImageView.class));
		// Each tile's tag is its itemid.
		Ui.tap(tiles.findViewWithTag("104"));
		assertEquals("104", shadowOf(shop).getNextStartedActivity().getStringExtra("itemid"));

		Ui.tap(shop, R.id.title_shop_search);
		ShopGoodsSearchActivity catalogue = Ui.next(shop);
		ExpandableListView elv = catalogue.findViewById(R.id.expandableListView1);
		// The shop's catalogue shows two top-level categories.
		assertEquals(2, elv.getExpandableListAdapter().getGroupCount());
		elv.expandGroup(0);
		View leaves = elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv);
		assertEquals("叶菜", ((TextView) leaves).getText().toString());
		// With group 0 expanded, flat position 1 is its first child.
		elv.performItemClick(leaves, 1, 0);
		ShopGoodsSearchResultActivity inCategory = Ui.next(catalogue);
		// The category holds two goods.
		assertEquals(2, ((ListView) inCategory.findViewById(R.id.listView1)).getAdapter().getCount() - 1);

		Ui.setText(catalogue, R.id.inputsearch, "白菜");
		// Searching inside the shop opens a results screen limited to that shop's goods.
		Ui.tap(catalogue, R.id.imgshop_search);
		ShopGoodsSearchList found = Ui.next(catalogue);
		ListView lv = found.findViewById(R.id.listView1);
		assertEquals(1, lv.getAdapter().getCount() - 1);
		assertEquals("有机白菜", Ui.text(row(lv, 0), R.id.goods_name));
	}

	/** A guest logs in through quick buy, adds the checked rows, and compares the prices of one. */
	@Test
	public void quickBuyAddsCheckedGoodsAndComparesPrices() throws Exception {
		MainActivity main = Ui.home();
		// As a guest, quick buy asks for a login first, and the login then goes on to quick buy.
		Ui.tap(main, R.id.ib_quick_buy);
		LoginActivity login = Ui.next(main);
		Ui.logIn(login, "13800000001", "123456");
		QuickBuyActivity quick = Ui.next(login);
		// All five quick-buy rows start checked.
		assertEquals("已选5件商品", Ui.text(quick, R.id.cb_select_all));
		ListView lv = quick.findViewById(R.id.lv_qucikbuy);
		assertEquals("海南香蕉", Ui.text(row(lv, 0), R.id.goods_name));
		assertEquals("¥11.00", Ui.text(row(lv, 0), R.id.goods_price));
		Ui.tap(row(lv, 0).findViewById(R.id.cb_quickbuy));
		// Unchecking the first row leaves 4 selected, and those four are added.
		assertEquals("已选4件商品", Ui.text(quick, R.id.cb_select_all));
		Ui.tap(quick, R.id.btn_add_to_cart);
		assertEquals("已加入购物车", Ui.toast());
		assertEquals(4, cartCount("1001", "0"));

		View cabbage = row(lv, 2);
		assertEquals("有机白菜", Ui.text(cabbage, R.id.goods_name));
		Ui.tap(cabbage.findViewById(R.id.tv_compare_price));
		ComparePriceActivity compare = Ui.next(quick);
		ListView same = compare.findViewById(R.id.lv_compare_goods);
		// The comparison lists the same goods from two shops, this one first.
		assertEquals(2, same.getAdapter().getCount());
		assertEquals("¥3.50", Ui.text(row(same, 0), R.id.goods_price));
		View other = row(same, 1);
		assertEquals("大白菜", Ui.text(other, R.id.goods_name));
		assertEquals("¥3.80", Ui.text(other, R.id.goods_price));
		Ui.tap(other.findViewById(R.id.btn_add_to_cart));
		assertEquals("已加入购物车", Ui.toast());
		// Adding from the comparison brings the cart to 5 rows.
		assertEquals(5, cartCount("1001", "0"));
	}

	/** A buyer lists the group buys, orders one from the list, then from its detail page within the quota; other deals and reviews open from there. */
	@Test
	public void groupBuyListDetailAndOrder() throws Exception {
		MainActivity main = Ui.home();
		Ui.logInOnHome(main, "13800000001", "123456");
		// For a buyer the Home cart button opens the group-buy list.
		Ui.tap(main, R.id.ib_cart);
		GroupBuyListActivity list = Ui.next(main);
		ListView lv = list.findViewById(R.id.lv_groupbuy);
		assertEquals("立即购买", Ui.text(row(lv, 0), R.id.btn_go_order));
		assertEquals("1人已购买", Ui.text(row(lv, 1), R.id.goods_sales));
		// Rows show the deal's state on the order button: open, not started or ended.
		assertEquals("未开始", Ui.text(row(lv, 2), R.id.btn_go_order));
		assertEquals("已结束", Ui.text(row(lv, 3), R.id.btn_go_order));
		Ui.tap(row(lv, 0).findViewById(R.id.btn_go_order));
		Intent order = shadowOf(list).getNextStartedActivity();
		assertEquals(SaveOrderForGroupBuyActivity.class.getName(), order.getComponent().getClassName());
		// The list's buy button orders one unit, and economizemoney is the saving for it, 1.6.
		assertEquals(1, ((ActivityGoods) order.getSerializableExtra("activitygoods")).getAmount());
		assertEquals(1.6, order.getDoubleExtra("economizemoney", 0), 0.001);

		lv.performItemClick(row(lv, 0), 0, 0);
		GroupBuyDetailActivity detail = Ui.next(list);
		String shown = Ui.text(detail);
		// The detail shows the group price, the regular price, the per-buyer limit of 3, sales,
		// delivery area, review count and shop.
		for (String s : new String[] { "菠菜团购", "¥3.9", "/斤", "¥5.50", "每人限购3件", "已售0件", "配送范围：深圳市", "0条评论", "店铺：绿源农场" }) {
			assertTrue(s, shown.contains(s));
		}
		// A quantity too large to parse gets the positive-integer message.
		Ui.setText(detail, R.id.et_buy_num, "99999999999");
		Ui.tap(detail, R.id.btn_go_order);
		assertEquals("请正确填写购买数量为大于0的正整数", Ui.toast());
		Ui.setText(detail, R.id.et_buy_num, "4");
		Ui.tap(detail, R.id.btn_go_order);
		// 4 is over the limit of 3 this buyer may still buy.
		assertEquals("您还能购买3件", Ui.toast());
		Ui.setText(detail, R.id.et_buy_num, "2");
		Ui.tap(detail, R.id.btn_go_order);
		order = shadowOf(detail).getNextStartedActivity();
		assertEquals(SaveOrderForGroupBuyActivity.class.getName(), order.getComponent().getClassName());
		// The saving scales with quantity: 2 × 1.6 = 3.2.
		assertEquals(3.2, order.getDoubleExtra("economizemoney", 0), 0.001);

		ListView others = detail.findViewById(R.id.lv_otherActivtyGoods);
		// The other deals list holds three rows. Row 1 opens that deal's own detail.
		assertEquals(3, others.getAdapter().getCount());
		others.performItemClick(row(others, 1), 1, 0);
		GroupBuyDetailActivity cabbage = Ui.next(detail);
		assertEquals("1条评论", Ui.text(cabbage, R.id.tv_comment_num));
		Ui.tap(cabbage, R.id.ll_comment);
		GoodsCommentActivity comments = Ui.next(cabbage);
		assertEquals("5.0", Ui.text(comments, R.id.tv_satisfaction));
		// Its reviews screen shows the satisfaction score and the review text.
		assertTrue(Ui.text(row(comments.findViewById(R.id.lv_comments), 0)).contains("很新鲜"));
	}

	/** Group buy check: a buyer who has bought the per-buyer limit is refused, on the list and on the detail page. */
	@Test
	public void groupBuyRefusesBuyerPastQuota() throws Exception {
		MainActivity main = Ui.home();
		// This buyer has already bought the limit of the second deal.
		Ui.logInOnHome(main, "13800000002", "123456");
		Ui.tap(main, R.id.ib_cart);
		GroupBuyListActivity list = Ui.next(main);
		ListView lv = list.findViewById(R.id.lv_groupbuy);
		Ui.tap(row(lv, 1).findViewById(R.id.btn_go_order));
		assertEquals("您购买的数量已经达到限购数量。", Ui.toast());
		// A refused order starts no screen, from the list or from the detail.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		lv.performItemClick(row(lv, 1), 1, 0);
		GroupBuyDetailActivity detail = Ui.next(list);
		Ui.tap(detail, R.id.btn_go_order);
		assertEquals("您购买的数量已经达到限购数量。", Ui.toast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Taps the Home block image whose tag names the target and opens what it starts. */
	private static <T extends Activity> T openFromHome(MainActivity main, String tag) {
		// Searches the whole decor view, so the image is found wherever the Home layout puts it.
		Ui.tap(main.getWindow().getDecorView().findViewWithTag(tag));
		return Ui.next(main);
	}

	private static <T extends Activity> T openRow(Activity a, int listId, int position) {
		ListView lv = a.findViewById(listId);
		// Clicks a freshly built row at the same position, which runs the list's item listener.
		lv.performItemClick(row(lv, position), position, 0);
		return Ui.next(a);
	}

	/** GoodsActivity as its callers start it. */
	private static GoodsActivity goods(String itemid) {
		// Only the itemid extra is given, as the app's callers give it.
		return Ui.start(new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("itemid", itemid));
	}

	/** A list row as the adapter builds it, with its listeners. */
	private static View row(ListView lv, int position) {
		// getView with no view to reuse builds a new row on each call, so any two calls return
		// different views.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int count(View v, Class<?> type) {
		// Counts v itself if it matches, then recurses into every child of a ViewGroup.
		int n = type.isInstance(v) ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), type);
		return n;
	}

	/** How many rows the stand-in's cart holds for a user (flag "0") or a guest (flag "1"). */
	private static int cartCount(String user, String flag) throws Exception {
		// The parameters are kept in insertion order. type is always "1", and the total comes from
		// the response's data object.
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("userid", user);
		p.put("flag", flag);
		p.put("type", "1");
		return new JSONObject(HttpClientUtil.post("shoppingcartcount", p, null)).getJSONObject("data").getInt("total");
	}
}

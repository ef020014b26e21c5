/*
 * Drives the buyer's My Orders screens end to end under Robolectric against a backend that setUp
 * resets before each test, so every test starts from the same seeded orders, which it reads back
 * as userid 1001. Each test reaches MyOrderActivity through myOrders, which taps My Orders on Home
 * as a guest, logs in and starts the intent the login screen produces. openRow then opens a tab's
 * first batch, and Ui.next follows each screen to the one it started. Assertions read the
 * flattened screen text from Ui.text, the toasts shown and, for saved changes, the backend's JSON
 * through Ui.api.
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
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MyOrderActivity;
import com.gardarel.ncp.ui.fragment.OrderFragment;
import com.gardarel.ncp.vo.OrderList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My orders, batch and order detail, cancel and confirm receipt, comments, order shows, delivery track. */
@RunWith(AppTestRunner.class)
public class OrdersJobsTest {

	@Before
	public void setUp() throws Exception {
		// Resets the backend's data so that a cancel, a receipt, a comment or a show from an
		// earlier test cannot change what this test lists.
		Ui.resetBackend();
	}

	@Test
	public void o1TabsListUnpaidBatchesAndOrdersByStatus() {
		MyOrderActivity a = myOrders();
		// The default tab lists unpaid batches. Each row's text runs price, goods, shop and action
		// button, so one contains check pins both the values and their order.
		assertTrue(Ui.text(a).contains("¥7.00\n有机白菜\n店铺：绿源农场\n立即付款\n"));
		Ui.tap(a, R.id.my_order_tab_waiting_for_ship);
		assertTrue(Ui.text(a).contains("¥11.00\n海南香蕉\n店铺：绿源农场\n取消订单\n"));
		Ui.tap(a, R.id.my_order_tab_shipped);
		assertTrue(Ui.text(a).contains("¥64.00\n东北大米\n店铺：金谷粮油\n确认收货\n"));
		Ui.tap(a, R.id.my_order_tab_waiting_for_show);
		// A batch holding several goods shows a count "(共3件)" in place of a single goods name.
		assertTrue(Ui.text(a).contains("¥129.00\n(共3件)\n店铺：金谷粮油\n评价/晒单\n"));
		assertTrue(Ui.text(a).contains("有机白菜\n店铺：绿源农场\n"));
		Ui.tap(a, R.id.my_order_tab_waiting_for_comment);
		// The to-comment tab lists orders rather than batches: the order header, then each goods
		// line with price and quantity.
		String toComment = Ui.text(a);
		assertTrue(toComment.contains("O20261125001\n2026-11-25 09:30:00\n评价\n土鸡蛋\n¥25.00\n数量:2\n压榨花生油"));
		// O20261120001 must not appear on this tab.
		assertFalse(toComment.contains("O20261120001"));
	}

	@Test
	public void o2BatchDetailShowsItsOrdersTotalsAndAnOrdersGoods() {
		MyOrderActivity a = myOrders();
		Activity toPay = openRow(a);
		// For an unpaid batch the detail shows the amount due, which equals the batch price in the
		// list.
		assertEquals("应付金额¥7.00", Ui.text(toPay.getWindow().getDecorView(), R.id.tv_need_to_pay));
		Ui.tap(a, R.id.my_order_tab_shipped);
		Activity batch = openRow(a);
		String shown = Ui.text(batch);
		// A batch opened from the shipped tab lists each of its orders with its own state, so one
		// batch can hold a to-ship and a shipped order.
		assertTrue(shown.contains("订单状态：待发货\n订单号：O20261202001\n¥11.00\n海南香蕉\n绿源农场\n"));
		assertTrue(shown.contains("订单状态：已发货\n订单号：O20261202002\n¥64.00\n东北大米\n金谷粮油\n"));
		// For this batch the pay bar rl_pay is hidden.
		assertEquals(View.GONE, batch.findViewById(R.id.rl_pay).getVisibility());
		ListView orders = batch.findViewById(R.id.lv_order);
		// The footer is the adapter's last position. It is built with getView, so its fields can
		// be read without it being laid out.
		View footer = orders.getAdapter().getView(orders.getAdapter().getCount() - 1, null, orders);
		// The real pay ¥75.00 equals the two order amounts 11.00 + 64.00.
		assertEquals("配送到商城指定区域 张三 ¥70.00 ¥75.00", Ui.text(footer, R.id.send_type) + " " + Ui.text(footer, R.id.buyer_name) + " "
				+ Ui.text(footer, R.id.order_total_price) + " " + Ui.text(footer, R.id.real_pay));
		Ui.tapText(batch, "东北大米");
		Activity goods = Ui.next(batch);
		// Tapping a goods name in the batch opens that order's goods with price and quantity.
		assertTrue(Ui.text(goods).contains("东北大米\n¥59.00\n×1\n"));
	}

	@Test
	public void o3CancelAnOrderToShipAndConfirmReceiptOfAShippedOne() {
		MyOrderActivity a = myOrders();
		Ui.tap(a, R.id.my_order_tab_waiting_for_ship);
		// Ui.confirm accepts the dialog that the action opens. The toast then shows the call
		// succeeded, and the order leaves the tab.
		Ui.tapText(a, "取消订单");
		Ui.confirm();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.cancelorder_success)));
		assertFalse(Ui.text(a).contains("海南香蕉"));
		Ui.tap(a, R.id.my_order_tab_shipped);
		Ui.tapText(a, "确认收货");
		Ui.confirm();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.confirmreceipt_success)));
		assertFalse(Ui.text(a).contains("东北大米"));
		// After its receipt is confirmed, the order appears on the show tab.
		Ui.tap(a, R.id.my_order_tab_waiting_for_show);
		assertTrue(Ui.text(a).contains("东北大米\n店铺：金谷粮油\n评价/晒单\n"));
	}

	/** The to-comment tab's order detail opens the goods comment (it opened a store comment that was never sent). */
	@Test
	public void o4CommentOnABoughtProductFromTheToCommentTab() throws Exception {
		MyOrderActivity a = myOrders();
		Ui.tap(a, R.id.my_order_tab_waiting_for_comment);
		Ui.tapText(a, "评价");
		Activity info = Ui.next(a);
		// The to-comment tab's "评价" opens the order detail with number, time, amount paid and
		// goods lines.
		assertTrue(Ui.text(info).contains("订单编号:O20261125001\n下单时间:2026-11-25 09:30:00\n实付款\n¥129.00\n土鸡蛋\n"));
		ListView goods = info.findViewById(R.id.listView1);
		// Taps the comment button of the first goods line, 土鸡蛋.
		Ui.tap(goods.getChildAt(0).findViewById(R.id.btn_comment));
		Activity comment = Ui.next(info);
		assertEquals("评价", Ui.text(comment.getWindow().getDecorView(), R.id.titleText));
		// With the rating still at zero, confirm is refused with a toast.
		Ui.tap(comment, R.id.btn_confirm);
		assertEquals("至少一颗星哦亲", Ui.toast());
		((RatingBar) comment.findViewById(R.id.seller_rb)).setRating(4);
		Ui.tap(comment, R.id.btn_confirm);
		assertEquals("评论成功", Ui.toast());
		// No text is typed, so the stored content is what the screen sends by itself.
		JSONObject mine = Ui.api("shop_usercomment", "flag", "1", "userid", "1001").getJSONArray("data").getJSONObject(0);
		assertEquals("好评！", mine.getString("commentcontent"));
		// The comment screen returns result code 11 to the order detail.
		assertEquals(11, shadowOf(comment).getResultCode());
		// optionstatus2 marks a goods line as commented. Only the first line, the one just
		// commented, becomes 1.
		JSONArray lines = Ui.api("myorder_goodslist", "userid", "1001", "itemid", "O20261125001").getJSONArray("data");
		assertEquals(1, lines.getJSONObject(0).getInt("optionstatus2"));
		assertEquals(0, lines.getJSONObject(1).getInt("optionstatus2"));
	}

	@Test
	public void o5OrderShowNeedsTextOfFiveAndAPhotoThenUploadsIt() throws Exception {
		// Comments on both goods lines of O20261125001 through the API, with productid/skuid 203/0
		// and 202/2021, before any screen opens.
		Ui.api("sell_savecomment", "userid", "1001", "itemid", "O20261125001", "productid", "203", "skuid", "0", "score", "5.0", "comment", "好");
		Ui.api("sell_savecomment", "userid", "1001", "itemid", "O20261125001", "productid", "202", "skuid", "2021", "score", "5.0", "comment", "好");
		MyOrderActivity a = myOrders();
		Ui.tap(a, R.id.my_order_tab_waiting_for_show);
		Ui.tapText(a, "评价/晒单");
		Activity goods = Ui.next(a);
		// Both goods lines offer "发表晒单", the second with its SKU "5L".
		assertTrue(Ui.text(goods).contains("土鸡蛋\n发表晒单\n压榨花生油\n5L\n发表晒单\n"));
		Ui.tapText(goods, "发表晒单");
		Activity show = Ui.next(goods);
		TextView idea = show.findViewById(R.id.et_use_idea);
		// The three refusals come in order: an empty text, "很新鲜" at 3 characters (under 5), then 9
		// characters but no photo.
		Ui.tap(show, R.id.btn_submit);
		assertEquals("心得不能为空!", Ui.toast());
		idea.setText("很新鲜");
		Ui.tap(show, R.id.btn_submit);
		assertEquals("心得字数不能小于5个字!", Ui.toast());
		idea.setText("鸡蛋个头大，很新鲜");
		Ui.tap(show, R.id.btn_submit);
		assertEquals("晒单至少要1张照片,最多3张照片！", Ui.toast());

		// Ui.takePhoto hands the screen a captured image, which adds one thumbnail to ll_photos.
		Ui.takePhoto(show, R.id.iv_take_photo);
		assertEquals(1, ((ViewGroup) show.findViewById(R.id.ll_photos)).getChildCount());
		Ui.tap(show, R.id.btn_submit);
		// The upload finishes later, so the test polls for the success toast rather than reading
		// it once.
		Ui.waitUntil("the show is saved", () -> "晒单成功！".equals(Ui.toast()));
		// The show screen returns result code 12 to the goods list.
		assertEquals(12, shadowOf(show).getResultCode());
		// optionstatus on the first goods line becomes 1 once its show is saved.
		assertEquals(1, Ui.api("myorder_goodslist", "userid", "1001", "itemid", "O20261125001").getJSONArray("data")
				.getJSONObject(0).getInt("optionstatus"));
		Ui.returnTo(goods, show);
		// Splitting on the label and subtracting one counts the buttons left: two before, one now.
		// Each label is followed by "\n", so String.split's dropping of trailing empty pieces does
		// not lower the count.
		assertEquals(1, Ui.text(goods).split("发表晒单").length - 1);
	}

	@Test
	public void o6DeliveryTrackOfAShippedOrder() {
		MyOrderActivity a = myOrders();
		Ui.tap(a, R.id.my_order_tab_shipped);
		Activity batch = openRow(a);
		// Tapping the order number line of the shipped order opens its delivery track.
		Ui.tapText(batch, "订单号：O20261202002");
		Activity track = Ui.next(batch);
		// Each track row pairs a time with its message, and the rows are shown in time order.
		assertTrue(Ui.text(track).contains("处理时间\n处理信息\n2026-12-02 11:05:00\n您的订单待入库；\n2026-12-02 15:00:00\n您的订单已打包完成；\n"
				+ "2026-12-03 09:00:00\n配送员已经从站点出发，请您准备收货；\n"));
	}

	/** Orders whose goods are all commented stay out of the to-comment tab on every page, not only the first. */
	@Test
	public void toCommentTabLeavesCommentedOrdersOutOfLaterPages() throws Exception {
		// Loads the seed data, the same file the backend starts from unless told otherwise.
		JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), "UTF-8"));
		JSONArray orders = db.getJSONArray("orders");
		// Index 3 in orders is the order that is copied.
		JSONObject toComment = db.getJSONArray("orders").getJSONObject(3);
		// Ten copies with item ids O20261210000 to O20261210009 push the total past one page.
		for (int i = 0; i < 10; i++) orders.put(new JSONObject(toComment.toString()).put("itemid", "O2026121000" + i));
		File seed = File.createTempFile("seed", ".json");
		Files.write(seed.toPath(), db.toString().getBytes("UTF-8"));
		// The standin.seed property makes the next reset load this temporary file. The finally
		// block clears it and resets again, so later tests get the usual data.
		System.setProperty("standin.seed", seed.getPath());
		try {
			Ui.resetBackend();
			MyOrderActivity a = myOrders();
			Ui.tap(a, R.id.my_order_tab_waiting_for_comment);
			ExpandableListView list = a.findViewById(R.id.elv_order);
			// The first page holds ten groups.
			assertEquals(10, list.getExpandableListAdapter().getGroupCount());
			OrderFragment tab = (OrderFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
			// Calls the fragment's scroll callbacks as a scroll to the last row followed by idle
			// would, which asks for the next page.
			tab.onScroll(list, 0, list.getCount(), list.getCount());
			tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Ui.settle();
			// Page two adds exactly one group, O20261125001, at index 10.
			assertEquals(11, list.getExpandableListAdapter().getGroupCount());
			assertEquals("O20261125001", ((OrderList) list.getExpandableListAdapter().getGroup(10)).getOrderscode());
		} finally {
			System.clearProperty("standin.seed");
			Ui.resetBackend();
		}
	}

	/** My orders recreated by the system, as on turning the device, lists the shown tab again. */
	@Test
	public void recreatedMyOrdersListsTheTabAgain() {
		// Builds the activity through a controller, unlike myOrders, so that recreate can destroy
		// and rebuild it as a configuration change does.
		ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class, myOrdersIntent()).setup();
		Ui.settle();
		Ui.tap(orders.get(), R.id.my_order_tab_waiting_for_ship);
		// After the rebuild the to-ship tab's orders must be listed again, not just its tab
		// selected.
		orders.recreate();
		Ui.settle();
		assertTrue(Ui.text(orders.get()).contains("¥11.00\n海南香蕉\n店铺：绿源农场\n取消订单\n"));
		Ui.tap(orders.get(), R.id.my_order_tab_waiting_for_comment);
		orders.recreate();
		Ui.settle();
		assertTrue(Ui.text(orders.get()).contains("O20261125001\n2026-11-25 09:30:00\n评价\n"));
	}

	/** Home, my orders; a guest logs in first (jumpto 3) and lands on the orders. */
	private static MyOrderActivity myOrders() {
		// The intent comes from a real login, so the activity starts with the same extras a user
		// would give it.
		return Ui.start(myOrdersIntent());
	}

	/** The intent that logging in from Home's my orders opens, unbuilt. */
	private static Intent myOrdersIntent() {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.ib_my_order);
		LoginActivity login = Ui.next(main);
		Ui.logIn(login, "13800000001", "123456");
		// Returns the intent the login screen started rather than launching it, so each caller
		// chooses how to build the activity.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Taps the first row of the tab's list and returns the batch detail it opens. */
	private static Activity openRow(MyOrderActivity a) {
		ListView list = a.findViewById(R.id.lv_batch);
		// performItemClick with the first child and position 0 fires the list's item listener as a
		// tap would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return Ui.next(a);
	}
}

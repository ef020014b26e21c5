/*
 * Drives the cart tab, quantity dialog, guest cart merge, checkout, group-buy checkout, address
 * choosers and payment end to end under Robolectric, on a tall w400dp-h1600dp screen. Each test
 * resets the backend and sets the UnionPay result to null, reaches its screen through the helpers
 * below, and checks both the UI and the server records, which it queries through Ui.api (cart
 * list, orders by batch, counters). Activity results are not delivered on their own, so several
 * tests feed a finished screen's result back to its caller by hand. The payment tests read the
 * result dialog by its title, because a progress dialog is shown on top of it.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.AddressChooseForDeliveryActivity;
import com.gardarel.ncp.ui.activity.AddressChooseForMallPointActivity;
import com.gardarel.ncp.ui.activity.AddressChooseForPickUpByCustomerActivity;
import com.gardarel.ncp.ui.activity.AddressChooseForPickUpByCustomerForGroupBuyActivity;
import com.gardarel.ncp.ui.activity.AlipayActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MyOrderActivity;
import com.gardarel.ncp.ui.activity.OnlinePaymentActivity;
import com.gardarel.ncp.ui.activity.OrderConfirmActivity;
import com.gardarel.ncp.ui.activity.OrderSubmitSuccessActivity;
import com.gardarel.ncp.ui.activity.SaveOrderForGroupBuyActivity;
import com.gardarel.ncp.ui.activitydialog.ModifyCartGoodsNumDialogActivity;
import com.gardarel.ncp.ui.activitydialog.OrderBatchActivityDialog;
import com.gardarel.ncp.ui.activitydialog.UseMembergradeActivity;
import com.gardarel.ncp.vo.ActivityGoods;
import com.gardarel.ncp.vo.Buyer;
import com.unionpay.UPPayAssistEx;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cart tab, quantities, guest cart merge, checkout, group-buy checkout, address choosers, payment. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from the same seeded carts, orders and balances.
		Ui.resetBackend();
		// With no result set, a UnionPay payment fails; a test sets "success" to make it pass.
		UPPayAssistEx.setTestResult(null);
	}

	// ---- cart tab ----

	@Test
	public void cartIsGroupedByShopAndTicksAndSelectAllReachTheServer() throws Exception {
		MainActivity main = cartOf("13800000002");
		String text = Ui.text(main);
		// Each shop's name comes before its goods, so the expected indexOf order shows the
		// grouping.
		assertTrue(text, text.indexOf("绿源农场") < text.indexOf("有机白菜") && text.indexOf("金谷粮油") < text.indexOf("土鸡蛋"));
		assertTrue(text, text.contains("已选3件商品") && text.contains("商品总价¥32.00"));
		// Ticking the spinach row adds its amount of 2 to the count, from 3 to 5, and the server
		// item's ischeck then reads 0.
		Ui.tap(row(main, "精选菠菜").findViewById(R.id.add_to_order));
		assertTrue(Ui.text(main).contains("已选5件商品"));
		assertEquals(0, item(cart("1002"), "精选菠菜").getInt("ischeck"));
		CheckBox all = main.findViewById(R.id.cb_select_all);
		assertTrue(all.isChecked());
		// Select all starts checked; tapping it unticks every row, and the server's sellcount
		// drops to 0.
		Ui.tap(all);
		assertTrue(Ui.text(main).contains("已选0件商品"));
		assertEquals(0, cart("1002").getInt("sellcount"));
		Ui.tap(main, R.id.btn_go_order);
		// Checkout with nothing selected is refused with a toast.
		assertEquals("您未选中任何商品。", Ui.toast());
	}

	@Test
	public void editModeDeletesOneItemThenClearsTheCart() throws Exception {
		MainActivity main = cartOf("13800000002");
		// Edit mode shows a delete button on each row and hides the totals bar.
		Ui.tap(main, R.id.tb_edit_cart);
		View delete = row(main, "土鸡蛋").findViewById(R.id.btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_total_price).getVisibility());
		Ui.tap(delete);
		Ui.confirm();
		assertEquals("商品已删除", Ui.toast());
		assertFalse(Ui.text(main).contains("土鸡蛋"));
		// One of user 1002's two items is left on the server.
		assertEquals(1, cart("1002").getJSONArray("data").length());
		Ui.tap(main, R.id.clear_cart);
		Ui.confirm();
		assertEquals("购物车已清空", Ui.toast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty_cart).getVisibility());
		assertEquals(0, cart("1002").getJSONArray("data").length());
		// From the empty cart, go_and_see switches to the home tab.
		Ui.tap(main, R.id.go_and_see);
		assertTrue(((CompoundButton) main.findViewById(R.id.main_tab_home)).isChecked());
	}

	// ---- quantity ----

	@Test
	public void quantityDialogChangesTheAmountWithinMinimumAndStock() throws Exception {
		MainActivity main = cartOf("13800000002");
		ModifyCartGoodsNumDialogActivity dialog = quantityOf(main, "精选菠菜");
		EditText num = dialog.findViewById(R.id.et_buy_num);
		// The dialog opens with the row's current amount of 2.
		assertEquals("2", num.getText().toString());
		// Minus takes it to 1, below the minimum of 2, so OK is refused.
		Ui.tap(dialog, R.id.ib_sub);
		Ui.tap(dialog, R.id.btn_ok);
		assertEquals("您输入的数量小于最小起订量: 2,请重新输入。", Ui.toast());
		num.setText("81");
		Ui.tap(dialog, R.id.btn_ok);
		assertEquals("库存不足", Ui.toast());
		// This value does not fit an int and gets its own message, distinct from the stock check.
		num.setText("9999999999");
		Ui.tap(dialog, R.id.btn_ok);
		assertEquals("请正确输入数量。", Ui.toast());
		// 4 plus one tap on plus gives 5, which the server stores and the row's price reflects.
		num.setText("4");
		Ui.tap(dialog, R.id.ib_add);
		Ui.tap(dialog, R.id.btn_ok);
		assertEquals("数量修改成功", Ui.toast());
		assertTrue(dialog.isFinishing());
		assertEquals(5, item(cart("1002"), "精选菠菜").getInt("amount"));
		assertTrue(Ui.text(row(main, "精选菠菜")).contains("¥24.00"));
	}

	// ---- guest cart merge ----

	@Test
	public void guestCheckingOutLogsInAndTheGuestCartJoinsTheAccount() throws Exception {
		// The guest id is set before Home starts, so the cart tab loads guest 90001's cart.
		App.loginid = "90001";
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		Ui.settle();
		Ui.tap(main, R.id.main_tab_car);
		assertTrue(Ui.text(main).contains("有机白菜"));
		Ui.tap(main, R.id.btn_go_order);
		assertEquals("您还未登录，请先登录！", Ui.toast());
		LoginActivity login = Ui.next(main);
		// The login screen is opened with jumpto 2.
		assertEquals(2, login.getIntent().getIntExtra("jumpto", -1));
		Ui.logIn(login, "13800000001", "123456");
		// Pausing and resuming Home makes it reload the cart after login.
		home.pause().resume();
		Ui.settle();
		String text = Ui.text(main);
		assertTrue(text, text.contains("有机白菜") && text.contains("东北大米"));
		// Flag "1" reads the guest cart, which is now empty because its goods joined buyer 1001's
		// cart.
		assertEquals(0, cart("90001", "1").getJSONArray("data").length());
		assertNotNull(item(cart("1001"), "有机白菜"));
	}

	@Test
	public void sellersCannotCheckOut() throws Exception {
		MainActivity main = cartOf("seller1");
		Ui.tap(main, R.id.btn_go_order);
		// A seller account is refused at checkout and nothing is started.
		assertEquals("卖家不能购买商品！", Ui.toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void goodsOverTheirSkuStockAreRedAndBlockCheckout() throws Exception {
		// Guest 90002's cart, merged into user 1002's by logging in, holds bananas above their SKU
		// stock.
		App.loginid = "90002";
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		Ui.settle();
		Ui.tap(main, R.id.main_tab_car);
		Ui.tap(main, R.id.btn_go_order);
		Ui.logIn(Ui.next(main), "13800000002", "123456");
		home.pause().resume();
		Ui.settle();
		TextView name = row(main, "海南香蕉").findViewById(R.id.goods_name);
		// Opaque red marks the goods over stock, and checkout names that colour in its refusal.
		assertEquals(0xFFFF0000, name.getCurrentTextColor());
		Ui.tap(main, R.id.btn_go_order);
		assertEquals("红色商品名称库存不足", Ui.toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- checkout ----

	@Test
	public void checkoutWithStarCoinsAndOnlinePaymentMakesAnUnpaidBatch() throws Exception {
		OrderConfirmActivity confirm = confirmOf("13800000001");
		String text = Ui.text(confirm);
		// Buyer 1001's default address is home delivery, so the page shows the 10 yuan delivery
		// line.
		assertTrue(text, text.contains("送货上门(加10元)") && text.contains("张三") && text.contains("广东省深圳市南山区南头街道科技园1号"));
		assertTrue(text, text.contains("东北大米") && text.contains("¥10.00") && text.contains("¥3.45") && text.contains("应付金额¥65.55"));
		UseMembergradeActivity stars = Ui.next(tapIn(confirm, R.id.useb));
		assertTrue(Ui.text(stars).contains("可用星币:50"));
		((EditText) stars.findViewById(R.id.et_buy_num)).setText("30");
		Ui.tap(stars, R.id.btn_ok);
		// Feeds the dialog's result back to the confirmation page by hand, with result code 3.
		shadowOf(confirm).receiveResult(stars.getIntent(), 3, shadowOf(stars).getResultIntent());
		Ui.settle();
		// 30 coins took 0.30 off: from 65.55 to 65.25.
		assertTrue(Ui.text(confirm).contains("应付金额¥65.25"));
		Ui.tap(confirm, R.id.rb_online_payment);
		Ui.tap(confirm, R.id.btn_submit_order);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
		// The online payment page receives the batch id and the amount due as strings.
		assertEquals("65.25", pay.getStringExtra("batchmoney"));
		JSONArray orders = batch(pay.getStringExtra("batchid"), "1001");
		assertEquals(1, orders.length());
		assertEquals(0, orders.getJSONObject(0).getInt("status"));
		// The batch's "others" field is checked as one whole string.
		assertEquals("6900|5900|1000|30|345", batchReply(pay.getStringExtra("batchid"), "1001").getString("others"));
		// Submitting empties the cart, and the coin balance drops from 50 to 20.00.
		assertEquals(0, cart("1001").getJSONArray("data").length());
		assertEquals("20.00", Ui.api("user_countinfo", "userid", "1001").getJSONObject("data").getString("sccount"));
	}

	@Test
	public void confirmationRefusesMissingPayTypeAndStarCoinsAboveTheBalance() throws Exception {
		OrderConfirmActivity confirm = confirmOf("13800000001");
		// Submitting before a pay type is chosen is the first thing refused.
		Ui.tap(confirm, R.id.btn_submit_order);
		assertEquals("请选择支付方式", Ui.toast());
		UseMembergradeActivity stars = Ui.next(tapIn(confirm, R.id.useb));
		EditText num = stars.findViewById(R.id.et_buy_num);
		// 51 is one more than the 50 available; 0 is refused separately, and the dialog stays
		// open.
		num.setText("51");
		Ui.tap(stars, R.id.btn_ok);
		assertEquals("没有这么多星币，请重新输入", Ui.toast());
		num.setText("0");
		Ui.tap(stars, R.id.btn_ok);
		assertEquals("星币使用数量必须大于0", Ui.toast());
		assertFalse(stars.isFinishing());
	}

	@Test
	public void confirmationWithoutAnAddressCannotBeSubmitted() throws Exception {
		OrderConfirmActivity confirm = confirmOf("13800000002");
		// User 1002 has no address, so the no-delivery row shows and submit is refused even with a
		// pay type chosen.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.rl_no_delivery).getVisibility());
		Ui.tap(confirm, R.id.rb_online_payment);
		Ui.tap(confirm, R.id.btn_submit_order);
		assertEquals("请选择配送方式", Ui.toast());
		// Tapping the address row opens the address list; the class name is compared as a string.
		Ui.tap(confirm, R.id.ll_address);
		assertEquals("com.gardarel.ncp.ui.activity.BuyerInfoListActivity",
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopUserPaysCashOnDeliveryToTheShopAddress() throws Exception {
		OrderConfirmActivity confirm = confirmOf("13800000003");
		String text = Ui.text(confirm);
		// User 1003 gets the mall-point mode at the shop's address, with cash on delivery already
		// ticked.
		assertTrue(text, text.contains("送到商城网点") && text.contains("深圳市 南山区 海德三道9号"));
		assertTrue(((CompoundButton) confirm.findViewById(R.id.rb_cash_on_delivery)).isChecked());
		Ui.tap(confirm, R.id.btn_submit_order);
		// Cash on delivery skips payment and goes straight to the success page; the order is then
		// listed under status "2".
		OrderSubmitSuccessActivity done = Ui.next(confirm);
		JSONObject order = Ui.api("userorders", "buy_userid", "1003", "status", "2").getJSONArray("data").getJSONObject(0);
		assertEquals("土鸡蛋", order.getString("title"));
		// The batch query by seq_num gives the stored city 440305 and send_type "99".
		JSONObject stored = batch(order.getString("seq_num"), "1003").getJSONObject(0);
		assertEquals("440305", stored.getString("cityid"));
		assertEquals("99", stored.getString("send_type"));
		Ui.tap(done, R.id.see_order);
		Intent orders = shadowOf(done).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
		// See order opens the order list on tab 1, and App.refreshCart is set.
		assertEquals(1, orders.getIntExtra("tab", -1));
		assertTrue(App.refreshCart);
	}

	// ---- group-buy checkout ----

	@Test
	public void groupBuyOrderWithAPickupPoint() throws Exception {
		SaveOrderForGroupBuyActivity order = groupBuyOrder();
		String text = Ui.text(order);
		// 2 at 3.90 makes ¥7.80; the amount payable is ¥7.41.
		assertTrue(text, text.contains("菠菜团购") && text.contains("×2") && text.contains("¥7.80") && text.contains("应付金额¥7.41"));
		Ui.tap(order, R.id.btn_submit_order);
		assertEquals("请选择配送方式", Ui.toast());
		((Spinner) order.findViewById(R.id.spinner_address_choose)).setSelection(1);
		Ui.settle();
		AddressChooseForPickUpByCustomerForGroupBuyActivity chooser = Ui.next(order);
		assertEquals(1, chooser.getIntent().getIntExtra("activityid", 0));
		Ui.tap(chooser, R.id.btn_complete);
		assertEquals("收货人不能为空", Ui.toast());
		((EditText) chooser.findViewById(R.id.et_consignee)).setText("张三");
		Ui.tap(chooser, R.id.btn_complete);
		// Ui.returnTo hands the chooser's result back, so the order page shows the pickup point's
		// address.
		Ui.returnTo(order, chooser);
		assertTrue(Ui.text(order).contains("南山区南头街道南头街88号"));
		Ui.tap(order, R.id.btn_submit_order);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("7.41", pay.getStringExtra("batchmoney"));
		JSONObject stored = batch(pay.getStringExtra("batchid"), "1001").getJSONObject(0);
		// The stored order keeps the deal id, pickup station 1 and send_type "0".
		assertEquals(1, stored.getInt("groupbuy_id"));
		assertEquals("1", stored.getString("stationid"));
		assertEquals("0", stored.getString("send_type"));
	}

	// ---- address choosers with no live caller ----

	@Test
	public void pickupAndMallPointChoosersReturnTheChosenPoint() throws Exception {
		Ui.home();
		// With the first area, the street has no pickup point, so a toast says so.
		AddressChooseForPickUpByCustomerActivity pickup = chooser(AddressChooseForPickUpByCustomerActivity.class);
		assertEquals("该街道暂时没有自提点", Ui.toast());
		((Spinner) pickup.findViewById(R.id.spinner_area)).setSelection(2);
		Ui.settle();
		((EditText) pickup.findViewById(R.id.et_consignee)).setText("张三");
		((EditText) pickup.findViewById(R.id.et_mobile)).setText("13800000001");
		Ui.tap(pickup, R.id.btn_complete);
		Buyer buyer = buyerOf(pickup, 1);
		assertEquals("南山区南头街道南头街88号", buyer.getBuyerAddress());
		assertEquals("1", buyer.getStationid());
		assertEquals("440305", buyer.getCityid());
		AddressChooseForMallPointActivity mall = chooser(AddressChooseForMallPointActivity.class);
		((EditText) mall.findViewById(R.id.et_consignee)).setText("张三");
		((EditText) mall.findViewById(R.id.et_mobile)).setText("13800000001");
		Ui.tap(mall, R.id.btn_complete);
		// The mall chooser also needs a detail address, then finishes with result code 4 and
		// station 4.
		assertEquals("详细地址不能为空", Ui.toast());
		((EditText) mall.findViewById(R.id.et_detail_address_no_space)).setText("华富路1号");
		Ui.tap(mall, R.id.btn_complete);
		buyer = buyerOf(mall, 4);
		assertEquals("深圳福田区华富街道华富社区", buyer.getAreaName());
		assertEquals("4", buyer.getStationid());
	}

	@Test
	public void deliveryChooserAddressReachesTheGroupBuyOrder() throws Exception {
		SaveOrderForGroupBuyActivity order = groupBuyOrder();
		((Spinner) order.findViewById(R.id.spinner_address_choose)).setSelection(1);
		Ui.settle();
		AddressChooseForPickUpByCustomerForGroupBuyActivity pickup = Ui.next(order);
		((EditText) pickup.findViewById(R.id.et_consignee)).setText("张三");
		Ui.tap(pickup, R.id.btn_complete);
		// The pickup result is handed back first, with code 1, before the delivery chooser is
		// used.
		shadowOf(order).receiveResult(pickup.getIntent(), 1, shadowOf(pickup).getResultIntent());
		AddressChooseForDeliveryActivity delivery = chooser(AddressChooseForDeliveryActivity.class);
		((EditText) delivery.findViewById(R.id.et_consignee)).setText("李四");
		((EditText) delivery.findViewById(R.id.et_detail_address)).setText("福华路2号");
		Ui.tap(delivery, R.id.btn_save_delivery_address);
		// Delivery needs a mobile or a phone; a landline alone is enough.
		assertEquals("手机和电话至少填写一个", Ui.toast());
		((EditText) delivery.findViewById(R.id.et_phone)).setText("0755-1234567");
		Ui.tap(delivery, R.id.btn_save_delivery_address);
		// Delivers the delivery result as request code 0 and result code 2; the order then shows
		// the Futian address and stores city 440304 with consignee 李四.
		shadowOf(order).callOnActivityResult(0, 2, shadowOf(delivery).getResultIntent());
		Ui.settle();
		assertTrue(Ui.text(order).contains("深圳福田区福田街道福华路2号"));
		Ui.tap(order, R.id.btn_submit_order);
		JSONObject stored = batch(shadowOf(order).getNextStartedActivity().getStringExtra("batchid"), "1001").getJSONObject(0);
		assertEquals("440304", stored.getString("cityid"));
		assertEquals("李四", stored.getString("buyer_name"));
	}

	// ---- payment ----

	@Test
	public void unionPayAfterCheckoutFailsUnlessPaidThenMarksTheBatchPaid() throws Exception {
		OnlinePaymentActivity pay = onlinePayment();
		String batchid = pay.getIntent().getStringExtra("batchid");
		assertTrue(Ui.text(pay).contains("金谷粮油"));
		// Picks the UnionPay row's checkbox; with no result set, paying fails and the batch stays
		// at status 0.
		Ui.tap(choice(pay, "银联支付"));
		Ui.tap(pay, R.id.btn_pay);
		assertEquals("支付失败！", message());
		assertEquals(0, batch(batchid, "1001").getJSONObject(0).getInt("status"));
		UPPayAssistEx.setTestResult("success");
		Ui.tap(pay, R.id.btn_pay);
		assertEquals("支付成功！", message());
		// After a successful payment the batch is at status 2 and no longer among the unpaid
		// orders.
		assertEquals(2, batch(batchid, "1001").getJSONObject(0).getInt("status"));
		assertFalse(Ui.api("userorders", "buy_userid", "1001", "status", "0").toString().contains(batchid));
		// The negative button closes the page with result code 7.
		Ui.tap(result().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(7, shadowOf(pay).getResultCode());
	}

	@Test
	public void alipayOpensTheCashierPageAndTheBatchStaysUnpaid() throws Exception {
		OnlinePaymentActivity pay = onlinePayment();
		String batchid = pay.getIntent().getStringExtra("batchid");
		// Without choosing a method, paying opens AlipayActivity. Its web view loads sendalipay
		// with the batch id, user 1001, type 1 and a key, and the batch stays unpaid.
		Ui.tap(pay, R.id.btn_pay);
		AlipayActivity alipay = Ui.next(pay);
		String url = shadowOf((WebView) alipay.findViewById(R.id.alipay)).getLastLoadedUrl();
		assertTrue(url, url.contains("/ncpretapp/sendalipay?batchid=" + batchid + "&userid=1001&type=1&key="));
		assertEquals(0, batch(batchid, "1001").getJSONObject(0).getInt("status"));
	}

	@Test
	public void unpaidBatchFromTheOrderListIsPaidWithUnionPay() throws Exception {
		Ui.logInOnHome(Ui.home(), "13800000001", "123456");
		Bundle extras = new Bundle();
		// The seeded unpaid batch of buyer 1001, for ¥7.00, shown with an O before its id.
		extras.putSerializable("batchid", "20261201001");
		OrderBatchActivityDialog dialog = Ui.start(new Intent(App.getInstance(), OrderBatchActivityDialog.class).putExtras(extras));
		String text = Ui.text(dialog);
		assertTrue(text, text.contains("O20261201001") && text.contains("需支付金额：¥7.00"));
		Ui.tap(dialog, R.id.pay);
		assertEquals("支付失败！", message());
		assertEquals(0, batch("20261201001", "1001").getJSONObject(0).getInt("status"));
		UPPayAssistEx.setTestResult("success");
		Ui.tap(dialog, R.id.pay);
		assertEquals("支付成功！", message());
		assertEquals(2, batch("20261201001", "1001").getJSONObject(0).getInt("status"));
		Ui.tap(result().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(7, shadowOf(dialog).getResultCode());
	}

	// ---- how a user gets there ----

	/** Home, log in (unless user is null), then the cart tab. */
	private static MainActivity cartOf(String user) {
		MainActivity main = Ui.home();
		// A null user skips login, leaving a guest cart.
		if (user != null) Ui.logInOnHome(main, user, "123456");
		Ui.tap(main, R.id.main_tab_car);
		return main;
	}

	/** The cart of the user, checked out to the confirmation page. */
	private static OrderConfirmActivity confirmOf(String user) {
		MainActivity main = cartOf(user);
		// The confirmation page is the activity that checkout starts next.
		Ui.tap(main, R.id.btn_go_order);
		return Ui.next(main);
	}

	private static OnlinePaymentActivity onlinePayment() {
		// Buyer 1001's cart, submitted with online payment, ends on OnlinePaymentActivity.
		OrderConfirmActivity confirm = confirmOf("13800000001");
		Ui.tap(confirm, R.id.rb_online_payment);
		Ui.tap(confirm, R.id.btn_submit_order);
		return Ui.next(confirm);
	}

	/** The group-buy page as GroupBuyDetailActivity opens it for 2 of deal 1, logged in as buyer 1001. */
	private static SaveOrderForGroupBuyActivity groupBuyOrder() {
		// The deal has 2 bought at 3.90 against a market price of 5.50, and a maximum of 3.
		Ui.logInOnHome(Ui.home(), "13800000001", "123456");
		ActivityGoods ag = new ActivityGoods();
		ag.setActivityid(1);
		ag.setActgoodsid(11);
		ag.setGoodsid(102);
		ag.setSkuid(0);
		ag.setShopid("2001");
		ag.setShopname("绿源农场");
		ag.setTitle("菠菜团购");
		ag.setThumb("uploads/goods/102.png");
		ag.setActprice(3.9);
		ag.setMarketprice(5.5);
		ag.setLimitamount(50);
		ag.setMaxamount(3);
		ag.setPrivatecompany("0");
		ag.setAmount(2);
		Bundle extras = new Bundle();
		// (5.5 - 3.9) × 2 gives a saving of about 3.20 on the two items.
		extras.putDouble("economizemoney", (5.5 - 3.9) * 2);
		extras.putSerializable("activitygoods", ag);
		return Ui.start(new Intent(App.getInstance(), SaveOrderForGroupBuyActivity.class).putExtras(extras));
	}

	/** A chooser started as its callers start it: with a (blank) buyer. */
	private static <T extends Activity> T chooser(Class<T> type) {
		Bundle extras = new Bundle();
		// Callers always pass a buyer, here an empty one, so the chooser starts blank.
		extras.putSerializable("buyer", new Buyer());
		return Ui.start(new Intent(App.getInstance(), type).putExtras(extras));
	}

	private static Buyer buyerOf(Activity chooser, int resultCode) {
		// Checks the result code and that the chooser finished before reading the Buyer it
		// returned.
		assertEquals(resultCode, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());
		return (Buyer) shadowOf(chooser).getResultIntent().getSerializableExtra("buyer");
	}

	/** The cart row (in the cart tab or on the confirmation page) that shows the goods name. */
	private static View row(Activity a, String name) {
		// Only rows currently laid out as list children are searched; a missing row fails with the
		// whole screen text.
		ExpandableListView list = a.findViewById(R.id.elv_cart);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.goods_name);
			if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name + " in " + Ui.text(a));
	}

	/** The first view with that id in the activity's lists (a button of a totals row). */
	private static Activity tapIn(Activity a, int id) {
		// Depth-first from the decor view, so the first visible match in layout order is tapped.
		// Returning the activity lets Ui.next chain on it.
		View v = find(a.getWindow().getDecorView(), id);
		assertNotNull(v);
		Ui.tap(v);
		return a;
	}

	private static View find(View v, int id) {
		// A hidden view with the id is skipped, but its children are still searched.
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static ModifyCartGoodsNumDialogActivity quantityOf(MainActivity main, String name) {
		View box = row(main, name).findViewById(R.id.et_buy_num_cart);
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_UP on the amount box is the touch that opens the dialog.
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		return Ui.next(main);
	}

	/** The pay-method checkbox of the row with that name on the online payment page. */
	private static View choice(OnlinePaymentActivity pay, String name) {
		ViewGroup rows = pay.findViewById(R.id.ll_paytype);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The first row whose text contains the name gives up its first checkbox, searched
			// depth-first.
			if (Ui.text(rows.getChildAt(i)).contains(name)) return checkBoxIn(rows.getChildAt(i));
		}
		throw new AssertionError(name);
	}

	private static View checkBoxIn(View v) {
		if (v instanceof CheckBox) return v;
		// The loop condition also tests for ViewGroup, so a leaf that is not a checkbox yields
		// null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = checkBoxIn(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	/** The payment result dialog, shown under the progress dialog of the status update. */
	private static AlertDialog result() {
		// Searches newest first, so after a failed and then a successful payment the latest result
		// dialog is the one returned.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog) {
				AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(i);
				if ("支付结果通知".equals(String.valueOf(shadowOf(d).getTitle()))) return d;
			}
		}
		throw new AssertionError("no payment result");
	}

	private static String message() {
		return shadowOf(result()).getMessage().toString();
	}

	// ---- what the stand-in holds, asked through its interfaces ----

	private static JSONObject cart(String user) throws Exception {
		// Flag "0" reads a user's own cart; guest carts use "1".
		return cart(user, "0");
	}

	private static JSONObject cart(String user, String flag) throws Exception {
		// The area id 440300 is passed as the site area for every cart query.
		return Ui.api("shoppingcartlist", "userid", user, "flag", flag, "site_area_id", "440300");
	}

	private static JSONObject item(JSONObject cart, String name) throws Exception {
		JSONArray groups = cart.getJSONArray("data");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray list = groups.getJSONObject(i).getJSONArray("list");
			// Searches every shop group's list by sell_name and returns null if none matches.
			for (int j = 0; j < list.length(); j++) if (list.getJSONObject(j).getString("sell_name").equals(name)) return list.getJSONObject(j);
		}
		return null;
	}

	private static JSONObject batchReply(String batchid, String user) throws Exception {
		// The raw reply is kept so tests can read fields beside "data", such as "others".
		return Ui.api("userorderbyseq", "batchid", batchid, "userid", user);
	}

	private static JSONArray batch(String batchid, String user) throws Exception {
		return batchReply(batchid, user).getJSONArray("data");
	}
}

/*
 * Exercises the seller-side screens: the seller centre, order lists by state, goods management and
 * editing, quick release from templates, and replies to goods and store comments, plus a buyer's
 * view of replies. Most tests log a seller in from Home through sellerCentre, then use Ui.next to
 * get each activity the previous one started. The helpers type, checkBoxOf, editFirstRow and
 * releaseStepTwo repeat the steps several tests share. Before each test, setUp resets the backend
 * and marks external storage mounted. serverDown sends HTTP through a closed port, and the one
 * test that uses it undoes it in finally.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.CommentAndShowActivity;
import com.gardarel.ncp.ui.activity.CommentManagementActivity;
import com.gardarel.ncp.ui.activity.GoodsManagementActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.ModifyGoodActivity;
import com.gardarel.ncp.ui.activity.ReleaseGoodsQuicklyActivity;
import com.gardarel.ncp.ui.activity.SellerCenterActivity;
import com.gardarel.ncp.ui.activity.SellerOrderManageActivity;
import com.gardarel.ncp.ui.activity.StoreCommentManagementActivity;
import com.gardarel.ncp.ui.activitydialog.CommentReplyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The seller's jobs: seller centre, orders, goods, quick release, goods and store comments. */
@RunWith(AppTestRunner.class)
public class SellerJobsTest {

	@Before
	public void setUp() throws Exception {
		// Resets the backend so uploads, edits, releases and replies from earlier tests are gone.
		Ui.resetBackend();
		// The device has a memory card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void sellerCentreShowsShopAndCountsChangesLogoAndLogsOut() throws Exception {
		SellerCenterActivity centre = sellerCentre("seller1");
		String shown = Ui.text(centre);
		assertTrue(shown, shown.contains("绿源农场"));
		// The counts read 1 to pay, 1 to ship and 0 to receive for seller1's shop.
		assertTrue(shown, shown.contains("待付款\n1\n待发货\n1\n待收货\n0"));
		// The shop rating is exactly 3 stars.
		assertEquals(3f, ((RatingBar) centre.findViewById(R.id.seller_rb)).getRating(), 0f);

		Ui.takePhoto(centre, R.id.take_photo);
		Ui.waitUntil("the logo upload", () -> "头像上传成功！".equals(Ui.toast()));
		// The uploaded logo path is kept in shared preferences under thumb.
		String logo = App.dataSharedPreferences.getString("thumb", "");
		assertTrue(logo, logo.startsWith("uploads/m/"));

		// Logged out and in again, the seller gets the new logo from the stand-in.
		Ui.tap(centre, R.id.btn_logout);
		// Logging out finishes the centre and clears the stored userid.
		assertTrue(centre.isFinishing());
		assertEquals("", App.dataSharedPreferences.getString("userid", ""));
		LoginActivity login = Ui.next(centre);
		// thumb is blanked before logging back in, so a match afterwards can only come from the
		// login response.
		App.dataSharedPreferences.edit().putString("thumb", "").commit();
		Ui.logIn(login, "seller1", "123456");
		assertEquals(logo, App.dataSharedPreferences.getString("thumb", ""));
	}

	@Test
	public void sellerSeesOrdersByState() {
		SellerCenterActivity centre = sellerCentre("seller1");
		Ui.tap(centre, R.id.btn_waiting_for_payment);
		SellerOrderManageActivity orders = Ui.next(centre);
		// The to-pay button opens the order list with that state's radio button already checked.
		assertTrue(((RadioButton) orders.findViewById(R.id.rb_waiting_for_the_payment)).isChecked());
		String shown = Ui.text(orders);
		// The row total is the unit price times the quantity: 3.50 × 2 = 7.00.
		assertTrue(shown, shown.contains("O20261201001\n2026-12-01 10:00:00\n有机白菜\n¥3.50\n数量:2\n合计:¥7.00"));

		Ui.tap(orders, R.id.rb_complete);
		shown = Ui.text(orders);
		// The completed tab shows O20261120001 and no longer the unpaid order.
		assertTrue(shown, shown.contains("O20261120001") && !shown.contains("O20261201001"));

		Ui.tap(orders, R.id.rb_shipped);
		// A state with no orders gives both a toast and the empty view.
		assertEquals("没有订单信息", Ui.toast());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void sellerSearchesOwnGoodsAndEditsOne() throws Exception {
		SellerCenterActivity centre = sellerCentre("seller2");
		Ui.tap(centre, R.id.btn_goods_management);
		GoodsManagementActivity list = Ui.next(centre);
		String shown = Ui.text(list);
		// seller2's list holds its own goods but not seller1's 有机白菜.
		assertTrue(shown, shown.contains("大白菜\n¥2.80\n100斤") && shown.contains("土鸡蛋") && !shown.contains("有机白菜"));
		((EditText) list.findViewById(R.id.et_search)).setText("大米");
		Ui.tap(list, R.id.btn_search);
		shown = Ui.text(list);
		// Searching "大米" narrows the list to 东北大米 and drops goods that do not match.
		assertTrue(shown, shown.contains("东北大米\n¥59.00\n40袋") && !shown.contains("土鸡蛋"));

		ModifyGoodActivity edit = editFirstRow(list);
		// The edit screen opens with the goods' saved unit and shop category already set.
		assertEquals("袋", ((Spinner) edit.findViewById(R.id.spinner_unit)).getSelectedItem());
		assertTrue(checkBoxOf(edit, "米").isChecked());
		type(edit, R.id.et_price, "62.5");
		type(edit, R.id.et_amount, "30");
		type(edit, R.id.et_net_weight, "10");
		((Spinner) edit.findViewById(R.id.spinner_unit)).setSelection(3);
		Ui.tap(checkBoxOf(edit, "油"));
		// Filling the second photo slot gives its own toast, "第2张上传成功！".
		Ui.takePhoto(edit, R.id.iv_edit_photo2);
		Ui.tap(edit, R.id.btn_save);
		Ui.waitUntil("the save", () -> "修改成功".equals(Ui.toast()));
		// showedToast checks every toast shown, not only the latest. The photo toast comes before
		// the save toast.
		assertTrue(ShadowToast.showedToast("第2张上传成功！"));
		assertTrue(edit.isFinishing());

		// Back on the list, which reloads: the stand-in holds the edit.
		Ui.returnTo(list, edit);
		shown = Ui.text(list);
		// The list shows the new price with two decimals and the stock with the new unit: 62.5
		// becomes ¥62.50 and 30箱.
		assertTrue(shown, shown.contains("东北大米\n¥62.50\n30箱"));
		edit = editFirstRow(list);
		assertEquals("箱", ((Spinner) edit.findViewById(R.id.spinner_unit)).getSelectedItem());
		assertTrue(checkBoxOf(edit, "油").isChecked());
	}

	@Test
	public void sellerReleasesGoodsFromATemplate() throws Exception {
		SellerCenterActivity centre = sellerCentre("seller1");
		Ui.tap(centre, R.id.btn_release_goods_quickly);
		ReleaseGoodsQuicklyActivity release = Ui.next(centre);
		// Next step with the default category choice opens the template form.
		Ui.tap(release, R.id.btn_next_step);
		String shown = Ui.text(release);
		// The category path is joined with tabs. The first template fills price 3.0 and stock 100.
		assertTrue(shown, shown.contains("蔬菜\t>\t叶菜类\t>\t白菜\n商品模板\n标准大白菜\n供货价\n3.0\n元/\n斤\n库存\n100"));
		assertTrue(shown, shown.contains("店铺分类\n新鲜蔬菜\n叶菜\n应季水果"));

		((Spinner) release.findViewById(R.id.spinner_goods_title)).setSelection(1);
		// Lets the spinner's selection callback fill price and stock from the second template
		// before they are read.
		Ui.settle();
		assertEquals("5.0", Ui.text(release, R.id.et_price));
		assertEquals("50", Ui.text(release, R.id.et_amount));
		type(release, R.id.et_net_weight, "0.5");
		Ui.tap(checkBoxOf(release, "叶菜"));
		Ui.takePhoto(release, R.id.iv_edit_photo1);
		Ui.tap(release, R.id.btn_release);
		Ui.waitUntil("the release", () -> "发布成功".equals(Ui.toast()));
		// After a release the screen goes back to the template tab.
		assertTrue(((RadioButton) release.findViewById(R.id.tab_choose_goods_template)).isChecked());

		// The new goods lead the seller's list, in the shop category ticked.
		Ui.tap(centre, R.id.btn_goods_management);
		GoodsManagementActivity list = Ui.next(centre);
		ListView rows = list.findViewById(R.id.seller_center_lv_goods_management);
		// The new goods are the first row, with the template's price 5.00 and stock 50.
		assertEquals("有机小白菜\n¥5.00\n50斤\n", Ui.text(rows.getChildAt(0)));
		// Opening the new goods for editing shows the shop category ticked at release.
		assertTrue(checkBoxOf(editFirstRow(list), "叶菜").isChecked());
	}

	@Test
	public void sellerWithoutShopCategoriesReleases() {
		ReleaseGoodsQuicklyActivity release = releaseStepTwo("seller3");
		// seller3 has no shop categories, so that section is hidden and release goes through
		// without one.
		assertEquals(View.GONE, release.findViewById(R.id.rl_shopcate).getVisibility());
		type(release, R.id.et_net_weight, "1");
		Ui.tap(release, R.id.btn_release);
		Ui.waitUntil("the release", () -> "发布成功".equals(Ui.toast()));
	}

	@Test
	public void sellerRepliesToAGoodsComment() {
		SellerCenterActivity centre = sellerCentre("seller1");
		Ui.tap(centre, R.id.btn_comment_management);
		CommentManagementActivity comments = Ui.next(centre);
		String shown = Ui.text(comments);
		// Seller-side rows carry a reply button and the buyer's masked name.
		assertTrue(shown, shown.contains("有机白菜\n回复\n评价：很新鲜，下次还买\n1***1\n2026-11-22"));

		Ui.tap(((ListView) comments.findViewById(R.id.seller_center_lv_comments)).getChildAt(0).findViewById(R.id.btn_reply));
		CommentReplyActivity reply = Ui.next(comments);
		// A reply of only spaces is refused as empty.
		type(reply, R.id.et_comment, "   ");
		Ui.tap(reply, R.id.btn_reply);
		assertEquals("回复内容不能为空。", Ui.toast());
		type(reply, R.id.et_comment, "谢谢支持");
		Ui.tap(reply, R.id.btn_reply);
		assertEquals("回复成功", Ui.toast());
		// A successful reply closes the reply screen.
		assertTrue(reply.isFinishing());

		Ui.returnTo(comments, reply);
		// The one unreplied comment is now answered, so the unreplied tab is empty.
		assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_view).getVisibility());
		Ui.tap(comments, R.id.tab_replyed);
		shown = Ui.text(comments);
		// The reply time is today's date, so the expected text is built from the current date.
		assertTrue(shown, shown.contains("店主回复：谢谢支持\n回复时间：" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
	}

	@Test
	public void buyerReadsOwnCommentsWithTheSellersReply() throws Exception {
		// Adds a seller reply to comment 1 through the API, as userid 2001, before the buyer
		// looks.
		Ui.api("shop_replaycomment", "comment_id", "1", "userid", "2001", "comment", "欢迎再来");
		Ui.logInOnHome(Ui.home(), "13800000001", "123456");
		// Started with no extras. Logged in as a buyer, the screen hides the replied/unreplied
		// tabs.
		CommentManagementActivity comments = Ui.start(new Intent(App.getInstance(), CommentManagementActivity.class));
		assertEquals(View.GONE, comments.findViewById(R.id.rg_flag).getVisibility());
		String shown = Ui.text(comments);
		assertTrue(shown, shown.contains("有机白菜\n评价：很新鲜，下次还买\n1***1\n2026-11-22\n店主回复：欢迎再来"));
	}

	@Test
	public void commentAndShowStartedWithoutCallerListsTheSellersComments() {
		// Called only to log seller1 in; the centre itself is not used.
		sellerCentre("seller1");
		CommentAndShowActivity comments = Ui.start(new Intent(App.getInstance(), CommentAndShowActivity.class));
		assertTrue(Ui.text(comments).contains("有机白菜\n回复\n评价：很新鲜，下次还买"));
		Ui.tap(comments, R.id.tab_replyed);
		assertEquals(View.VISIBLE, comments.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void storeOwnerRepliesToAStoreComment() {
		Ui.logInOnHome(Ui.home(), "13800000002", "123456");
		// MicrolifeShopActivity's "evaluate info" button starts it with no extras.
		StoreCommentManagementActivity store = Ui.start(new Intent(App.getInstance(), StoreCommentManagementActivity.class));
		String shown = Ui.text(store);
		// The unreplied tab shows 送货有点慢 and leaves out the comment 店主很热情.
		assertTrue(shown, shown.contains("1***1\n回复\n评价：送货有点慢\n2026-12-08 09:30:00") && !shown.contains("店主很热情"));

		Ui.tap(((ListView) store.findViewById(R.id.store_lv_comments)).getChildAt(0).findViewById(R.id.btn_reply));
		CommentReplyActivity reply = Ui.next(store);
		type(reply, R.id.et_comment, "马上改进");
		Ui.tap(reply, R.id.btn_reply);
		assertEquals("回复成功", Ui.toast());
		Ui.returnTo(store, reply);
		// The only unreplied store comment is now answered, so that tab is empty.
		assertEquals(View.VISIBLE, store.findViewById(R.id.empty_view).getVisibility());
		Ui.tap(store, R.id.tab_replyed);
		shown = Ui.text(store);
		// The replied tab shows the new reply together with the existing reply "谢谢光临".
		assertTrue(shown, shown.contains("评价：送货有点慢\n2026-12-08 09:30:00\n店主回复：马上改进") && shown.contains("店主回复：谢谢光临"));
	}

	@Test
	public void goodsEditRefusesBadPriceStockAndWeight() {
		SellerCenterActivity centre = sellerCentre("seller1");
		Ui.tap(centre, R.id.btn_goods_management);
		// Edits the first goods of seller1's list.
		ModifyGoodActivity edit = editFirstRow(Ui.next(centre));
		String[][] cases = { // price, stock, net weight, toast
				{ "abc", "10", "1", "请正确填写价格(9位数以内)" }, { "1.234", "10", "1", "价格保留两位小数" },
				{ "1", "abc", "1", "请正确填写库存数量为正整数(9位数以内)" }, { "1", "0", "1", "请正确填写库存数量为正整数(9位数以内)" },
				{ "1", "1.5", "1", "库存数量不能为小数" }, { "1", "10", "abc", "请正确填写净含量数量(7位数以内)" },
				{ "1", "10", "1.25", "净含量数量最多保留一位小数" }, { ".", "10", "1", "请正确填写价格(9位数以内)" },
				{ "1", ".", "1", "请正确填写库存数量为正整数(9位数以内)" }, { "1", "10", ".", "请正确填写净含量数量(7位数以内)" } };
		// Each case fills the three fields, taps save and expects one toast. The assert message
		// names the inputs of the case that failed.
		for (String[] c : cases) {
			type(edit, R.id.et_price, c[0]);
			type(edit, R.id.et_amount, c[1]);
			type(edit, R.id.et_net_weight, c[2]);
			Ui.tap(edit, R.id.btn_save);
			// type sends Latin keys one by one, so a value the field refuses leaves it empty. The
			// "abc" price case checks an empty price.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], Ui.toast());
		}
		// No case was accepted, so the edit screen stays open.
		assertFalse(edit.isFinishing());
		// Letters never reach a number field.
		type(edit, R.id.et_price, "abc");
		// The field's input type drops the letters, leaving it empty.
		assertEquals("", Ui.text(edit, R.id.et_price));
	}

	@Test
	public void releaseRefusesNoTemplateAndBadFields() {
		ReleaseGoodsQuicklyActivity release = releaseStepTwo("seller1");
		// An empty net weight is the first field checked.
		type(release, R.id.et_net_weight, "");
		Ui.tap(release, R.id.btn_release);
		assertEquals("请正确填写净含量数量(7位数以内)", Ui.toast());
		type(release, R.id.et_net_weight, "1");
		// A price of 0 gets the same refusal as a missing price, and so does a lone ".".
		type(release, R.id.et_price, "0");
		Ui.tap(release, R.id.btn_release);
		assertEquals("请正确填写价格(9位数以内)", Ui.toast());
		type(release, R.id.et_price, ".");
		Ui.tap(release, R.id.btn_release);
		assertEquals("请正确填写价格(9位数以内)", Ui.toast());
		type(release, R.id.et_price, "3");
		// A cleared stock is refused with the positive-integer message.
		type(release, R.id.et_amount, "");
		Ui.tap(release, R.id.btn_release);
		assertEquals("请正确填写库存数量为正整数(9位数以内)", Ui.toast());

		// A category without templates (蔬菜 > 叶菜类 > 菠菜) can't be released.
		Ui.tap(release, R.id.btn_return_reselect);
		((Spinner) release.findViewById(R.id.choose_mall_category3rd)).setSelection(1);
		// Lets the third-level category change load before the next step.
		Ui.settle();
		Ui.tap(release, R.id.btn_next_step);
		// This category has no templates, so next step warns and release asks for a template.
		assertEquals("请选择商品规格", Ui.toast());
		Ui.tap(release, R.id.btn_release);
		assertEquals("请选择模板", Ui.toast());
	}

	@Test
	public void withTheServerDownNoUnitTemplateOrCategoryCanBeChosen() {
		SellerCenterActivity centre = sellerCentre("seller1");
		Ui.tap(centre, R.id.btn_goods_management);
		GoodsManagementActivity list = Ui.next(centre);
		// Both screens are opened while the server is still reachable.
		Ui.tap(centre, R.id.btn_release_goods_quickly);
		ReleaseGoodsQuicklyActivity release = Ui.next(centre);
		serverDown(true);
		try {
			// Opened with the server down, the edit screen has no units to offer, so save asks for
			// a unit.
			ModifyGoodActivity edit = editFirstRow(list);
			Ui.tap(edit, R.id.btn_save);
			assertEquals("请选择供货价单位", Ui.toast());

			// The release screen opened earlier cannot load templates, so release asks for one.
			Ui.tap(release, R.id.btn_next_step);
			Ui.tap(release, R.id.btn_release);
			assertEquals("请选择模板", Ui.toast());

			// A new release screen cannot load categories, so next step asks for a third-level
			// category.
			Ui.tap(centre, R.id.btn_release_goods_quickly);
			Ui.tap(Ui.next(centre), R.id.btn_next_step);
			assertEquals("请选择三级分类。", Ui.toast());
		} finally {
			serverDown(false);
		}
	}

	/** Points the device's network at a closed port, or back at the stand-in. */
	private static void serverDown(boolean down) {
		// http.proxyPort sends the app's HTTP through a proxy. Port 1 leaves requests unanswered,
		// and the backend's port restores normal routing.
		System.setProperty("http.proxyPort", down ? "1" : String.valueOf(standin.StandIn.PORT));
	}

	// ---- what the seller does on the way ----

	private static SellerCenterActivity sellerCentre(String user) {
		// Every test account uses the password 123456.
		return Ui.logInFromHome(Ui.home(), user, "123456");
	}

	private static ReleaseGoodsQuicklyActivity releaseStepTwo(String user) {
		// Logs in, opens quick release and moves past category choice to the template form.
		SellerCenterActivity centre = sellerCentre(user);
		Ui.tap(centre, R.id.btn_release_goods_quickly);
		ReleaseGoodsQuicklyActivity release = Ui.next(centre);
		Ui.tap(release, R.id.btn_next_step);
		return release;
	}

	private static ModifyGoodActivity editFirstRow(GoodsManagementActivity list) {
		// The options button of the first goods row opens that goods' edit screen.
		ListView rows = list.findViewById(R.id.seller_center_lv_goods_management);
		Ui.tap(rows.getChildAt(0).findViewById(R.id.options));
		return Ui.next(list);
	}

	/**
	 * Types into a cleared field: Latin text key by key, as the keyboard does, so that a number field
	 * takes only what its input type lets through; other text as the input method commits it.
	 */
	private static void type(Activity screen, int field, String keys) {
		EditText e = screen.findViewById(field);
		// Clears and focuses the field first, so the keys land in it and replace what was there.
		e.setText("");
		e.requestFocus();
		// The virtual keyboard map cannot turn non-ASCII characters into key events, so such text
		// is set directly. ASCII goes through dispatchKeyEvent, so the field's input type can
		// reject characters.
		if (!keys.chars().allMatch(c -> c < 128)) e.setText(keys);
		else for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) e.dispatchKeyEvent(k);
	}

	/** The shop-category check box beside the given name. */
	private static CheckBox checkBoxOf(Activity screen, String name) {
		// Each row is a group whose child 0 is the check box and child 1 the name.
		ViewGroup cats = screen.findViewById(R.id.elv_cat);
		for (int i = 0; i < cats.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) cats.getChildAt(i);
			if (name.equals(((TextView) row.getChildAt(1)).getText().toString())) return (CheckBox) row.getChildAt(0);
		}
		// An unknown name fails the test.
		throw new AssertionError("no shop category " + name);
	}
}

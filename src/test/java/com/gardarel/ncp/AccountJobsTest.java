/*
 * Drives the account screens end to end under Robolectric, against the backend that
 * Ui.resetBackend reseeds before every test. Each test walks the screens as a user would: log in,
 * register, change password, user centre, avatar upload, delivery addresses and favourites. It
 * checks toasts, screen text, shared preferences and the server's own records, which it reads
 * through Ui.api. The helpers at the bottom open the address list, fill forms, pick spinner
 * entries, lay out and swipe list rows, and query addresses, favourites and SMS codes. Tests
 * depend on the seeded buyer 1001, whose login name is BUYER and whose password is 123456.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.BuyerInfoListActivity;
import com.gardarel.ncp.ui.activity.CommentManagementActivity;
import com.gardarel.ncp.ui.activity.FavoriteActivity;
import com.gardarel.ncp.ui.activity.GoodsActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MyOrderActivity;
import com.gardarel.ncp.ui.activity.NewOrEditBuyerInfoActivity;
import com.gardarel.ncp.ui.activity.PasswordChangeActivity;
import com.gardarel.ncp.ui.activity.QuickBuyActivity;
import com.gardarel.ncp.ui.activity.RegisterActivity;
import com.gardarel.ncp.ui.activity.ShopIndexActivity;
import com.gardarel.ncp.ui.activity.UserCenterActivity;
import com.gardarel.ncp.util.IConstant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, change password, user centre, avatar, delivery addresses, favourites. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	private static final String BUYER = "13800000001";

	@Before
	public void setUp() throws Exception {
		// Tests change passwords, addresses and favourites on the server, so every test starts
		// from the same seeded data.
		Ui.resetBackend();
	}

	// ---- log in ----

	@Test
	public void logInFromHomeOpensUserCentreAndRemembersPassword() {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		assertEquals("登录成功", Ui.toast());
		assertTrue(Ui.text(uc).contains("张三\n普通会员"));
		// Login writes the server's user id into the app's shared preferences.
		assertEquals("1001", App.dataSharedPreferences.getString("userid", ""));
		// Logging out reopens the login screen with both fields prefilled, which is the "remembers
		// password" part of this test.
		Ui.tap(uc, R.id.btn_logout);
		LoginActivity login = Ui.next(uc);
		assertEquals(BUYER, Ui.text(login, R.id.et_login_name));
		assertEquals("123456", Ui.text(login, R.id.et_login_password));
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.ib_my_account);
		LoginActivity login = Ui.next(main);
		// A name of only a space is refused as empty, so the name is checked after trimming.
		Ui.logIn(login, " ", "123456");
		assertEquals("用户名不能为空", Ui.toast());
		Ui.logIn(login, BUYER, "");
		assertEquals("密码不能为空", Ui.toast());
		Ui.logIn(login, BUYER, "654321");
		assertEquals("用户名或密码错误", Ui.toast());
		// A wrong password leaves the login screen open and the logined flag false.
		assertFalse(login.isFinishing());
		assertFalse(App.dataSharedPreferences.getBoolean("logined", false));
	}

	// ---- register ----

	@Test
	public void registerAfterLogOutShowsTheNewAccountInUserCentre() throws Exception {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		Ui.tap(uc, R.id.btn_logout);
		LoginActivity login = Ui.next(uc);
		Ui.tap(login, R.id.tv_go_register);
		RegisterActivity reg = Ui.next(login);
		fillRegister(reg, "13912345678", "abc123", "abc123");
		// Requesting a code turns the button into a countdown whose label ends in "秒后重发".
		Ui.tap(reg, R.id.btn_verification_code);
		assertTrue(Ui.text(reg, R.id.btn_verification_code).endsWith("秒后重发"));
		// The code is read back from the backend for the same mobile it was sent to.
		Ui.setText(reg, R.id.et_verification_code, sms("13912345678"));
		Ui.tap(reg, R.id.btn_register);
		assertTrue(ShadowToast.showedToast("注册成功"));
		UserCenterActivity mine = Ui.next(reg);
		assertTrue(Ui.text(mine), Ui.text(mine).contains("13912345678\n普通会员"));
		// The server expects the MD5 of the password; code "0" marks a login it accepted.
		assertEquals("0", Ui.api("user_login", "username", "13912345678", "password", md5("abc123")).getString("code"));
	}

	/** Quick buy asks a guest to log in; registering there, with a 17x mobile, logs in and goes on to quick buy. */
	@Test
	public void registerFromQuickBuyLogsInAndGoesOnToQuickBuy() throws Exception {
		MainActivity main = Ui.home();
		// A guest on quick buy is sent to login first; after registering there, register finishes
		// and hands on to QuickBuyActivity, already logged in.
		Ui.tap(main, R.id.ib_quick_buy);
		LoginActivity login = Ui.next(main);
		Ui.tap(login, R.id.tv_go_register);
		RegisterActivity reg = Ui.next(login);
		fillRegister(reg, "17712345678", "abc123", "abc123");
		Ui.tap(reg, R.id.btn_verification_code);
		Ui.setText(reg, R.id.et_verification_code, sms("17712345678"));
		Ui.tap(reg, R.id.btn_register);
		assertTrue(reg.isFinishing());
		assertEquals(QuickBuyActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(App.dataSharedPreferences.getBoolean("logined", false));
	}

	@Test
	public void registerRefusesWrongCodeMismatchedPasswordsAndTakenName() throws Exception {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.ib_my_account);
		LoginActivity login = Ui.next(main);
		Ui.tap(login, R.id.tv_go_register);
		RegisterActivity reg = Ui.next(login);
		fillRegister(reg, BUYER, "abc123", "abc123");
		// Registering before any code was requested is refused ahead of every other check.
		Ui.tap(reg, R.id.btn_register);
		assertEquals("请先获取验证码", Ui.toast());
		Ui.tap(reg, R.id.btn_verification_code);
		String code = sms(BUYER);
		// Picks a code sure to differ from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		Ui.setText(reg, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
		Ui.tap(reg, R.id.btn_register);
		assertEquals("验证码不对", Ui.toast());
		Ui.setText(reg, R.id.et_verification_code, code);
		Ui.setText(reg, R.id.et_register_ensure_password, "abc124");
		Ui.tap(reg, R.id.btn_register);
		// The checks run in this order: code, matching passwords, consecutive digits ("123456" is
		// refused), and then whether the name is taken.
		assertEquals("再次密码输入不同，请重新输入", Ui.toast());
		Ui.setText(reg, R.id.et_register_login_password, "123456");
		Ui.setText(reg, R.id.et_register_ensure_password, "123456");
		Ui.tap(reg, R.id.btn_register);
		assertEquals("密码不能是连续数字", Ui.toast());
		Ui.setText(reg, R.id.et_register_login_password, "abc124");
		Ui.setText(reg, R.id.et_register_ensure_password, "abc124");
		Ui.tap(reg, R.id.btn_register);
		assertEquals("用户名已存在", Ui.toast());
		// The code holds only for the mobile it was sent to.
		Ui.setText(reg, R.id.et_register_mobile, "13912340000");
		Ui.tap(reg, R.id.btn_register);
		assertEquals("请先获取验证码", Ui.toast());
		assertFalse(reg.isFinishing());
	}

	// ---- change password ----

	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		Ui.tap(uc, R.id.btn_edit_account_password);
		PasswordChangeActivity pc = Ui.next(uc);
		// The new password is kept in plain text in shared preferences under "password". On the
		// server the old MD5 now gets code "3" and the new one code "0".
		changePassword(pc, "123456", "pass9876", "pass9876");
		assertEquals("密码修改成功", Ui.toast());
		assertTrue(pc.isFinishing());
		assertEquals("pass9876", App.dataSharedPreferences.getString("password", ""));
		assertEquals("3", Ui.api("user_login", "username", BUYER, "password", md5("123456")).getString("code"));
		assertEquals("0", Ui.api("user_login", "username", BUYER, "password", md5("pass9876")).getString("code"));
	}

	@Test
	public void changePasswordRefusesEmptyMismatchedAndWrongOld() throws Exception {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		Ui.tap(uc, R.id.btn_edit_account_password);
		PasswordChangeActivity pc = Ui.next(uc);
		// The checks run in this order: empty old password, mismatched new passwords, wrong old
		// password. The last assertion shows the server password is unchanged after all three.
		changePassword(pc, "", "pass9876", "pass9876");
		assertEquals("密码不能为空", Ui.toast());
		changePassword(pc, "123456", "pass9876", "pass9875");
		assertEquals("新密码两次输入不一样，请重新输入", Ui.toast());
		changePassword(pc, "111111", "pass9876", "pass9876");
		assertEquals("原密码错误", Ui.toast());
		assertFalse(pc.isFinishing());
		assertEquals("0", Ui.api("user_login", "username", BUYER, "password", md5("123456")).getString("code"));
	}

	// ---- user centre ----

	@Test
	public void userCentreShowsCountersAndItsButtonsOpenTheirScreens() {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		// The counters come from the seeded data for buyer 1001: 2 orders to review, 1 favourite
		// goods, 50 star coins and a rating of 2.
		assertEquals("待评价\n2", Ui.text(uc, R.id.btn_goto_my_order_comment));
		assertEquals("商品收藏\n1", Ui.text(uc, R.id.btn_goto_favorite_goods));
		assertEquals("星币\n50", Ui.text(uc, R.id.btn_goto_balance));
		assertEquals(2f, ((android.widget.RatingBar) uc.findViewById(R.id.user_rb)).getRating(), 0f);
		Ui.tap(uc, R.id.btn_my_order);
		// Intents are only recorded, not run, so the test reads their extras; tab 0 is the full
		// order list.
		assertEquals(0, Ui.opened(uc, MyOrderActivity.class).getIntExtra("tab", -1));
		Ui.tap(uc, R.id.btn_goto_my_order_comment);
		// Ui.start launches the recorded intent so the test can check which tab the order screen
		// selects.
		MyOrderActivity toComment = Ui.start(Ui.opened(uc, MyOrderActivity.class));
		assertEquals(R.id.my_order_tab_waiting_for_comment,
				((android.widget.RadioGroup) toComment.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
		Ui.tap(uc, R.id.btn_goto_favorite_goods);
		assertFalse(Ui.opened(uc, FavoriteActivity.class).hasExtra("flag"));
		Ui.tap(uc, R.id.btn_favorite);
		assertEquals(1, Ui.opened(uc, FavoriteActivity.class).getIntExtra("flag", -1));
		Ui.tap(uc, R.id.btn_comment_management);
		Ui.opened(uc, CommentManagementActivity.class);
		Ui.tap(uc, R.id.btn_shouhuo_address);
		assertEquals("暂未开启此功能。", Ui.toast());
		Ui.tap(uc, R.id.btn_logout);
		Ui.opened(uc, LoginActivity.class);
		assertTrue(uc.isFinishing());
		assertFalse(App.dataSharedPreferences.getBoolean("logined", false));
	}

	// ---- avatar ----

	@Test
	public void takePhotoUploadsItAndStoresTheNewThumb() throws Exception {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		// Ui.waitUntil waits for the success toast before the stored thumb is read. The server
		// must then report the same path, and fetching it must return the photo's exact bytes.
		File photo = Ui.takePhoto(uc, R.id.take_photo);
		Ui.waitUntil("upload", () -> "头像上传成功！".equals(Ui.toast()));
		String thumb = App.dataSharedPreferences.getString("thumb", "");
		assertTrue(thumb, thumb.startsWith("uploads/"));
		assertEquals(thumb, Ui.api("user_login", "username", BUYER, "password", md5("123456")).getJSONObject("data").getString("thumb"));
		assertTrue(((ImageView) uc.findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Ui.get(IConstant.imghoturl + thumb));
	}

	// ---- delivery addresses ----

	@Test
	public void addEditChooseAndDeleteAddresses() throws Exception {
		BuyerInfoListActivity list = addressList();
		ListView lv = list.findViewById(R.id.lv_addresss);
		// The seeded home-delivery address shows as consignee, phone, delivery mode and full
		// address, one per line.
		assertTrue(Ui.text(lv).contains("张三\n13800000001\n所有区域送货上门(加10元)\n广东省深圳市南山区南头街道科技园1号"));
		// Add a pickup-point address.
		Ui.tap(list, R.id.btn_new);
		NewOrEditBuyerInfoActivity editor = Ui.next(list);
		assertEquals("新增收货地址", Ui.text(editor, R.id.titleText));
		Ui.setText(editor, R.id.et_consignee, "李雷");
		Ui.setText(editor, R.id.et_mobile, "13700000009");
		// Each spinner is filled only after the previous choice, so choose waits for the entry to
		// appear.
		choose(editor, R.id.spinner_area, "南山区");
		choose(editor, R.id.spinner_street, "南头街道");
		choose(editor, R.id.spinner_address_choose, "送到自提点");
		choose(editor, R.id.spinner_pick_or_mall_point, "南头自提点");
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("新建成功！", Ui.toast());
		Ui.returnTo(list, editor);
		assertTrue(Ui.text(lv).contains("李雷\n13700000009\n送到自提点\n广东省深圳市南山区南头街道南头自提点南头街88号"));
		JSONArray saved = addresses();
		assertEquals(2, saved.length());
		// The new address is stored second, and its station_id is the chosen pickup point's.
		assertEquals("1", saved.getJSONObject(1).getString("station_id"));
		// Edit it into a home delivery with a landline.
		Ui.tap(row(lv, 1).findViewById(R.id.ib_edit));
		editor = Ui.next(list);
		assertEquals("编辑收货地址", Ui.text(editor, R.id.titleText));
		assertEquals("李雷", Ui.text(editor, R.id.et_consignee));
		choose(editor, R.id.spinner_address_choose, "所有区域送货上门(加10元)");
		Ui.setText(editor, R.id.et_mobile, "0755-1234567");
		Ui.setText(editor, R.id.et_detail_address, "南头街99号");
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("编辑成功！", Ui.toast());
		Ui.returnTo(list, editor);
		assertTrue(Ui.text(lv).contains("李雷\n0755-1234567\n所有区域送货上门(加10元)\n广东省深圳市南山区南头街道南头街99号"));
		JSONObject edited = addresses().getJSONObject(1);
		// Joins street, flag and phone into one string so one assertion covers all three. Flag "1"
		// is what the server stores once the mode is home delivery.
		assertEquals("南头街99号|1|0755-1234567", edited.getString("street") + "|" + edited.getString("flag") + "|" + edited.getString("linkphone"));
		// Swipe the first address away.
		swipe(lv, 0);
		Ui.confirm();
		assertEquals("删除成功!", Ui.toast());
		assertEquals(1, addresses().length());
		assertFalse(Ui.text(lv).contains("张三"));
		// Choosing a row hands it back to the order.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(4, shadowOf(list).getResultCode());
		assertEquals("李雷", ((com.gardarel.ncp.vo.Buyer) shadowOf(list).getResultIntent().getSerializableExtra("buyer")).getBuyerName());
	}

	@Test
	public void newAddressRefusesMissingConsigneePhoneAndDetail() throws Exception {
		BuyerInfoListActivity list = addressList();
		Ui.tap(list, R.id.btn_new);
		NewOrEditBuyerInfoActivity editor = Ui.next(list);
		// The checks run in this order: empty consignee, HTML in the consignee, empty phone. A
		// landline is refused as a mobile for a pickup point but passes for home delivery, which
		// then needs a detail address.
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("收货人不能为空", Ui.toast());
		Ui.setText(editor, R.id.et_consignee, "<b>李雷</b>");
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("收货人输入内容不能包含网页代码或脚本", Ui.toast());
		Ui.setText(editor, R.id.et_consignee, "李雷");
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("联系电话不能为空", Ui.toast());
		Ui.setText(editor, R.id.et_mobile, "0755-1234567");
		choose(editor, R.id.spinner_area, "南山区");
		choose(editor, R.id.spinner_street, "南头街道");
		choose(editor, R.id.spinner_address_choose, "送到自提点");
		choose(editor, R.id.spinner_pick_or_mall_point, "南头自提点");
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("手机号码输入有误", Ui.toast());
		choose(editor, R.id.spinner_address_choose, "所有区域送货上门(加10元)");
		Ui.tap(editor, R.id.btn_complete);
		assertEquals("详细地址不能为空", Ui.toast());
		assertFalse(editor.isFinishing());
		// Nothing was saved, so the server still holds only the seeded address.
		assertEquals(1, addresses().length());
	}

	// ---- favourites ----

	@Test
	public void favouriteGoodsAreListedOpenedAndRemoved() throws Exception {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		Ui.tap(uc, R.id.btn_goto_favorite_goods);
		FavoriteActivity fav = Ui.next(uc);
		ListView lv = fav.findViewById(R.id.lv_favorite_goods);
		// Each row shows name, price and monthly sales. Tapping it opens GoodsActivity with the
		// goods id 103 as a string extra.
		assertTrue(Ui.text(lv).contains("海南香蕉\n¥6.00\n月销量：88"));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent goods = shadowOf(fav).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("103", goods.getStringExtra("itemid"));
		Ui.tap(row(lv, 0).findViewById(R.id.btn_delete));
		Ui.confirm();
		assertTrue(ShadowToast.showedToast("商品收藏已删除"));
		// Deleting the only favourite shows the empty view, and the server's goods favourites
		// (type "0") are empty.
		assertEquals(View.VISIBLE, fav.findViewById(R.id.view_empty_favorite).getVisibility());
		assertEquals(0, favourites("0").length());
	}

	@Test
	public void myFavouritesOpensShopsThatAreListedOpenedAndRemoved() throws Exception {
		UserCenterActivity uc = Ui.logInFromHome(Ui.home(), BUYER, "123456");
		Ui.tap(uc, R.id.btn_favorite);
		FavoriteActivity fav = Ui.next(uc);
		// Flag 1 opens the screen with the shops tab already checked.
		assertTrue(((android.widget.RadioButton) fav.findViewById(R.id.tab_favorite_shops)).isChecked());
		ListView lv = fav.findViewById(R.id.lv_favorite_shops);
		assertTrue(Ui.text(lv).contains("金谷粮油\n经营范围：粮油、肉蛋"));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent shop = shadowOf(fav).getNextStartedActivity();
		assertEquals(ShopIndexActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2002", shop.getStringExtra("shop_id"));
		Ui.tap(row(lv, 0).findViewById(R.id.btn_delete));
		Ui.confirm();
		assertTrue(ShadowToast.showedToast("店铺收藏已删除"));
		// Type "2" is the shop favourites list, now empty, while the goods favourite is untouched.
		assertEquals(0, favourites("2").length());
		// The goods tab still holds its favourite.
		Ui.tap(fav, R.id.tab_favorite_goods);
		assertTrue(Ui.text(fav.findViewById(R.id.lv_favorite_goods)).contains("海南香蕉"));
	}

	// ---- helpers ----

	/** Logs in from Home and opens the address list as checkout's address row does (no current address). */
	private BuyerInfoListActivity addressList() {
		// Checkout's extras: no free-delivery threshold and both delivery fees 0.
		Ui.logInFromHome(Ui.home(), BUYER, "123456");
		Bundle b = new Bundle();
		b.putBoolean("isFull99", false);
		b.putDouble("sendToAreaMoney", 0);
		b.putDouble("sendToBuyerAdressMoney", 0);
		return Ui.start(new Intent(App.getInstance(), BuyerInfoListActivity.class).putExtras(b));
	}

	/**
	 * Also ticks the agreement box, so every registration attempt in these tests has it set.
	 */
	private static void fillRegister(RegisterActivity reg, String mobile, String password, String again) {
		Ui.setText(reg, R.id.et_register_mobile, mobile);
		Ui.setText(reg, R.id.et_register_login_password, password);
		Ui.setText(reg, R.id.et_register_ensure_password, again);
		((android.widget.CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
	}

	private static void changePassword(PasswordChangeActivity pc, String old, String nw, String again) {
		// Fills all three fields and then taps save, so each call is one full submission.
		Ui.setText(pc, R.id.et_old_password, old);
		Ui.setText(pc, R.id.et_new_password, nw);
		Ui.setText(pc, R.id.et_confirm_new_password, again);
		Ui.tap(pc, R.id.btn_save);
	}

	/** Picks the spinner entry that reads so, once the screen has offered it. */
	private static void choose(Activity a, int id, String entry) {
		// Ui.waitUntil retries the scan until the spinner's adapter holds the entry, then selects
		// that position; a spinner filled later is still found.
		Spinner sp = a.findViewById(id);
		Ui.waitUntil(entry, () -> {
			for (int i = 0; i < sp.getCount(); i++) {
				if (entry.equals(String.valueOf(sp.getItemAtPosition(i)))) {
					sp.setSelection(i);
					return true;
				}
			}
			return false;
		});
		Ui.pass(100); // the next frame lays the spinner out, which reports the selection
	}

	private static View row(ListView lv, int position) {
		// Forces a 480x800 layout so the list has child views. A child index is relative to the
		// first visible row, so an off-screen position yields null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** A finger swipes the row across the list. */
	private static void swipe(ListView lv, int position) {
		View r = row(lv, position);
		// Touches at the row's vertical middle, then moves right from x 20 through 120 and 300 to
		// 400 in 50 ms steps, 380 px in all, and settles so the delete dialog can show.
		float y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 400, y, 0));
		Ui.settle();
	}

	private static JSONArray addresses() throws Exception {
		// The first 20 addresses of buyer 1001 as the server holds them.
		return Ui.api("useraddresslistnew", "userid", "1001", "page", "1", "pagesize", "20").getJSONArray("data");
	}

	private static JSONArray favourites(String type) throws Exception {
		// The type is "0" for goods and "2" for shops, as these tests use them.
		return Ui.api("favoritelist", "userid", "1001", "page", "1", "pageSize", "20", "favoriteType", type).getJSONArray("data");
	}

	/** The code the stand-in's SMS sent to the mobile. */
	private static String sms(String mobile) throws Exception {
		// The backend returns the code as the raw response body, which is decoded as UTF-8.
		return new String(Ui.get("http://standin/_sms?mobile=" + mobile), StandardCharsets.UTF_8);
	}

	private static String md5(String s) {
		// The same MD5 helper the app uses, so the hashes match what user_login checks.
		return com.gardarel.ncp.util.MD5.getMD5(s);
	}
}

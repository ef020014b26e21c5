/*
 * Drives the Microlife flows through the real screens, starting from MainActivity. The flows
 * covered are choosing a district and listing and calling nearby stores, a store's page and its
 * comments, writing a comment after logging in, editing the owner's micro-shop, and the shop's
 * promotions. Promotions are checked by review state, by search, by scrolling to a second page,
 * and through swipe-delete, publishing, editing and deleting. Each check compares the text a
 * screen shows and then the data the we_shop_* and shop_promotion_* calls return afterwards. The
 * helpers are myShop, which logs in as the shop owner and opens the shop, drag, which builds a
 * slow touch gesture, title, which reads a row's title, and promotions, which lists shop 3001's
 * promotions by state.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.CommentActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MicrolifeModifyShopActivity;
import com.gardarel.ncp.ui.activity.MicrolifeMofifyAddrActivity;
import com.gardarel.ncp.ui.activity.MicrolifeSaleDetailActivity;
import com.gardarel.ncp.ui.activity.MicrolifeSaleListActivity;
import com.gardarel.ncp.ui.activity.MicrolifeShopActivity;
import com.gardarel.ncp.ui.activity.NearbyStoreListActivity;
import com.gardarel.ncp.ui.activity.SaleInfoPublishOrEditActivity;
import com.gardarel.ncp.ui.activity.StoreCommentListActivity;
import com.gardarel.ncp.ui.activity.StoreDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Microlife: nearby stores, a store's page and comments, my micro-shop, its promotions. */
@RunWith(AppTestRunner.class)
public class MicrolifeJobsTest {

	@Before
	public void setUp() throws Exception {
		Ui.resetBackend();
	}

	// ---- district choice, nearby stores, calling one ----

	@Test
	public void storesOfTheChosenDistrictAndCallingOne() {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.main_tab_microlife);
		// Before anyone logs in, the tab offers the login icon and hides the entry to the user's
		// own store.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_my_store).getVisibility());
		Spinner area = main.findViewById(R.id.spinner_area);
		// Without any user choice, the three spinners preselect a province, a city and a district.
		assertEquals("广东省/深圳市/南山区", ((Spinner) main.findViewById(R.id.spinner_province)).getSelectedItem() + "/"
				+ ((Spinner) main.findViewById(R.id.spinner_city)).getSelectedItem() + "/" + area.getSelectedItem());
		area.setSelection(1); // 福田区
		Ui.settle();
		Ui.tap(main, R.id.btn_search_nearby);
		NearbyStoreListActivity list = Ui.next(main);
		// The chosen district is kept in the shared preferences under microlife_selected_area.
		assertEquals("福田区", App.dataSharedPreferences.getString("microlife_selected_area", ""));
		// Only one store is listed for the chosen district: its name, its promotion and its phone.
		assertEquals("附近商铺\n福田粮油店\n新米上市九折\n0755-83000003\n", Ui.text(list));

		Ui.tap(((ListView) list.findViewById(R.id.lv_stores)).getChildAt(0).findViewById(R.id.ib_call));
		// ACTION_DIAL opens the dialer with the number filled in and places no call itself.
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-83000003", dial.getDataString());
	}

	@Test
	public void searchBeforeADistrictIsChosenIsRefused() {
		MainActivity main = Ui.home();
		// The tap is sent by performClick, and the looper is run one task at a time only until the
		// button exists, so the search is tapped before the area lists arrive.
		main.findViewById(R.id.main_tab_microlife).performClick();
		while (main.findViewById(R.id.btn_search_nearby) == null) shadowOf(Looper.getMainLooper()).runOneTask();
		// tapped before the area lists have come
		main.findViewById(R.id.btn_search_nearby).performClick();
		assertEquals("选择区级地才能查看附近的商铺列表", Ui.toast());
		Ui.settle();
		// A refused search starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- a store's page, its comments, writing one ----

	@Test
	public void storePageCommentsAndWritingAComment() throws Exception {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.main_tab_microlife);
		Ui.tap(main, R.id.btn_search_nearby);
		NearbyStoreListActivity stores = Ui.next(main);
		ListView lv = stores.findViewById(R.id.lv_stores);
		// Opens the first store, passing its position and its id as a real tap would.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		StoreDetailActivity store = Ui.next(stores);
		String page = Ui.text(store);
		// The page shows the name, a count of 2 comments, the phone and address, and then the
		// promotions shown on the store page.
		assertTrue(page, page.startsWith("商铺详情\n南山鲜果铺\n2条评论\n0755-26000001\n广东省深圳市南山区南山大道6号\n鲜果特惠第12期\n"));
		assertFalse(page, page.contains("周末荔枝预售")); // still under review
		// The store's rating is shown with its half star, as 4.5.
		assertEquals(4.5f, ((RatingBar) store.findViewById(R.id.rb_star)).getRating(), 0.01);

		Ui.tap(store, R.id.tv_comment);
		StoreCommentListActivity comments = Ui.next(store);
		// Comments are listed newest first, with the commenter's name masked; only the older one
		// carries the owner's reply.
		assertEquals("商铺评论\n张***三\n评价：送货有点慢\n2026-12-08 09:30:00\n张***三\n评价：店主很热情，东西新鲜\n"
				+ "2026-12-05 18:00:00\n店主回复：谢谢光临\n回复时间：2026-12-05 20:00:00\n", Ui.text(comments));

		Ui.tap(comments, R.id.ib_write);
		// Writing needs a logged-in user, so the login screen opens first and the comment screen
		// comes only after it.
		LoginActivity login = Ui.next(comments);
		Ui.logIn(login, "13800000001", "123456");
		CommentActivity write = Ui.next(login);
		assertEquals("店铺评价", ((TextView) write.findViewById(R.id.titleText)).getText().toString());
		((RatingBar) write.findViewById(R.id.seller_rb)).setRating(3);
		((TextView) write.findViewById(R.id.et_comment)).setText("苹果很甜");
		Ui.tap(write, R.id.btn_confirm);
		assertEquals("评论成功", Ui.toast());
		// A successful comment shows its toast and closes the comment screen.
		assertTrue(write.isFinishing());
		// The newest stored comment must carry the ids asserted, a rating of 3 and the typed text.
		JSONObject saved = Ui.api("we_shop_commentlist", "weshopid", "1002").getJSONArray("data").getJSONObject(0);
		assertEquals("3001/1001/3/苹果很甜", saved.getString("weshopid") + "/" + saved.getString("userid") + "/"
				+ saved.getInt("commentlevel") + "/" + saved.getString("commentcontent"));

		// back on the list, which reloads; a customer who has logged in still may write
		comments.onResume();
		Ui.settle();
		assertTrue(Ui.text(comments).startsWith("商铺评论\n张***三\n评价：苹果很甜\n"));
		store.onResume();
		Ui.settle();
		// The store page's count rises from 2 to 3 after it resumes.
		assertTrue(Ui.text(store).contains("3条评论"));
	}

	// ---- my micro-shop and its editing ----

	@Test
	public void myShopEditedNamePhoneAddressAndLogo() throws Exception {
		MicrolifeShopActivity shop = myShop();
		assertEquals("我的微店\n南山鲜果铺\n(2条评价)\n0755-26000001\n优惠信息\n发布优惠信息\n评价管理\n修改微店资料\n查看我的微店\n",
				Ui.text(shop));
		// The same 4.5 rating shows as 5 here, where the store page showed 4.5.
		assertEquals(5f, ((RatingBar) shop.findViewById(R.id.user_rb)).getRating(), 0.01); // 4.5 rounded

		Ui.tap(shop, R.id.btn_modify_shop);
		MicrolifeModifyShopActivity modify = Ui.next(shop);
		// The edit form starts filled with the shop's current name, phone and address.
		assertEquals("修改微店资料\n修改头像\n店铺名称\n南山鲜果铺\n联系电话\n0755-26000001\n广东省深圳市南山区南山大道6号\n保存\n",
				Ui.text(modify));
		((TextView) modify.findViewById(R.id.edtShopName)).setText("南山鲜果二店");
		((TextView) modify.findViewById(R.id.edtContact)).setText("13800000002");

		Ui.tap(modify, R.id.rlAddr);
		// The request intent is only peeked, so the next step can still take it; receiveResult
		// later needs it to route the address screen's result back.
		Intent toAddr = shadowOf(modify).peekNextStartedActivityForResult().intent;
		MicrolifeMofifyAddrActivity addr = Ui.next(modify);
		Spinner area = addr.findViewById(R.id.spinner_area);
		// The shop's current district id is preselected; choosing 福田区 makes the saved areaid
		// 440304, as checked below.
		assertEquals(440305L, area.getSelectedItemId());
		area.setSelection(1); // 福田区
		Ui.settle();
		((TextView) addr.findViewById(R.id.edtDetailAddr)).setText("福华路1号");
		Ui.tap(addr, R.id.btn_save);
		// The result is handed to the edit screen by hand, with the address screen's own result
		// code and intent.
		shadowOf(modify).receiveResult(toAddr, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
		// The shown address is rebuilt from province, city, the new district and the new detail
		// line.
		assertEquals("广东省深圳市福田区福华路1号", ((TextView) modify.findViewById(R.id.txtAddress)).getText().toString());

		Ui.takePhoto(modify, R.id.btnModifyThumb);
		assertEquals("店铺头像张上传成功！", Ui.toast());

		Ui.tap(modify, R.id.btn_save);
		assertEquals("微店资料保存成功", Ui.toast());
		// A saved edit finishes with result code 4.
		assertEquals(4, shadowOf(modify).getResultCode());
		JSONObject st = Ui.api("we_shop_detail", "weshopid", "3001").getJSONObject("data");
		// The name, phone, district and detail all reach the stored shop together, and the new
		// logo is stored under uploads/m/.
		assertEquals("南山鲜果二店/13800000002/440304/福华路1号", st.getString("weshopname") + "/" + st.getString("telephone")
				+ "/" + st.getString("areaid") + "/" + st.getString("address_detail"));
		assertTrue(st.getString("weshoplogo").startsWith("uploads/m/"));
	}

	@Test
	public void shopEditNeedsANameAndAPhone() throws Exception {
		MicrolifeShopActivity shop = myShop();
		Ui.tap(shop, R.id.btn_modify_shop);
		MicrolifeModifyShopActivity modify = Ui.next(shop);
		TextView name = modify.findViewById(R.id.edtShopName);
		// A single space counts as an empty name.
		name.setText(" ");
		Ui.tap(modify, R.id.btn_save);
		assertEquals("店铺名称不能为空", Ui.toast());
		name.setText("南山鲜果铺");
		((TextView) modify.findViewById(R.id.edtContact)).setText("");
		Ui.tap(modify, R.id.btn_save);
		assertEquals("联系电话或手机不能为空", Ui.toast());
		// After either refusal the screen stays open, and the stored phone keeps its old value.
		assertFalse(modify.isFinishing());
		assertEquals("0755-26000001", Ui.api("we_shop_detail", "weshopid", "3001").getJSONObject("data").getString("telephone"));
	}

	// ---- promotions ----

	@Test
	public void promotionsByStateSearchPagingAndSwipeDelete() throws Exception {
		MicrolifeShopActivity shop = myShop();
		Ui.tap(shop, R.id.btn_sale_info);
		MicrolifeSaleListActivity list = Ui.next(shop);
		ListView lv = list.findViewById(R.id.lsvInfolist);
		// The first page holds 10 promotions; the footer row is left out of the count.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		assertTrue(Ui.text(list).contains("鲜果特惠第12期\n2026年11月12日\n"));

		Ui.tap(list, R.id.rdoApproving);
		assertEquals("周末荔枝预售", title(lv, 0));
		// The under-review tab holds just one promotion, which the store page does not show.
		assertEquals(1, lv.getCount());
		Ui.tap(list, R.id.rdoCommit);
		((TextView) list.findViewById(R.id.edtSearch)).setText("第1期");
		Ui.tap(list, R.id.imbSearch);
		assertEquals(1, lv.getCount());
		// The search within the committed tab leaves one match.
		assertEquals("鲜果特惠第1期", title(lv, 0));

		Ui.tap(list, R.id.rdoApproving);
		Ui.tap(list, R.id.rdoCommit); // a tab change clears the search
		// scrolling to the end loads the second page
		while (lv.getLastVisiblePosition() < lv.getCount() - 1) drag(lv, 0, -150);
		// Scrolling to the end adds the 2 promotions of page 2 to the 10 of page 1, giving 12.
		assertEquals(12, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		// swipe a row of the scrolled list left: its own delete icon shows
		int pos = lv.getFirstVisiblePosition() + 1;
		// The title is read before the swipe, so it can be looked for after the delete.
		String victim = title(lv, pos);
		drag(lv, -200, 0, lv.getChildAt(1));
		// The row's view is fetched again after the drag, so its delete icon is read from the
		// current view.
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgDelete).getVisibility());
		Ui.tap(row.findViewById(R.id.imgDelete));
		Ui.confirm();
		assertEquals("优惠信息已删除", Ui.toast());
		JSONArray left = promotions("1");
		// Deleting one promotion leaves 11 of the 12 committed ones, and the deleted title is
		// gone.
		assertEquals(11, left.length());
		assertFalse(left.toString(), left.toString().contains(victim));
	}

	@Test
	public void publishedPromotionWaitsForReview() throws Exception {
		MicrolifeShopActivity shop = myShop();
		Ui.tap(shop, R.id.btn_pub_sale_info);
		SaleInfoPublishOrEditActivity publish = Ui.next(shop);
		Ui.takePhoto(publish, R.id.iv_take_photo);
		((TextView) publish.findViewById(R.id.et_saleinfo_title)).setText("国庆水果大促销");
		((TextView) publish.findViewById(R.id.et_saleinfo_content)).setText("全场水果满百减二十");
		Ui.tap(publish, R.id.ib_push);
		assertEquals("发布成功！", Ui.toast());
		// Publishing finishes with result code 4, like the shop edit.
		assertEquals(4, shadowOf(publish).getResultCode());
		// State "0" holds promotions under review, newest first, so the new one comes first and
		// carries its photo under uploads/m/.
		JSONObject p = promotions("0").getJSONObject(0);
		assertEquals("国庆水果大促销/全场水果满百减二十", p.getString("title") + "/" + p.getString("content"));
		assertTrue(p.getString("thumb1").startsWith("uploads/m/"));

		Ui.tap(shop, R.id.btn_sale_info);
		MicrolifeSaleListActivity list = Ui.next(shop);
		Ui.tap(list, R.id.rdoApproving);
		// The new promotion appears in the under-review tab.
		assertEquals("国庆水果大促销", title(list.findViewById(R.id.lsvInfolist), 0));
	}

	@Test
	public void promotionDetailEditedThenDeleted() throws Exception {
		MicrolifeShopActivity shop = myShop();
		Ui.tap(shop, R.id.btn_sale_info);
		MicrolifeSaleListActivity list = Ui.next(shop);
		ListView lv = list.findViewById(R.id.lsvInfolist);
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		MicrolifeSaleDetailActivity detail = Ui.next(list);
		// The first row is the newest committed promotion, whose detail shows a single picture.
		assertTrue(Ui.text(detail).startsWith("优惠详情\n鲜果特惠第12期\n2026年11月12日\n本期水果八折优惠，欢迎选购\n"));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.linear)).getChildCount());

		Ui.tap(detail, R.id.imbModify);
		// Peeked, so receiveResult below can send the edit screen's result back to the detail
		// screen.
		Intent toEdit = shadowOf(detail).peekNextStartedActivityForResult().intent;
		SaleInfoPublishOrEditActivity edit = Ui.next(detail);
		// In edit mode, the publish screen starts filled with the promotion's title and content.
		assertEquals("编辑优惠信息\n信息标题\n鲜果特惠第12期\n促销内容\n本期水果八折优惠，欢迎选购\n", Ui.text(edit));
		((TextView) edit.findViewById(R.id.et_saleinfo_title)).setText("鲜果特惠第12期加量");
		Ui.tap(edit, R.id.ib_push);
		assertEquals("编辑成功！", Ui.toast());
		// The result goes back with no data intent; the detail screen then reloads.
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		Ui.settle();
		// After the reload, the new title shows, and the date is in a different format than on the
		// first showing.
		assertTrue(Ui.text(detail).startsWith("优惠详情\n鲜果特惠第12期加量\n2026-11-12 10:00:00\n"));
		// An edit that adds no photo keeps the stored picture.
		assertEquals("uploads/promo/12.png", Ui.api("shop_promotion_detail", "promotionsid", "12").getJSONObject("data").getString("thumb1"));

		Ui.tap(detail, R.id.imbDelete);
		Ui.confirm();
		assertEquals("优惠信息已删除", Ui.toast());
		assertTrue(detail.isFinishing());
		// A deleted promotion's detail call returns code 1.
		assertEquals(1, Ui.api("shop_promotion_detail", "promotionsid", "12").getInt("code"));
	}

	@Test
	public void publishNeedsTitleContentAndOneToThreePhotos() throws Exception {
		MicrolifeShopActivity shop = myShop();
		Ui.tap(shop, R.id.btn_pub_sale_info);
		SaleInfoPublishOrEditActivity publish = Ui.next(shop);
		TextView title = publish.findViewById(R.id.et_saleinfo_title);
		TextView content = publish.findViewById(R.id.et_saleinfo_content);
		Ui.tap(publish, R.id.ib_push);
		// The checks run in order: title, then content, then a photo count of 1 to 3.
		assertEquals("标题不能为空", Ui.toast());
		title.setText("国庆水果大促销");
		Ui.tap(publish, R.id.ib_push);
		assertEquals("内容不能为空", Ui.toast());
		content.setText("全场水果满百减二十");
		Ui.tap(publish, R.id.ib_push);
		assertEquals("促销图片至少要1张,最多3张！", Ui.toast());
		for (int i = 0; i < 3; i++) Ui.takePhoto(publish, R.id.iv_take_photo);
		while (shadowOf(publish).getNextStartedActivityForResult() != null); // forget the camera's earlier starts
		// A fourth photo is refused with a toast before the camera starts.
		Ui.tap(publish, R.id.iv_take_photo);
		assertEquals("为保证您的效率及体验，只能发三张以内的照片！", Ui.toast());
		assertNull(shadowOf(publish).getNextStartedActivityForResult());
		assertEquals(3, ((ViewGroup) publish.findViewById(R.id.ll_photos)).getChildCount());
		// Only the promotion already under review remains, so none of the refused attempts saved
		// anything.
		assertEquals(1, promotions("0").length());
	}

	// ---- helpers ----

	/** Logs in as the micro-shop's owner from the Microlife tab's account entry and opens the shop. */
	private static MicrolifeShopActivity myShop() {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.main_tab_microlife);
		// Logs in through the account header of the Microlife tab as the shop owner.
		Ui.tap(main, R.id.rl_head);
		LoginActivity login = Ui.next(main);
		Ui.logIn(login, "13800000002", "123456");
		assertTrue(login.isFinishing());
		// Leaves the tab and comes back so it shows the logged-in state: the login icon is hidden,
		// and the my-store entry can be tapped.
		Ui.tap(main, R.id.main_tab_home);
		Ui.tap(main, R.id.main_tab_microlife);
		assertEquals(View.GONE, main.findViewById(R.id.iv_login).getVisibility());
		Ui.tap(main, R.id.tv_my_store);
		return Ui.next(main);
	}

	/** A finger drag on the list from the middle of a row (or of the list) by dx, dy, slowly. */
	private static void drag(ListView lv, float dx, float dy, View... row) {
		float x = lv.getWidth() / 2f;
		// The drag starts at the centre of the given row, or at the centre of the list when no row
		// is given.
		float y = row.length > 0 ? row[0].getTop() + row[0].getHeight() / 2f : lv.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves, 400 ms apart, each cover another quarter of the distance; for dy -150 that
		// is -37.5, -75, -112.5 and -150, over 1.6 s, which keeps the speed low.
		for (int i = 1; i <= 4; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		Ui.settle();
	}

	private static String title(ListView lv, int position) {
		// Builds a fresh view from the adapter, so rows scrolled off screen can be read too.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.txtSaleTitle)).getText().toString();
	}

	/** My shop's promotions in a review state, newest first. */
	private static JSONArray promotions(String status) throws Exception {
		// Asks for page 1 with a page size of 50, so the whole state fits in one reply; "0" is the
		// state under review and "1" is the committed one.
		return Ui.api("we_shop_promotionlist", "weshopid", "3001", "status", status, "page", "1", "pageSize", "50").getJSONArray("data");
	}
}

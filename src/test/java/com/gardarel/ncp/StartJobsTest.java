/*
 * Drives the app's start-up, Home, category tab, More tab and station screen through the Ui
 * helpers, as a user would on a device run by Robolectric. Each test resets the backend, then taps
 * views and waits on Ui.settle until the app's request threads and main looper are quiet. A
 * started screen is either checked as an intent with Ui.opened, which pops it from the caller's
 * queue so each tap is matched to its own intent, or built with Ui.next. Tests share global state,
 * so its order matters: the installed versionCode and the external storage state are set before
 * the screen that checks them is started, and http.proxyPort is restored afterwards.
 */
package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardarel.ncp.adapter.CatalogSimpleExpandableListAdapter;
import com.gardarel.ncp.baseview.ProgressWebView;
import com.gardarel.ncp.ui.activity.GoodsActivity;
import com.gardarel.ncp.ui.activity.GroupBuyListActivity;
import com.gardarel.ncp.ui.activity.HelpActivity;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MyOrderActivity;
import com.gardarel.ncp.ui.activity.QuickBuyActivity;
import com.gardarel.ncp.ui.activity.SellerCenterActivity;
import com.gardarel.ncp.ui.activity.SellerOrderManageActivity;
import com.gardarel.ncp.ui.activity.ShopGoodsSearchResultActivity;
import com.gardarel.ncp.ui.activity.StationSelectActivity;
import com.gardarel.ncp.ui.activity.UserCenterActivity;
import com.gardarel.ncp.ui.activity.WelcomeActivity;
import com.gardarel.ncp.ui.fragment.Category1stFragment;
import com.gardarel.ncp.ui.fragment.Category2seFragment;
import com.gardarel.ncp.ui.fragment.Category3rdFragment;
import com.gardarel.ncp.vo.Category;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and update check, home, category tab, More tab, station choice. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {

	/**
	 * Runs before every test so each one starts from the backend's seed data, whatever an earlier
	 * test changed there.
	 */
	@Before
	public void setUp() throws Exception {
		Ui.resetBackend();
	}

	/** The launcher screen checks the version; being current, it opens Main on the Home tab. */
	@Test
	public void welcomeOpensHomeWhenTheAppIsCurrent() {
		WelcomeActivity welcome = launch();
		// Exact equality means this line is the only text shown on the launcher screen.
		assertEquals("正在进入商城…\n", Ui.text(welcome));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Advances the main looper's clock by one second so the delayed start of Main runs.
		Ui.pass(1000);
		MainActivity main = Ui.next(welcome);
		assertTrue(welcome.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
		assertTrue(Ui.text(main).contains("蔬菜\n叶菜类\n根茎类\n白菜\n菠菜\n水果\n"));
	}

	/** Update branch: a device with an older version gets the dialog; the package is fetched and checked. */
	@Test
	public void olderVersionOffersTheUpdateAndChecksThePackage() throws Exception {
		// The installed versionCode is lowered to 2 before launch, because the launcher checks the
		// version as it starts; the reply then names v3, which the dialog shows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.gardarel.ncp").versionCode = 2;
		// The package is written under the external files directory, which is checked below, so
		// storage is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WelcomeActivity welcome = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		assertEquals("发现新版本:\tv3", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		Ui.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// The whole package arrives, but Robolectric's installed app has no signing certificate
		// to match, so the check refuses it: the file is dropped and no installer opens.
		Ui.waitUntil("the check", () -> "下载更新失败，请查看网络".equals(Ui.toast()));
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A maximum equal to the size of target/ncp.ap_, with progress reaching it, shows the
		// download counted every byte of the package.
		assertEquals(Files.size(Paths.get("target/ncp.ap_")), pd.getMax());
		assertEquals(pd.getMax(), pd.getProgress());
		assertFalse(new File(welcome.getExternalFilesDir(null), "hjxMall.apk").exists());
		// After the failed update, two more seconds on the looper clock let the launcher go on to
		// Main.
		Ui.pass(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	/** Blocks and banners from the stand-in; taps open goods or lists; a guest's shortcuts. */
	@Test
	public void homeForAGuest() {
		MainActivity main = Ui.home();
		// One indicator dot per banner, and the dot follows the page shown.
		RadioGroup dots = main.findViewById(R.id.radioGroup_MAct);
		// The seed data has two banners, so there are two dots.
		assertEquals(2, dots.getChildCount());
		ViewPager pager = main.findViewById(R.id.viewPager);
		// With two pages this picks the page not shown: current 0 gives 1, current 1 gives 0.
		int other = 1 - pager.getCurrentItem();
		pager.setCurrentItem(other);
		assertTrue(((RadioButton) dots.getChildAt(other)).isChecked());
		assertFalse(((RadioButton) dots.getChildAt(1 - other)).isChecked());

		ViewGroup blocks = main.findViewById(R.id.catalogadv);
		// The goods screen gets the part of the tag before '&' as its itemid: "103&type=1" gives
		// "103".
		Ui.tap(blocks.getChildAt(1).findViewWithTag("103&type=1"));
		assertEquals("103", Ui.opened(main, GoodsActivity.class).getStringExtra("itemid"));
		Ui.tap(blocks.getChildAt(0).findViewById(R.id.cat2));
		Intent list = Ui.opened(main, ShopGoodsSearchResultActivity.class);
		assertEquals(Arrays.asList("11", "叶菜类", true),
				Arrays.asList(list.getStringExtra("sellcatids"), list.getStringExtra("catname"), list.getBooleanExtra("btnbuy", false)));
		Ui.tap(main, R.id.btn_search);
		assertTrue(Ui.opened(main, ShopGoodsSearchResultActivity.class).getBooleanExtra("btnbuy", false));

		Ui.tap(main, R.id.ib_cart);
		Ui.opened(main, GroupBuyListActivity.class);
		// jumpto tells login where to go once it succeeds; my-order asks for 3 and quick-buy for
		// 1.
		Ui.tap(main, R.id.ib_my_order);
		assertEquals(3, Ui.opened(main, LoginActivity.class).getIntExtra("jumpto", -1));
		Ui.tap(main, R.id.ib_quick_buy);
		assertEquals("请先登录买家账号，才能快速购买商品。", Ui.toast());
		assertEquals(1, Ui.opened(main, LoginActivity.class).getIntExtra("jumpto", -1));
		Ui.tap(main, R.id.ib_my_account);
		Ui.opened(main, LoginActivity.class);
	}

	/** A buyer's shortcuts. */
	@Test
	public void homeForABuyer() {
		MainActivity main = loggedIn("13800000001", UserCenterActivity.class);
		Ui.tap(main, R.id.ib_cart);
		Ui.opened(main, GroupBuyListActivity.class);
		Ui.tap(main, R.id.ib_my_order);
		// A buyer's order shortcut opens the order list on its first tab, 0.
		assertEquals(0, Ui.opened(main, MyOrderActivity.class).getIntExtra("tab", -1));
		Ui.tap(main, R.id.ib_quick_buy);
		Ui.opened(main, QuickBuyActivity.class);
		Ui.tap(main, R.id.ib_my_account);
		Ui.opened(main, UserCenterActivity.class);
	}

	/** A seller's shortcuts. */
	@Test
	public void homeForASeller() {
		MainActivity main = loggedIn("seller1", SellerCenterActivity.class);
		Ui.tap(main, R.id.ib_cart);
		assertEquals("只有买家才能参与团购。", Ui.toast());
		Ui.tap(main, R.id.ib_quick_buy);
		assertEquals("只有买家才能快速购买商品。", Ui.toast());
		// Null here shows that neither the cart tap nor the quick-buy tap queued a screen; each
		// only showed its toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		Ui.tap(main, R.id.ib_my_order);
		assertEquals(0, Ui.opened(main, SellerOrderManageActivity.class).getIntExtra("tab", -1));
		Ui.tap(main, R.id.ib_my_account);
		Ui.opened(main, SellerCenterActivity.class);
	}

	/** With the backend out of reach, Home shows the last reply it had for the station. */
	@Test
	public void homeShowsTheCachedReplyWhenTheBackendIsDown() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed at once, so connections to
		// that port are refused and requests sent through the proxy fail.
		String up = System.getProperty("http.proxyPort"), down;
		try (ServerSocket free = new ServerSocket(0)) {
			down = String.valueOf(free.getLocalPort());
		}
		try {
			System.setProperty("http.proxyPort", down);
			// With no earlier reply cached, Home shows its toast and builds no category blocks.
			MainActivity first = Ui.home();
			assertTrue(ShadowToast.showedToast("暂无数据"));
			assertEquals(0, ((ViewGroup) first.findViewById(R.id.catalogadv)).getChildCount());
			System.setProperty("http.proxyPort", up);
			// One load with the backend reachable stores the reply for this station.
			Ui.home();
			System.setProperty("http.proxyPort", down);
			MainActivity offline = Ui.home();
			assertTrue(Ui.text(offline).contains("蔬菜\n叶菜类\n根茎类\n白菜\n菠菜\n水果\n"));
			assertEquals(2, ((RadioGroup) offline.findViewById(R.id.radioGroup_MAct)).getChildCount());
		} finally {
			// The real proxy port is put back even when an assertion fails, so later tests still
			// reach the backend.
			System.setProperty("http.proxyPort", up);
		}
	}

	/** Three levels of categories, then the goods list of the chosen one; back pops a level. */
	@Test
	public void categoryTabWalksTheTreeToAGoodsList() {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.main_tab_catagory);
		// Each category fragment exposes its list through a static field, so the test reads the
		// list currently shown without finding it in the view tree.
		assertEquals("蔬菜\n水果\n粮油\n肉禽蛋\n", Ui.text(Category1stFragment.categoryList));
		click(Category1stFragment.categoryList, 0);
		View second = main.findViewById(R.id.category2se_view);
		// Each second-level row shows its name and then its children, each followed by two tabs.
		assertTrue(Ui.text(second).startsWith("蔬菜\n叶菜类\n白菜\t\t菠菜\t\t\n根茎类\n土豆\t\t萝卜\t\t\n"));
		click(Category2seFragment.categoryList, 0);
		assertEquals("白菜\n菠菜\n", Ui.text(Category3rdFragment.categoryList));
		click(Category3rdFragment.categoryList, 1);
		Intent list = Ui.opened(main, ShopGoodsSearchResultActivity.class);
		// Row 1 of the third level maps to category id "112", and the list opens with the buy
		// button on.
		assertEquals(Arrays.asList("112", "菠菜", true),
				Arrays.asList(list.getStringExtra("sellcatids"), list.getStringExtra("catname"), list.getBooleanExtra("btnbuy", false)));
		Ui.tap(Category3rdFragment.ibBack);
		// Back pops only the third level, leaving the second level as the single back-stack entry.
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** About us, the help page, the version check and the service line. */
	@Test
	public void moreTabRows() throws Exception {
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.main_tab_more);
		ListView rows = main.findViewById(R.id.list_more);
		assertEquals("关于我们\n帮助中心\n检查更新\n客服电话\n", Ui.text(rows));

		click(rows, 0);
		// About us is shown inside Main, not as a new screen, so back hides its text again.
		assertTrue(Ui.text(main).contains(main.getString(R.string.tv_about_us)));
		main.onBackPressed();
		// Back only queues a fragment change, and the page is read only after settle has run it.
		Ui.settle();
		assertFalse(Ui.text(main).contains(main.getString(R.string.tv_about_us)));

		click(rows, 1);
		HelpActivity help = Ui.next(main);
		ProgressWebView web = help.findViewById(R.id.wv_help);
		String url = shadowOf(web).getLastLoadedUrl();
		// Fetching the loaded URL directly shows it serves the help page.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>帮助中心</title>"));
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The shadow WebView does not run page loads, so the test calls onPageFinished itself to
		// check that it dismisses the loading dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(loading.isShowing());

		click(rows, 2);
		// The default installed version is current, so the check ends with a toast and no dialog.
		assertEquals("目前已是最新版本，不需要更新！", Ui.toast());

		click(rows, 3);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/** The More tab's update: a reply after the user has left the tab is dropped; the package is checked before install. */
	@Test
	public void moreTabUpdateChecksThePackage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.gardarel.ncp").versionCode = 2;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Ui.home();
		Ui.tap(main, R.id.main_tab_more);
		ListView rows = main.findViewById(R.id.list_more);
		// A raw item click without settle leaves the version request in flight while the dialog is
		// cancelled and the tab is left.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		Dialog checking = ShadowDialog.getLatestDialog();
		checking.cancel();
		main.findViewById(R.id.main_tab_home).performClick();
		// Applies the switch to Home now, before the reply is handled.
		main.getSupportFragmentManager().executePendingTransactions();
		Ui.settle();
		// The same dialog is still the newest, so the late reply opened no update dialog.
		assertSame(checking, ShadowDialog.getLatestDialog());

		Ui.tap(main, R.id.main_tab_more);
		click(main.findViewById(R.id.list_more), 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本:\tv3", shadowOf(dialog).getMessage().toString());
		Ui.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Ui.waitUntil("the check", () -> "下载更新失败，请查看网络".equals(Ui.toast()));
		// After the package is refused, no installer or other screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(main.getExternalFilesDir(null), "hjxMall.apk").exists());
	}

	/** The station screen, started as Home's hidden button starts it, changes Home's station. */
	@Test
	public void stationChoiceReloadsHome() {
		MainActivity main = Ui.home();
		View button = main.findViewById(R.id.btn_choose_station);
		assertEquals(View.GONE, button.getVisibility());
		// performClick works on a GONE view, which lets the test use the hidden button.
		Ui.tap(button);
		// Peek leaves the intent queued for Ui.next, while keeping it to hand back with the
		// result.
		Intent start = shadowOf(main).peekNextStartedActivityForResult().intent;
		StationSelectActivity station = Ui.next(main);
		ListView list = station.findViewById(R.id.lv_station);
		assertEquals("深圳\n广州\n", Ui.text(list));
		// The first station's selected mark shows it is the one in use.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.station_selected).getVisibility());
		click(list, 1);
		assertTrue(station.isFinishing());
		// The station screen ends with result code 4 and saves the chosen id under stationId in
		// the data preferences.
		assertEquals(4, shadowOf(station).getResultCode());
		assertEquals("440100", RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getString("stationId", ""));
		// Robolectric does not pass results between activities, so the station screen's result is
		// handed to Main here.
		shadowOf(main).receiveResult(start, 4, shadowOf(station).getResultIntent());
		Ui.settle();
		assertEquals("广州", ((TextView) button).getText().toString());
		// Home reloads its catalogue for the new station, whose blocks differ from the first
		// station's.
		assertTrue(Ui.text(main).contains("肉禽蛋\n猪肉\n鸡蛋\n"));
		assertFalse(Ui.text(main).contains("蔬菜"));
	}

	/** The catalogue's child rows are drawn in the colour font_color_6f. */
	@Test
	public void catalogueChildRowsUseTheirColour() {
		Category group = new Category();
		Category child = new Category();
		child.setCategoryName("叶菜类");
		group.setList(Arrays.asList(child));
		// A bare Activity is enough context for the adapter, so no app screen is started.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView row = (TextView) new CatalogSimpleExpandableListAdapter(activity, Arrays.asList(group))
				.getChildView(0, 0, true, null, new ExpandableListView(activity));
		assertEquals(activity.getResources().getColor(R.color.font_color_6f), row.getCurrentTextColor());
	}

	/**
	 * Starts from the package manager's launcher intent, checking that it names the welcome
	 * screen, as the device would.
	 */
	private static WelcomeActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.gardarel.ncp");
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		return Ui.start(launch);
	}

	/** Home, after logging in from its my-account shortcut (the centre login opens is not followed). */
	private static MainActivity loggedIn(String user, Class<?> centre) {
		// The intent login opened is only compared, never built, so Main stays the screen under
		// test.
		MainActivity main = Ui.home();
		assertEquals(centre.getName(), Ui.logInOnHome(main, user, "123456").getComponent().getClassName());
		return main;
	}

	/**
	 * The row view is made fresh from the adapter, and its position and id are passed as a real
	 * tap would pass them; settle then runs the fragment changes and requests the tap starts.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Ui.settle();
	}
}

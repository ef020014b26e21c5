/*
 * Hosts five bottom tabs, swapping a fragment into R.id.fl_content whenever a tab RadioButton
 * becomes checked and recording the choice in App.curTab. Other classes drive it through the
 * static mHandler and static tab buttons: MainHandler opens login or a user center, pushes
 * category and about fragments onto the back stack, or switches tabs by checking a button.
 * onResume reopens the cart when App.curTab says it was current, Back either pops a fragment or
 * needs a second press within two seconds to exit, and onDestroy clears the statics only when they
 * still belong to this instance.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseFragmentActivity;
import com.gardarel.ncp.ui.fragment.AboutUsFragment;
import com.gardarel.ncp.ui.fragment.CartFragment;
import com.gardarel.ncp.ui.fragment.Category1stFragment;
import com.gardarel.ncp.ui.fragment.Category2seFragment;
import com.gardarel.ncp.ui.fragment.Category3rdFragment;
import com.gardarel.ncp.ui.fragment.HomeFragment;
import com.gardarel.ncp.ui.fragment.MicrolifeFragment;
import com.gardarel.ncp.ui.fragment.MoreFragment;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;

/**
 * 交易城主页面
 *
 */
public class MainActivity extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {

	private Fragment homeFragment, categoryFragment, carFragment,
			microFragment, moreFragment;
	/**
	 * Filled in onCreate and passed to ShopGoodsSearchResultActivity on SELLSEARCH.
	 */
	private String[] spinnerList=new String[2];
	/**
	 * Static so other classes can check a tab; set in initView and nulled in onDestroy.
	 */
	public static RadioButton main_tab_home, main_tab_category, main_tab_car,
			main_tab_microlife, main_tab_more;
	public static MainHandler mHandler;
	/**
	 * Message codes are compared with msg.what and TAB_ values with App.curTab, so equal numbers
	 * in the two groups do not clash.
	 */
	public static final int LOGIN = 0, CATEGORY2SE = 2, CATEGORY3RD = 3,
			ABOUTUS = 4, CHARLIST = 7, GOTOCART = 8, SEARCH = 9,
			SELLSEARCH = 10, GOTOHOME = 6, CHANGESTATION = 11,
			QUERYSTATIONS = 12, TAB_MORE=4, TAB_MICROLIFE=3, TAB_CAR=2, TAB_CATEGORY=1, TAB_HOME=0;

	public static int screen_height;
	private int checkid;
	/**
	 * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	long firstTime = 0;
	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		spinnerList[0]=getResources().getString(R.string.optionsell);
		spinnerList[1]=getResources().getString(R.string.optionshop);
		screen_height = this.getWindowManager().getDefaultDisplay().getHeight();

		// 在主线程中定义handler
		mHandler = new MainHandler();

		fm = getSupportFragmentManager();
		// The first screen is shown directly; homeFragment stays null until the home tab is
		// checked.
		Tools.replaceFragment(R.id.fl_content, new HomeFragment(), fm);

		initView();

	}

	@Override
	public void onResume(){
		switch (App.curTab) {
			case TAB_CAR:
				// Posting GOTOCART checks the cart button, whose listener then loads the cart
				// fragment.
				mHandler.sendEmptyMessage(GOTOCART);
				break;
			default:
				break;
		}
		super.onResume();
	}

	private void initView() {

		main_tab_home = (RadioButton) this.findViewById(R.id.main_tab_home);
		main_tab_category = (RadioButton) this
				.findViewById(R.id.main_tab_catagory);
		main_tab_car = (RadioButton) this.findViewById(R.id.main_tab_car);
		main_tab_microlife = (RadioButton) this
				.findViewById(R.id.main_tab_microlife);
		main_tab_more = (RadioButton) this.findViewById(R.id.main_tab_more);

		main_tab_home.setOnCheckedChangeListener(this);
		main_tab_category.setOnCheckedChangeListener(this);
		main_tab_car.setOnCheckedChangeListener(this);
		main_tab_microlife.setOnCheckedChangeListener(this);
		main_tab_more.setOnCheckedChangeListener(this);
		getParams_2();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The call for the button being unchecked is ignored, so each switch replaces the fragment
		// once.
		if (isChecked) {

			checkid = buttonView.getId();
			switch (checkid) {
			case R.id.main_tab_home:
				App.curTab = TAB_HOME;

				// Each tab's fragment is created once and reused on later switches.
				if (!ObjectUtil.isNotEmpty(homeFragment))
					homeFragment = new HomeFragment();
				Tools.replaceFragment(R.id.fl_content, homeFragment, fm);
				break;

			case R.id.main_tab_catagory:
				App.curTab = TAB_CATEGORY;
				if (!ObjectUtil.isNotEmpty(categoryFragment)) {
					categoryFragment = new Category1stFragment();
				}
				// Category and more tabs clear the whole back stack first, dropping fragments
				// pushed by CATEGORY2SE, CATEGORY3RD or ABOUTUS; the other tabs keep it.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Tools.replaceFragment(R.id.fl_content, categoryFragment, fm);
				break;

			case R.id.main_tab_car:
				App.curTab = TAB_CAR;
				if (!ObjectUtil.isNotEmpty(carFragment)) {
					carFragment = new CartFragment();
				}
                Tools.replaceFragment(R.id.fl_content, carFragment, fm);
				break;

			case R.id.main_tab_microlife:
				App.curTab = TAB_MICROLIFE;
				if (!ObjectUtil.isNotEmpty(microFragment)) {
					microFragment = new MicrolifeFragment();
				}
                Tools.replaceFragment(R.id.fl_content, microFragment, fm);
				break;
			case R.id.main_tab_more:
				App.curTab = TAB_MORE;
				if (!ObjectUtil.isNotEmpty(moreFragment))
					moreFragment = new MoreFragment();
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Tools.replaceFragment(R.id.fl_content, moreFragment, fm);
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				// Uses the "logined" flag and usertype that LoginActivity stores; usertype 1 opens
				// UserCenterActivity, anything else, including the missing default -1,
				// SellerCenterActivity.
				if(App.dataSharedPreferences.getBoolean("logined", false)) {
					//根据用户类型跳转到相应的个人中心
					if(App.dataSharedPreferences.getInt("usertype", -1) == 1) {
						startActivity(new Intent(MainActivity.this, UserCenterActivity.class));
					}
					else {
						startActivity(new Intent(MainActivity.this, SellerCenterActivity.class));
					}
				}
				else {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
				break;

			case CATEGORY2SE:
				Category2seFragment ca2 = new Category2seFragment();
				Bundle b2 = new Bundle();
				// msg.arg1 carries the parent id and msg.obj must be a String, since it is cast
				// for the category name.
				b2.putInt("parentId", msg.arg1);
				b2.putString("categoryName", (String) msg.obj);
				ca2.setArguments(b2);
				replaceFragment(R.id.category1st_view, ca2, "second");
				break;

			case CATEGORY3RD:
				Category3rdFragment ca3 = new Category3rdFragment();
				Bundle b3 = new Bundle();
				b3.putInt("parentId", msg.arg1);
				b3.putString("categoryName", (String) msg.obj);
				ca3.setArguments(b3);
				replaceFragment(R.id.category2se_view, ca3, "third");
				break;

			case ABOUTUS:
				// Replaces the whole window content and is added to the back stack, so Back
				// returns to the previous view.
				replaceFragment(android.R.id.content, new AboutUsFragment(), "about_us"); // 创建一个新的Fragment用来插入About_Us页面
				break;
			case GOTOCART:
				main_tab_car.setChecked(true);
				break;
			case SELLSEARCH:
				Intent intent = new Intent(MainActivity.this,
						ShopGoodsSearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("spinnList", spinnerList);
				bundle.putInt("selection", 0);
				bundle.putBoolean("btnbuy", true);
				intent.putExtras(bundle);
				// Started with request code 1001, search selection 0 and "btnbuy" true.
				startActivityForResult(intent, 1001);
				break;

			case GOTOHOME:
				main_tab_home.setChecked(true);
				break;
			}

		}

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// On category, more or home tabs with back-stack entries, the event falls to super
				// so the system pops a fragment; cart and microlife always use the exit check.
				if ((main_tab_category.isChecked()
						||main_tab_more.isChecked()
						||main_tab_home.isChecked())
						&& getSupportFragmentManager().getBackStackEntryCount() > 0) {
					// 有回退栈时交给系统处理
				} else {
					long secondTime = System.currentTimeMillis();

					// Example: a press at 10000 ms toasts and stores 10000; one at 11500 ms
					// differs by 1500, at most 2000, and exits; one at 12500 ms would toast again
					// and store 12500.
					if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
						Tools.openToastShort(this, getString(R.string.press_again_exit));
						firstTime = secondTime;// 更新firstTime
						return true;
					} else {// 两次按键小于2秒时，退出应用
						System.exit(0);
					}
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// If a newer MainActivity already replaced the statics, main_tab_home belongs to it and
		// its handler and buttons are left alone.
		if (mHandler != null && main_tab_home != null && main_tab_home.getContext() == this) {
			// Drops pending messages, such as a GOTOCART posted in onResume, before the handler is
			// released.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
			main_tab_home = main_tab_category = main_tab_car = main_tab_microlife = main_tab_more = null;
		}
		super.onDestroy();
	}

	/**
	 * 替换Fragment并加入回退栈
	 * 
	 * @param containerViewId 容器的ID
	 * @param fragment 切换至某个Fragment
	 * @param tag  回退栈的名字，后续可通过此名返回到此回退栈
	 */
	private void replaceFragment(int containerViewId, Fragment fragment, String tag){
		// Uses fm and addToBackStack with the tag, so Back pops the fragment and the caller can
		// return to that entry by name.
		fm.beginTransaction().replace(containerViewId, fragment).addToBackStack(tag).commit();
	}

}

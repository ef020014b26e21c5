/*
 * Shows the user's favourite goods or favourite shops in one content area, switched by two radio
 * tabs. onCreate picks the starting tab from the "flag" extra, and each tab change puts a new
 * fragment of the chosen kind into fl_content.
 */
package com.gardarel.ncp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseFragmentActivity;
import com.gardarel.ncp.ui.fragment.FavoriteGoodsFragment;
import com.gardarel.ncp.ui.fragment.FavoriteShopsFragment;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;

public class FavoriteActivity extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Values for the "flag" extra. Anything other than TAB_FAVORITE_SHOPS opens goods, including a
	 * missing extra: the field default is -1, and getInt returns 0 for a missing key.
	 */
	public static final int TAB_FAVORITE_GOODS = 0;
	public static final int TAB_FAVORITE_SHOPS = 1;
	private RadioButton myFavoriteShops;
	private RadioButton myFavoriteGoods;
	private FragmentManager fm = null;
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		initView();
		// fm must be set before setChecked below, because checking the shops tab fires
		// onCheckedChanged, which uses fm.
		fm = getSupportFragmentManager();
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			flag = bundle.getInt("flag");
		}
		if (flag == FavoriteActivity.TAB_FAVORITE_SHOPS) {
			myFavoriteShops.setChecked(true);
			Tools.replaceFragment(R.id.fl_content, new FavoriteShopsFragment(),
					fm);
		} else {
			Tools.replaceFragment(R.id.fl_content, new FavoriteGoodsFragment(),
					fm);
		}

	}

	private void initView() {
		myFavoriteShops = (RadioButton) findViewById(R.id.tab_favorite_shops);
		myFavoriteGoods = (RadioButton) findViewById(R.id.tab_favorite_goods);
		myFavoriteShops.setOnCheckedChangeListener(this);
		myFavoriteGoods.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked tab acts, so each switch replaces the fragment once with a new
		// instance.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tab_favorite_shops:
				Tools.replaceFragment(R.id.fl_content,
						new FavoriteShopsFragment(), fm);
				break;
			case R.id.tab_favorite_goods:
				Tools.replaceFragment(R.id.fl_content,
						new FavoriteGoodsFragment(), fm);
				break;
			}
		}
	}
}

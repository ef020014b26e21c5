/*
 * Hosts two tab fragments in the fl_content container and swaps between them as the matching radio
 * button becomes checked. The static rHandler lets other code switch tabs by message.
 * TAB_TAKE_PHOTO_TO_RELEASE first gives the photo fragment the selected category strings and catid
 * as arguments, then checks its tab, so onCheckedChanged shows it with that data.
 * TAB_CHOOSE_GOODS_TEMPLATE checks the template tab and replaces the photo fragment with a new
 * instance for the next round.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseFragmentActivity;
import com.gardarel.ncp.ui.fragment.ChooseGoodsTemplateFragment;
import com.gardarel.ncp.ui.fragment.TakePhotoToReleaseFragment;

public class ReleaseGoodsQuicklyActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

	public static final int TAB_CHOOSE_GOODS_TEMPLATE = 0;
	public static final int TAB_TAKE_PHOTO_TO_RELEASE = 1;

	private RadioButton chooseGoodsTemplate;
	private RadioButton takePhotoToRelease;

	private FragmentManager fm;
	private ChooseGoodsTemplateFragment cgtFragment;
	private TakePhotoToReleaseFragment tptrFragment;

	/**
	 * Static entry point other screens post to; it points at the handler of the most recently
	 * created instance.
	 */
	public static ReleaseHandler rHandler;

	private ReleaseHandler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_goods_quickly);

		fm = getSupportFragmentManager();
		ownHandler = new ReleaseHandler();
		// Published only after fm exists, so a message handled from here on can replace fragments.
		rHandler = ownHandler;
		initView();
	}

	@Override
	protected void onDestroy() {
		ownHandler.removeCallbacksAndMessages(null);
		// Only clears the static reference if no newer instance has replaced it, so a newer
		// instance's handler stays reachable.
		if (rHandler == ownHandler) {
			rHandler = null;
		}
		super.onDestroy();
	}

	private void replaceFragment(Fragment fragment) {
		fm.beginTransaction().replace(R.id.fl_content, fragment).commit();
	}

	private void initView() {
		chooseGoodsTemplate = (RadioButton) findViewById(R.id.tab_choose_goods_template);
		takePhotoToRelease = (RadioButton) findViewById(R.id.tab_take_photo_to_release);
		tptrFragment = new TakePhotoToReleaseFragment();
		cgtFragment = new ChooseGoodsTemplateFragment();
		replaceFragment(cgtFragment);
		
		chooseGoodsTemplate.setOnCheckedChangeListener(this);
		takePhotoToRelease.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button being unchecked also fires this listener; only the newly checked one triggers
		// a swap.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tab_choose_goods_template:
				replaceFragment(cgtFragment);
				break;
			case R.id.tab_take_photo_to_release:
				replaceFragment(tptrFragment);
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class ReleaseHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TAB_CHOOSE_GOODS_TEMPLATE:
				chooseGoodsTemplate.setChecked(true);
				// A new instance that is not yet attached receives the next category bundle in
				// place of the one just shown.
				tptrFragment = new TakePhotoToReleaseFragment();
				break;
			case TAB_TAKE_PHOTO_TO_RELEASE:
				Bundle bundle = new Bundle();
				bundle.putStringArray("selectedCategoryString", (String[]) msg.obj);
				bundle.putInt("catid", msg.arg1);
				// Arguments are set before setChecked, because checking triggers the replace that
				// attaches the fragment.
				tptrFragment.setArguments(bundle);
				takePhotoToRelease.setChecked(true);
				break;

			default:
				break;
			}
		}
	}

}

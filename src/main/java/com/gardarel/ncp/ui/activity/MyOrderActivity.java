/*
 * Hosts the user's order lists as five radio tabs, each of which swaps a list fragment into
 * fl_content with its own order status code. The starting tab comes from the "tab" extra, which is
 * mapped to a radio button and checked. Checking the button fires onCheckedChanged, which loads
 * the fragment and records the tab in checkid. onActivityResult reads checkid to rebuild the
 * current list for three of the tabs. handleMessage writes the pending-payment count into that
 * tab's label.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseFragmentActivity;
import com.gardarel.ncp.ui.fragment.BatchOrOrderListFragment;
import com.gardarel.ncp.ui.fragment.OrderFragment;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;

import org.json.JSONObject;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy only while
	 * it still points to that same instance.
	 */
	public static MyOrderActivity myOrderActivity;
	/** 待支付 */
	public static final int TAB_MY_ORDER_TAB_WAITING_FOR_THE_PAYMENT = 0;
	/** 待发货 */
	public static final int TAB_MY_ORDER_TAB_WAITING_FOR_SHIP = 1;
	/** 已发货 */
	public static final int TAB_MY_ORDER_TAB_SHIPPED = 2;
	/** 完成 */
	public static final int TAB_MY_ORDER_TAB_COMPLETE = 3;
	/** 待评价 */
	public static final int TAB_MY_ORDER_TAB_WAITING_FOR_COMMENT = 4;
	private FragmentManager fm;
	private RadioButton myOrderTabWaitingForThePayment;
	private RadioButton myOrderTabWaitingForShip;
	private RadioButton myOrderTabShipped;
	private RadioButton myOrderTabComplete;
	private RadioButton myOrderTabWaitingForComment;
	private RadioGroup radioGroup;
	/**
	 * Id of the most recently checked tab, read by onActivityResult to decide which list to
	 * rebuild.
	 */
	private int checkid;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		myOrderActivity = MyOrderActivity.this;
		// fm must be set before the radioGroup.check calls below, because checking a tab runs
		// onCheckedChanged, which uses fm to swap fragments.
		fm=getSupportFragmentManager();
		initView();
		Bundle bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			// getInt returns 0 when "tab" is absent, so extras without that key open the
			// pending-payment tab. The complete tab maps to the my_order_tab_waiting_for_show
			// button.
			switch (bundle.getInt("tab")) {// 跳转到相应的订单页
			case TAB_MY_ORDER_TAB_COMPLETE:// 完成
				radioGroup.check(R.id.my_order_tab_waiting_for_show);
				
				break;
			case TAB_MY_ORDER_TAB_SHIPPED:// 已发货
				radioGroup.check(R.id.my_order_tab_shipped);
				break;
			case TAB_MY_ORDER_TAB_WAITING_FOR_SHIP:// 待发货
				radioGroup.check(R.id.my_order_tab_waiting_for_ship);
				
				break;
			case TAB_MY_ORDER_TAB_WAITING_FOR_THE_PAYMENT:// 待支付
				radioGroup.check(R.id.my_order_tab_waiting_for_the_payment);
				
				break;
			case TAB_MY_ORDER_TAB_WAITING_FOR_COMMENT:// 待评价
				radioGroup.check(R.id.my_order_tab_waiting_for_comment);
				break;
			}
		}
		// Created after the tab switch above, so it does not exist while the first fragment is
		// being loaded.
		handler=new Handler(this);
	}

	private void initView() {
		myOrderTabWaitingForThePayment = (RadioButton) findViewById(R.id.my_order_tab_waiting_for_the_payment);
		myOrderTabShipped = (RadioButton) findViewById(R.id.my_order_tab_shipped);
		myOrderTabWaitingForShip = (RadioButton) findViewById(R.id.my_order_tab_waiting_for_ship);
		myOrderTabComplete = (RadioButton) findViewById(R.id.my_order_tab_waiting_for_show);
		myOrderTabWaitingForComment = (RadioButton) findViewById(R.id.my_order_tab_waiting_for_comment);
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		myOrderTabWaitingForThePayment.setOnCheckedChangeListener(this);
		myOrderTabShipped.setOnCheckedChangeListener(this);
		myOrderTabWaitingForShip.setOnCheckedChangeListener(this);
		myOrderTabComplete.setOnCheckedChangeListener(this);
		myOrderTabWaitingForComment.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The previously checked button also reports a change with isChecked false, so this guard
		// limits each switch to one fragment replacement.
		if(isChecked){
			checkid = buttonView.getId();
			switch (checkid) {
			case R.id.my_order_tab_waiting_for_the_payment: //我的订单-待支付
				// Each list tab passes its status code to BatchOrOrderListFragment: "0", "2", "3"
				// and "4". The comment tab instead uses OrderFragment with "10".
				Tools.replaceFragment(R.id.fl_content, new BatchOrOrderListFragment(false, "0"), fm);
				break;
			case R.id.my_order_tab_waiting_for_ship:// 我的订单-待发货
				Tools.replaceFragment(R.id.fl_content, new BatchOrOrderListFragment(false, "2"), fm);
				break;
			case R.id.my_order_tab_shipped:// 我的订单-已发货 
				Tools.replaceFragment(R.id.fl_content, new BatchOrOrderListFragment(false, "3"), fm);
				
				break;
			case R.id.my_order_tab_waiting_for_show:// 我的订单-待收货,待自提
				Tools.replaceFragment(R.id.fl_content, new BatchOrOrderListFragment(false, "4"), fm);
				break;
			case R.id.my_order_tab_waiting_for_comment:// 我的订单-待评价
				Tools.replaceFragment(R.id.fl_content, new OrderFragment(false, "10"), fm);
				
				break;
			default:
				break;
			}
		}	
	}
	
	/*
	 * 刷新订单
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-zero result code rebuilds the current list, but only for the comment,
		// waiting-for-show and pending-payment tabs; the other two tabs are not reloaded.
		if(resultCode!=0){
			if(checkid==R.id.my_order_tab_waiting_for_comment){
				Tools.replaceFragment(R.id.fl_content, new OrderFragment(false, "10"), fm);
				
			}else if(checkid==R.id.my_order_tab_waiting_for_show){
				Tools.replaceFragment(R.id.fl_content, new BatchOrOrderListFragment(false, "4"), fm);
				
			}else if(checkid==R.id.my_order_tab_waiting_for_the_payment){
				Tools.replaceFragment(R.id.fl_content, new BatchOrOrderListFragment(false, "0"), fm);
				
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer instance that has already replaced the static reference from
		// being cleared.
		if (myOrderActivity == this) {
			myOrderActivity = null;
		}
		super.onDestroy();
	}
	/*
	 * 更新待支付数量
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
			try {
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					// A missing "wipay" gives 0. A value of 3 makes the label "待支付(3)".
					int wipay = jsonObject.optInt("wipay");
					myOrderTabWaitingForThePayment.setText("待支付("+wipay+")");
				}
			} catch (Exception e) {
				ObjectUtil.writeLog("数据解析失败", e.getLocalizedMessage());
			}

			break;

		}
		return true;
	}
}

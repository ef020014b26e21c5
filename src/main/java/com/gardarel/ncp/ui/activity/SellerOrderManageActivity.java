/*
 * Shows a seller's orders in four tabs, each a radio button that replaces the content area with an
 * OrderFragment for one order status. The starting tab comes from the "tab" extra: onCreate checks
 * the matching button, and that check fires onCheckedChanged, which loads the fragment.
 */
package com.gardarel.ncp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseFragmentActivity;
import com.gardarel.ncp.ui.fragment.OrderFragment;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;

/**
 * 卖家订单管理
 */
public class SellerOrderManageActivity extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * 已支付(待发货)
	 */
	public static final int TAB_SELLER_ORDER_PAID = 0;
	/**
	 * 待付款
	 */
	public static final int TAB_SELLER_ORDER_WAITING_FOR_THE_PAYMENT = 1;
	/**
	 * 已发货
	 */
	public static final int TAB_SELLER_ORDER_SHIPPED = 2;
	/**
	 * 完成
	 */
	public static final int TAB_SELLER_ORDER_COMPLETE = 3;

	private RadioButton sellerOrderPaid;

	private RadioButton sellerOrderWaitingForThePayment;

	private RadioButton sellerOrderShipped;

	private RadioButton sellerOrderComplete;

	private FragmentManager fm;

	private Bundle bundle;

	/**
	 * Stays -1 when no extras arrive; an unknown tab value checks nothing, so this code loads no
	 * fragment.
	 */
	private int result = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_order);
		fm = getSupportFragmentManager();
		initView();
		// initView must run first, because setChecked below fires onCheckedChanged through the
		// listeners it attaches.
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			// A missing tab key reads as 0, which selects the paid tab.
			result = bundle.getInt("tab");
			switch (result) {
			case TAB_SELLER_ORDER_PAID:
				sellerOrderPaid.setChecked(true);
				break;
			case TAB_SELLER_ORDER_WAITING_FOR_THE_PAYMENT:
				sellerOrderWaitingForThePayment.setChecked(true);
				break;
			case TAB_SELLER_ORDER_SHIPPED:
				sellerOrderShipped.setChecked(true);
				break;
			case TAB_SELLER_ORDER_COMPLETE:
				sellerOrderComplete.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		sellerOrderPaid = (RadioButton) findViewById(R.id.rb_paid);
		sellerOrderWaitingForThePayment = (RadioButton) findViewById(R.id.rb_waiting_for_the_payment);
		sellerOrderShipped = (RadioButton) findViewById(R.id.rb_shipped);
		sellerOrderComplete = (RadioButton) findViewById(R.id.rb_complete);

		sellerOrderPaid.setOnCheckedChangeListener(this);
		sellerOrderWaitingForThePayment.setOnCheckedChangeListener(this);
		sellerOrderShipped.setOnCheckedChangeListener(this);
		sellerOrderComplete.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only a newly checked button builds a
		// fragment.
		if (isChecked) {
			switch (buttonView.getId()) {
			// Tab to status string: paid → "2", awaiting payment → "0", shipped → "3", complete →
			// "4". For example, tab 1 from the seller center checks rb_waiting_for_the_payment and
			// loads status "0".
			case R.id.rb_paid:
				Tools.replaceFragment(R.id.fl_content, new OrderFragment(true,
						"2"), fm);
				break;
			case R.id.rb_waiting_for_the_payment:
				Tools.replaceFragment(R.id.fl_content, new OrderFragment(true,
						"0"), fm);
				break;
			case R.id.rb_shipped:
				Tools.replaceFragment(R.id.fl_content, new OrderFragment(true,
						"3"), fm);
				break;
			case R.id.rb_complete:
				Tools.replaceFragment(R.id.fl_content, new OrderFragment(true,
						"4"), fm);
				break;
			}
		}
	}
}

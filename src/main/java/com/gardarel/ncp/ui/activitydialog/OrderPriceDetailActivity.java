/*
 * Shows the price breakdown of one order, taken from the serializable "orderlist" extra. onCreate
 * passes control to the base class's onCreateInfo. initActivity makes the window fill the screen,
 * findAll reads the extra and fills the price fields through setPrice, and bindBtnEvent wires the
 * close icon that finishes the activity.
 */
package com.gardarel.ncp.ui.activitydialog;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.OrderList;

/**
 * 订单价格明细
 *
 */
public class OrderPriceDetailActivity extends BaseActivity implements View.OnClickListener {

	private OrderList orderList;
	private ImageView ivClose;
	private TextView starcoinPrice; //星币抵现
	private TextView couponPrice; // 优惠券详情
	private TextView orderPrice; //订单总价
	private TextView goodsTotalPrice; //商品总金额
	private TextView saleSubPrice;//订单优惠
	private TextView orderNo; //订单编码
	private TextView sellerModifyNotice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called here; Android requires it, and it happens only in
		// initActivity, so that method must be reached through onCreateInfo.
		onCreateInfo(savedInstanceState);
	}
	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activitydialog_order_price_detail);
		// Stretches the dialog-styled window to the full screen width and height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
		
	}
	@Override
	public void findAll() {
		ivClose = (ImageView) findViewById(R.id.iv_close);
		
		orderNo = (TextView) findViewById(R.id.order_no);
		orderPrice = (TextView) findViewById(R.id.order_price);
		goodsTotalPrice = (TextView) findViewById(R.id.goods_total_price);
		saleSubPrice = (TextView) findViewById(R.id.sale_sub_price);
		
		couponPrice = (TextView) findViewById(R.id.coupon_price);
		starcoinPrice = (TextView) findViewById(R.id.starcoin_price);
		sellerModifyNotice = (TextView) findViewById(R.id.seller_modify_notice);
		bundle = getIntent().getExtras();
		// The order must be passed under the key "orderlist"; all six price fields are filled from
		// it right away.
		orderList = (OrderList) bundle.getSerializable("orderlist");
		setPrice(orderList);
	}
	
	/**
	 * 设置价格
	 * @param orderlist
	 */
	private void setPrice(OrderList orderlist){

		orderNo.setText(getString(R.string.order_no) + orderlist.getOrderscode());
		orderPrice.setText("¥"+ObjectUtil.formatPriceStr(orderlist.getTrademoney()));
		goodsTotalPrice.setText("¥"+ObjectUtil.formatPriceStr(orderlist.getAmountmoney()));
		// The promotion discount and the coupon amount show 0.00 when they are empty or NaN, so
		// neither can print "NaN".
		saleSubPrice.setText("¥"+ObjectUtil.formatPriceStr(ObjectUtil.isNotEmptyAndNaN(orderlist.getFulltosendmoney()) ? orderlist.getFulltosendmoney() : 0.0));
		
		couponPrice.setText("¥"+ObjectUtil.formatPriceStr(ObjectUtil.isNotEmptyAndNaN(orderlist.getCouponmoney()) ? orderlist.getCouponmoney() : 0.0));
		// Star coins are stored as an integer count, and 100 coins equal one unit of money; the
		// cast to double keeps the fraction, so 250 coins show as 2.50 rather than 2.
		starcoinPrice.setText("¥"+ObjectUtil.formatPriceStr(((double)orderlist.getStarcoin()) / 100));
	}	
	@Override
	public void bindBtnEvent() {
		ivClose.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
	}
}

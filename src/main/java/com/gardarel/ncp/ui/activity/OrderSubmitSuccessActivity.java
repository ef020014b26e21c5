/*
 * Confirms a submitted order and lets the user either open the order list on the awaiting-shipment
 * tab or ask MainActivity's static handler to go to the home tab. App.refreshCart is set to true
 * on create, on every finish and on back.
 */
package com.gardarel.ncp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.Tools;

/**
 * 提交订单成功
 * 
 */
public class OrderSubmitSuccessActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvGoOnShopping;	//继续购物
	private TextView tvSeeOrder;		//查看订单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit_success);
		App.refreshCart = true;
		tvGoOnShopping = (TextView) findViewById(R.id.go_on_shopping);
		tvSeeOrder = (TextView) findViewById(R.id.see_order);
		tvGoOnShopping.setOnClickListener(this);
		tvSeeOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_order:
			Bundle bundle = new Bundle();
			bundle.putInt("tab", MyOrderActivity.TAB_MY_ORDER_TAB_WAITING_FOR_SHIP);
			Tools.changeActivity(this,MyOrderActivity.class, bundle);
			break;
		case R.id.go_on_shopping:
			// The handler is static and may not be set, so the home request is skipped when it is
			// null; the screen still closes.
			if (MainActivity.mHandler != null) {
				MainActivity.mHandler.sendEmptyMessage(MainActivity.GOTOHOME);
			}
			break;
		default:
			break;
		}
		finish();
	}
	@Override
	public void finish() {
		App.refreshCart = true;
		super.finish();
	}
	@Override
	public void onBackPressed() {
		App.refreshCart = true;
		super.onBackPressed();
	}
}

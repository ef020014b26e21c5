package com.gardarel.ncp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.MyOrderActivity;
import com.gardarel.ncp.ui.activity.OrderConfirmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Flows that cross two groups' screens and stand-in parts, as a user runs them from Home. */
@RunWith(AppTestRunner.class)
public class IntegrationTest {

	@Before
	public void setUp() throws Exception {
		Ui.resetBackend();
	}

	/** Checkout (cart) with a home-delivery fee, then My orders (orders): the unpaid batch asks what checkout asked, the fee counted once. */
	@Test
	public void checkedOutBatchAsksInMyOrdersWhatCheckoutAsked() {
		MainActivity main = Ui.home();
		Ui.logInFromHome(main, "13800000001", "123456");
		Ui.tap(main, R.id.main_tab_car);
		Ui.tap(main, R.id.btn_go_order);
		OrderConfirmActivity confirm = Ui.next(main);
		Ui.tap(confirm, R.id.rb_online_payment);
		Ui.tap(confirm, R.id.btn_submit_order);
		assertTrue(Ui.text(Ui.next(confirm)).contains("应付金额¥65.55"));
		Ui.tap(main, R.id.main_tab_home);
		Ui.tap(main, R.id.ib_my_order);
		MyOrderActivity orders = Ui.next(main);
		ListView batches = orders.findViewById(R.id.lv_batch);
		assertTrue(Ui.text(batches.getChildAt(0)), Ui.text(batches.getChildAt(0)).contains("¥65.55"));
		batches.performItemClick(batches.getChildAt(0), 0, 0);
		Activity batch = Ui.next(orders);
		assertEquals("应付金额¥65.55", ((TextView) batch.findViewById(R.id.tv_need_to_pay)).getText().toString());
	}
}

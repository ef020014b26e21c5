/*
 * Handles the buttons of a dialog for two order actions that share one request body. A positive
 * click with a non-empty order opens a tip dialog and starts a background request, whose result
 * goes to the caller's handler. Every click, whatever the button, dismisses the dialog.
 */
package com.gardarel.ncp.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.IInterfaceName;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.OrderList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 说明：确认收货/取消订单对话框的按钮监听。点击确认按钮时提交请求，结果发回调用者的handler：
 * 确认收货(action 3)为what 4，取消订单(action 2)为what 6
 */
public class ConfirmReceiptListener implements DialogInterface.OnClickListener {
	private Handler handler;
	private OrderList order;
	private Activity activity;
	/** 3确认收货，2取消订单 */
	private int action;

	public ConfirmReceiptListener(Handler handler, OrderList order, Activity activity, int action) {
		this.handler = handler;
		this.order = order;
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && ObjectUtil.isNotEmpty(order)) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			// "0" is sent as the user id when none is stored.
			params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
			params.put("itemid", order.getOrderscode());// 订单号
			params.put("type", "1");
			// Any action other than 3 or 2 sends nothing and only dismisses.
			if (action == 3) {// 确认收货
				Tools.openTipDialog(activity);
				ObjectUtil.startThreed(new ThreedRequest(handler, 4, params, IInterfaceName.confirmreceipt));
			} else if (action == 2) {// 取消订单
				Tools.openTipDialog(activity);
				ObjectUtil.startThreed(new ThreedRequest(handler, 6, params, IInterfaceName.usercancelorder));
			}
		}
		// This also runs for the negative button and when the order is empty.
		dialog.dismiss();
	}
}

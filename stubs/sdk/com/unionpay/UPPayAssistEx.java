package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Stand-in for the UnionPay payment SDK (UPPayAssistEx), which can't be had. It pays nothing: every
 * payment comes back to the caller's onActivityResult with the extra pay_result = "fail". Only a
 * test's own call to setTestResult may make the next payment answer "success" (or "cancel").
 */
public class UPPayAssistEx {

	private static String testResult;

	/** Test hook: the pay_result the next startPay delivers; null restores the unpaid answer. */
	public static void setTestResult(String payResult) {
		testResult = payResult;
	}

	/**
	 * Starts a payment for the transaction number tn. Returns 0 (the control is there); the result
	 * reaches activity.onActivityResult after this call returns, as the real control's would.
	 */
	public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
		final Intent data = new Intent();
		data.putExtra("pay_result", testResult != null ? testResult : "fail");
		testResult = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}

	/** There is no plugin to install here. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}

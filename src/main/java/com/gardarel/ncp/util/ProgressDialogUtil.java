/*
 * Keeps one shared progress dialog in a static field so screens can show and hide a loading
 * indicator, and also builds a two-button confirmation dialog. showDialog reuses the dialog while
 * it is visible and only updates its message; hideDialog dismisses whichever dialog was created
 * last.
 */
package com.gardarel.ncp.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 读取Dialog
 */
public class ProgressDialogUtil{

	private static ProgressDialog pd;

	private ProgressDialogUtil() {
	}

	public static void showDialog(Context context, String title, String msg) {
		if (ObjectUtil.isNotEmpty(context)) {
			// While a dialog is visible, only its message changes; the new title and context are
			// ignored.
			if (ObjectUtil.isNotEmpty(pd) && pd.isShowing()) {
				pd.setMessage(msg);
			} else {
			pd = ProgressDialog.show(context, title, msg);
			pd.setCancelable(true);
			}
		}
	}

	public static void hideDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	/**
	 * 显示AlertDialog
	 * @param msg
	 * @param posiText
	 * @param negText
	 * @param listener
	 * @param context
	 */
	public static void alertDialog(String msg,String posiText,String negText,DialogInterface.OnClickListener listener,Context context) {
		if (ObjectUtil.isNotEmpty(context)) {
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setMessage(msg);
			builder.setTitle("提示");
			builder.setCancelable(true);
			// Both buttons share one listener, which tells them apart by its which argument. Null
			// or empty labels fall back to the default texts.
			builder.setPositiveButton(ObjectUtil.isNotEmpty(posiText)?posiText:"确认",listener);
			builder.setNegativeButton(ObjectUtil.isNotEmpty(negText)?negText:"取消",listener);
			builder.create().show();
		}
	}

}

/*
 * Wraps ActivityManager.getMemoryClass, the per-app heap limit in megabytes, for the image cache
 * code.
 */
package com.gardarel.ncp.geturlimage;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 说明：图片缓存用的工具方法
 */
public class Utils {

	private Utils() {
	}

	/**
	 * 说明：应用可用内存（MB）
	 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}

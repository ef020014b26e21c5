package com.gardarel.ncp.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 说明：版本信息
 */
public class VersionUtil {

	private VersionUtil() {
	}

	/**
	 * 说明：取当前应用的版本号(versionCode)
	 */
	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}

/*
 * Holds one static helper that checks whether a package is installed by asking PackageManager for
 * its info and treating NameNotFoundException as absent.
 */
package com.taltetro.cloud.pos.pax;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PaxUtil {

	private PaxUtil() {
	}

	/** 是否已安装指定包名的应用 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

/*
 * Stand-in for Huawei ID sign-in. HMS Core is not on this host, so every sign-in fails with
 * SERVICE_MISSING, as on a phone without it.
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;

public class HuaweiIdAuthManager {
	public static final int SERVICE_MISSING = 1;

	/** Returns the sign-in status. */
	public static int signIn(Activity activity) {
		return SERVICE_MISSING;
	}
}

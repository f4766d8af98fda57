/* Stand-in for Huawei Mobile Services (HMS Core is not on this host): it only keeps the application. */
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
	private static Application sApplication;

	public static void setApplication(Application application) {
		sApplication = application;
	}
}

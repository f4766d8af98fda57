/*
 * Stand-in for the MSA OAID SDK (not served here). It answers as a device without OAID support:
 * the listener hears isSupport false with no supplier, and InitSdk returns 1008612.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
	public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

	public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
		listener.OnSupport(false, null);
		return INIT_ERROR_DEVICE_NOSUPPORT;
	}
}

/* Stand-in for AppGallery Connect's lazily opened configuration stream (the SDK is not served here). */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
	final Context mContext;

	public LazyInputStream(Context context) {
		mContext = context;
	}

	public abstract InputStream get(Context context);
}

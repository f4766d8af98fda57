/*
 * Stand-in for AppGallery Connect's configuration (the SDK is not served here): overlayWith reads
 * the JSON that the stream gives and keeps it.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {
	private JSONObject mConfig = new JSONObject();

	public static AGConnectServicesConfig fromContext(Context context) {
		return new AGConnectServicesConfig();
	}

	public void overlayWith(LazyInputStream lazyInputStream) {
		InputStream in = lazyInputStream.get(lazyInputStream.mContext);
		if (in == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			mConfig = new JSONObject(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}
}

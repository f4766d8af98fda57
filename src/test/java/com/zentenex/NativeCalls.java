/*
 * Robolectric shadows replace the native game methods of GBActivity, GBSpeaker and AppUtils and
 * record each call in static fields that tests read and clear. Test classes turn on the shadow
 * they need through @Config and call clear before starting an activity.
 */
package com.zentenex;

import com.ls.gamebox.GBActivity;
import com.ls.gamebox.GBSpeaker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test shadows of the native game: each call that reaches a native method is recorded. */
public class NativeCalls {
	/** "name" or "name:argument:argument", in the order the calls came. */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	/** The bytes of every onMicData call, joined. */
	public static final ByteArrayOutputStream MIC_DATA = new ByteArrayOutputStream();

	/**
	 * Both records are static and outlive a test, so each test clears them itself.
	 */
	public static void clear() {
		CALLS.clear();
		MIC_DATA.reset();
	}

	@Implements(GBActivity.class)
	public static class ShadowGBActivity extends ShadowActivity {
		@Implementation
		protected static void dialogCallback() {
			CALLS.add("dialogCallback");
		}
	}

	@Implements(GBSpeaker.class)
	public static class ShadowGBSpeaker {
		@Implementation
		protected static void onMicOpen() {
			CALLS.add("onMicOpen");
		}

		@Implementation
		protected static void onMicData(byte[] data) {
			// Only the bytes are kept, with no CALLS entry, so tests compare the joined stream
			// with what the source fed.
			MIC_DATA.write(data, 0, data.length);
		}

		@Implementation
		protected static void onMicClose() {
			CALLS.add("onMicClose");
		}
	}

	@Implements(AppUtils.class)
	public static class ShadowAppUtils {
		@Implementation
		protected static void onHuaWeiAuthResp(String result) {
			CALLS.add("onHuaWeiAuthResp:" + result);
		}

		@Implementation
		protected static void onHuaWeiPaySuccess(String result) {
			CALLS.add("onHuaWeiPaySuccess:" + result);
		}

		@Implementation
		protected static void onHuaWeiPayFail(String result) {
			CALLS.add("onHuaWeiPayFail:" + result);
		}

		@Implementation
		protected static void onHuaWeiPayQueryResp(String ret, String data) {
			// The arguments are joined with colons, so empty data leaves a trailing colon.
			CALLS.add("onHuaWeiPayQueryResp:" + ret + ":" + data);
		}

		@Implementation
		protected static void onMiitResp(String ret, String data) {
			CALLS.add("onMiitResp:" + ret + ":" + data);
		}
	}
}

/*
 * Calls AppUtils's static bridge methods and the AppActivity purchase path behind them, with
 * AppUtils's native callbacks replaced by NativeCalls recorders, so each result reads as
 * "name:args". Sign-in, OAID and purchases answer from stubs. IapClient stays unpaid unless a test
 * sets it paid, and it keeps owned purchases in static state.
 */
package com.zentenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.ls.gamebox.GBActivity;
import com.zentenex.game.huawei.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** AppUtils, the native game's bridge, and the AppActivity methods behind it, on the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.ShadowAppUtils.class)
public class AppUtilsTest {
	private static final String ORDER = "{\"productId\":\"gold_100\"}";
	private static final String PAY_FAIL = "onHuaWeiPayFail:" + IapClient.ORDER_STATE_FAILED;
	private AppActivity activity;

	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// IapClient's paid flag and owned purchases are static, so each test resets the flag and
		// consumes whatever an earlier test left owned, then clears the records that the consume
		// call made.
		IapClient.setPaid(false);
		activity.consumeOwnedPurchase();
		NativeCalls.clear();
	}

	@Test
	public void copyPutsTextOnTheClipboard() {
		AppUtils.copy("abc");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abc", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		assertEquals(activity.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void umengEventsReachMobclickAgent() {
		AppUtils.umengEvent("level_up");
		AppUtils.umengEventEx("buy", "gold");
		// Nothing is asserted: the test passes if posting and running the events throws nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void oaidReportsAnUnsupportedDevice() {
		AppUtils.getMiitOAid();
		// The failure text arrives as the result, followed by empty data.
		assertEquals(Arrays.asList("onMiitResp:获取OAID：不支持的设备:"), NativeCalls.CALLS);
	}

	@Test
	public void signInReportsTheResult() {
		AppUtils.HuaWeiLogin();
		assertEquals(Arrays.asList("onHuaWeiAuthResp:" + HuaweiIdAuthManager.SERVICE_MISSING), NativeCalls.CALLS);
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsPaid() throws Exception {
		AppUtils.HuaWeiPay(ORDER, "order-1");
		// While unpaid, the order fails with ORDER_STATE_FAILED.
		assertEquals(Arrays.asList(PAY_FAIL), NativeCalls.CALLS);

		NativeCalls.clear();
		IapClient.setPaid(true);
		AppUtils.HuaWeiPay(ORDER, "order-1");
		assertEquals(1, NativeCalls.CALLS.size());
		String call = NativeCalls.CALLS.get(0);
		assertTrue(call, call.startsWith("onHuaWeiPaySuccess:"));
		JSONObject purchase = new JSONObject(call.substring("onHuaWeiPaySuccess:".length()));
		assertEquals("gold_100", purchase.getString("productId"));
		// OidJson is passed on unchanged as the developer payload.
		assertEquals("order-1", purchase.getString("developerPayload"));
	}

	@Test
	public void ownedPurchasesAreConsumedOnce() throws Exception {
		IapClient.setPaid(true);
		AppUtils.HuaWeiPay(ORDER, "order-1");
		NativeCalls.clear();
		AppUtils.HuaWeiPayQuery();
		AppUtils.HuaWeiPayQuery();
		String prefix = "onHuaWeiPayQueryResp:" + IapClient.ORDER_STATE_SUCCESS + ":";
		// The first query consumes the one owned purchase and lists it.
		JSONArray consumed = new JSONArray(NativeCalls.CALLS.get(0).substring(prefix.length()));
		assertEquals(1, consumed.length());
		assertEquals("gold_100", consumed.getJSONObject(0).getString("productId"));
		// The second query finds nothing owned and reports success with an empty array.
		assertEquals(prefix + "[]", NativeCalls.CALLS.get(1));
	}

	@Test
	public void genericPurchaseGoesThroughHuaweiPay() {
		GBActivity.purchase("gold_100");
		// The generic purchase ends in the same unpaid failure record as HuaWeiPay.
		assertEquals(Arrays.asList(PAY_FAIL), NativeCalls.CALLS);
	}
}

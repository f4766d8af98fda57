/*
 * Drives GBActivity's static helpers the way the native game would, on a fully started AppActivity
 * whose system services are Robolectric shadows. Each test first sets a shadow's state (a
 * broadcast, signal strength, connectivity, phone ids or package metadata) and then checks what
 * the helper reads back. The dialog tests click buttons and check the native callback that
 * NativeCalls records. CALLS is static and shared by every test, so startApp clears it before
 * building the activity, and main-looper tasks only run when idle() is called.
 */
package com.ls.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zentenex.AppActivity;
import com.zentenex.AppUtils;
import com.zentenex.NativeCalls;
import com.zentenex.game.huawei.R;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

/** The GBActivity helpers, called as the native game calls them on the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.ShadowGBActivity.class)
public class GBActivityTest {
	private AppActivity activity;
	private ShadowTelephonyManager telephony;

	@Before
	public void startApp() {
		// Cleared before the activity starts, so records left by an earlier test cannot pass or
		// break this test's list comparisons.
		NativeCalls.clear();
		// setup() runs onCreate, which hands the activity to AppUtils, sets the icon and syncs
		// OpenUDID before any test step runs.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
	}

	private static void idle() {
		// Runs the tasks queued on the main looper; the broadcast, the telephony callback and the
		// dialog clicks here are only delivered after this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryLevelComesFromTheBroadcast() {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		idle();
		// A level of 45 on a scale of 100 gives 45 / 100 = 0.45, and the float comparison allows
		// 1e-6 of rounding.
		assertEquals(0.45f, GBActivity.getElectricity(), 1e-6f);
	}

	@Test
	public void signalLevelsComeFromTheCallbackAndWifi() {
		telephony.setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build()))
				.build());
		// Lets the telephony callback run before the level is read.
		idle();
		// An RSSI of -73 dBm is expected to come out as level 20.
		assertEquals(20, GBActivity.getMobileNetLevel());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-60);
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// The Wi-Fi level is the raw RSSI as set, -60, and it is read on demand with no looper
		// step.
		assertEquals(-60, GBActivity.getLocalWifiLevel());
	}

	@Test
	public void networkChecksAnswerFromConnectivityManager() {
		ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		connectivity.setActiveNetworkInfo(wifi);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// With both networks set connected and Wi-Fi active, all three checks are true.
		assertTrue(GBActivity.isInternetConnectionAvailable());
		assertTrue(GBActivity.isLocalWifiAvailable());
		assertTrue(GBActivity.isMobileNetAvailable());

		connectivity.setActiveNetworkInfo(null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With the active network and both typed entries set to null, every check must return
		// false rather than throw.
		assertFalse(GBActivity.isInternetConnectionAvailable());
		assertFalse(GBActivity.isLocalWifiAvailable());
		assertFalse(GBActivity.isMobileNetAvailable());
	}

	@Test
	public void deviceIdsComeFromThePhone() {
		String openUDID = OpenUDID_manager.getOpenUDID();
		// The id comes from OpenUDID_manager's sync in onCreate, so both readers agree before any
		// phone id is set.
		assertEquals(openUDID, GBActivity.getOpenUDID());

		telephony.setDeviceId("860000000000001");
		telephony.setSubscriberId("460001234567890");
		assertEquals("860000000000001", GBActivity.getDeviceId_2());
		assertEquals("860000000000001", AppUtils.getDeviceId());
		assertEquals("460001234567890", GBActivity.getImsi());
		assertEquals(openUDID, GBActivity.getOpenUDID());

		telephony.setDeviceId(null);
		// A null device id is reported as an empty string.
		assertEquals("", AppUtils.getDeviceId());
		telephony.setReadPhoneStatePermission(false);
		// Without the phone-state permission the id is also an empty string, not an exception.
		assertEquals("", GBActivity.getDeviceId_2());
	}

	@Test
	public void channelIdWinsOverUmengChannel() {
		assertEquals("huawei", AppUtils.getUmengChannel());
		// The mutable package info is changed in place, so the app's next metadata read sees the
		// new key.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("ChannelId", "store");
		assertEquals("store", GBActivity.getChannelId());
		// getUmChannelId still answers huawei and is not affected by ChannelId.
		assertEquals("huawei", GBActivity.getUmChannelId());
	}

	@Test
	public void vibrationTakesSeconds() {
		// The argument is in seconds, so 0.25 s must reach the vibrator as 250 ms.
		GBActivity.vibration(0.25f);
		assertEquals(250, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void dialogButtonsReachDialogCallback() {
		GBActivity.showDialog("message", "title", "OK");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("title", shadowOf(dialog).getTitle().toString());
		assertEquals("message", shadowOf(dialog).getMessage().toString());
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button yields exactly one dialogCallback record.
		assertEquals(Arrays.asList("dialogCallback"), NativeCalls.CALLS);

		GBActivity.showDialogEx("message", "title", "OK", "No");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button adds nothing: the list is not cleared between the two dialogs, so it
		// still holds only the first callback.
		assertEquals(Arrays.asList("dialogCallback"), NativeCalls.CALLS);
	}

	@Test
	public void permissionScreensAreStarted() {
		String pkg = activity.getPackageName();
		GBActivity.gotoMiuiPermission();
		// getNextStartedActivity takes the started intents off in order, so each check gets the
		// one started by the call just before it.
		Intent miui = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.miui.permcenter.permissions.AppPermissionsEditorActivity", miui.getComponent().getClassName());
		assertEquals(pkg, miui.getStringExtra("extra_pkgname"));

		GBActivity.gotoMeizuPermission();
		Intent meizu = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.meizu.safe.security.SHOW_APPSEC", meizu.getAction());
		assertEquals(pkg, meizu.getStringExtra("packageName"));

		GBActivity.gotoHuaweiPermission();
		assertEquals("com.huawei.permissionmanager.ui.MainActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		GBActivity.gotoAppDetailSettingIntent();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The app-details screen is aimed at this package through a package: URI.
		assertEquals(Uri.fromParts("package", pkg, null), details.getData());
	}
}

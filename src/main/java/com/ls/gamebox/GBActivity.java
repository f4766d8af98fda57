/*
 * Gives native game code static entry points for device queries, dialogs, vibration, purchases and
 * settings screens, all reached through one static Context that onCreate sets to the running
 * activity. onCreate also registers a battery receiver and a signal-strength listener that keep
 * m_Electricity and m_GsmSignalStrength current, and onDestroy unregisters both. The getters just
 * return those cached values. Methods that use m_Context need onCreate to have run first: only the
 * three network checks test it for null, and getDeviceId_2 catches the resulting exception. Dialog
 * button presses reach native code through dialogCallback on the GL thread, and purchase forwards
 * to the subclass's pay.
 */
package com.ls.gamebox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class GBActivity extends Cocos2dxActivity {

	/**
	 * Holds the most recently created GBActivity, so static methods called from native code can
	 * reach it. Each onCreate overwrites it and nothing clears it. purchase and both dialog
	 * methods cast it to GBActivity.
	 */
	private static Context m_Context = null;
	private BatteryReceiver batteryReceiver;
	private PhoneStateListener phoneStateListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_Context = this;
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registering and m_Electricity is filled without waiting for a change.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is kept in a field so onDestroy can pass this same instance with
		// LISTEN_NONE to stop the updates.
		tel.listen(phoneStateListener = new PhoneStateListener(){
			@Override
	        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
	            super.onSignalStrengthsChanged(signalStrength);
	            // Stores the raw GSM ASU value (0 to 31, or 99 when unknown), which
	            // getMobileNetLevel returns as is.
	            m_GsmSignalStrength = signalStrength.getGsmSignalStrength();
	        }
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	protected void onDestroy() {
		// Undoes both registrations made in onCreate, so neither one keeps delivering into this
		// activity after it is gone.
		unregisterReceiver(batteryReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Casting to float before dividing avoids integer truncation: level 45 and scale
				// 100 give 0.45. A missing level reads as 0 and a missing scale as 100.
				m_Electricity = (float) level / scale;
			}
		}
	}
	
	private static int m_IconID = 0;
	
	public static void setIconID(int id){
		m_IconID = id;
	}
	
	// 获取设备唯一id
	public static String getDeviceId_2() {
		// Starts as empty, so any exception, including one from an unset m_Context or a refused
		// permission, yields an empty string. A null returned by getDeviceId itself is passed
		// through.
		String deviceId="";
		try{
			TelephonyManager tManager = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = null == tManager ? "" : tManager.getDeviceId();
		}catch(Exception e){
			return deviceId;
		}
		return deviceId;
	}

	/**
	 * Reads the UMENG_CHANNEL string from the application's manifest meta-data. It returns null
	 * when that key is absent and an empty string when the package lookup fails.
	 */
	public static String getUmChannelId(){
		String channel="";
		try {
			ApplicationInfo appInfo = m_Context.getPackageManager().getApplicationInfo(m_Context.getPackageName(), PackageManager
					.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Prefers the ChannelId meta-data entry. It falls back to getUmChannelId when that entry is
	 * missing or the lookup fails, so the result can still be null or empty when neither key
	 * exists.
	 */
	public static String getChannelId(){
		String channel="";
		try {
			ApplicationInfo appInfo = m_Context.getPackageManager().getApplicationInfo(m_Context.getPackageName(), PackageManager
					.GET_META_DATA);
			channel = appInfo.metaData.getString("ChannelId");
			if(channel==null){
				channel = getUmChannelId();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			channel = getUmChannelId();
		}
		return channel;
	}

	/**
	 * Unlike getDeviceId_2 there is no fallback here: whatever getSubscriberId returns or throws
	 * reaches the caller.
	 */
	public static String getImsi() {
		TelephonyManager telephonyMgr = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephonyMgr.getSubscriberId();
	}

	public static void vibration(float seconds) {
		Vibrator vib = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
		// Converts seconds to milliseconds and truncates, so 0.25 becomes 250 ms and anything
		// under 0.001 becomes 0.
		vib.vibrate((int) (seconds * 1000));
	}

	/**
	 * Static bridge that lets native code start a purchase. m_Context must be a live GBActivity,
	 * and the subclass's pay decides what happens.
	 */
	public static void purchase(String productId) {
		((GBActivity) m_Context).pay(productId);
	}

	/**
	 * Each concrete activity implements this to handle a purchase of the given product id.
	 */
	public abstract void pay(final String id);

	/**
	 * When OpenUDID is initialised, its value is used. Otherwise the first non-empty value among
	 * the Android ID, SIM serial, device id and Wi-Fi MAC address wins. The random UUID made up
	 * front is the last resort, and that result differs on every call.
	 */
	public static String getOpenUDID() {
		String s = UUID.randomUUID().toString();
		if (OpenUDID_manager.isInitialized()) {
			s = OpenUDID_manager.getOpenUDID();
		} else {
			// Android ID
			String sAndroidID = android.provider.Settings.System.getString(
					m_Context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if (sAndroidID != null && sAndroidID.length() > 0) {
				s = sAndroidID;
			} else {
				// Others
				TelephonyManager tm = (TelephonyManager) m_Context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String sSimSerial = tm.getSimSerialNumber();
					if (sSimSerial != null && sSimSerial.length() > 0) {
						s = sSimSerial;
					} else {
						// IMEI
						String sIMEI = tm.getDeviceId();
						if (sIMEI != null && sIMEI.length() > 0) {
							s = sIMEI;
						} else {
							// Wlan Mac Address
							WifiManager wm = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
							if (wm != null) {
								String sWlanAdd = wm.getConnectionInfo().getMacAddress();
								if (sWlanAdd != null && sWlanAdd.length() > 0) {
									s = sWlanAdd;
								}
							}
						}
					}
				}
			}
		}
		return s;
	}
	
	public static boolean isInternetConnectionAvailable(){
		// These three checks return false instead of throwing when m_Context is not set yet or the
		// system has no matching network info.
		if(m_Context != null){
			ConnectivityManager cm = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if(ni != null){
				// isAvailable reports whether connectivity on that network is possible, not that
				// it is currently connected.
				return ni.isAvailable();
			}
		}
		
		return false;
	}
	
	/**
	 * 判断是否有可用的WIFI连接
	 */
	public static boolean isLocalWifiAvailable(){
		if(m_Context != null){
			ConnectivityManager cm = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(ni != null){
				return ni.isAvailable();
			}
		}
		
		return false;
	}
	
	/**
	 * 判断是否有可用的移动网络连接
	 */
	public static boolean isMobileNetAvailable(){
		if(m_Context != null){
			ConnectivityManager cm = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(ni != null){
				return ni.isAvailable();
			}
		}
		
		return false;
	}
	/**
	 * Battery charge as a fraction from 0 to 1, written by BatteryReceiver. It stays 0 until the
	 * first battery broadcast arrives.
	 */
	private static float m_Electricity = 0;
	
	public static float getElectricity() {
		return m_Electricity;
	}

	public static int getLocalWifiLevel() {
		WifiManager wifiManager = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// Returns the raw RSSI of the current Wi-Fi connection in dBm, not a bar level. No
		// connection check is made first.
		return wifiInfo.getRssi();
	}
	/**
	 * Cached by the listener registered in onCreate, and 0 before the first signal update.
	 */
	private static int m_GsmSignalStrength = 0;

	/**
	  ** ASU 0到31 
	  ** dBm 范围 -113dBm或者更小 到 -51dBm或者更大 
	  ** 
	  ** 0(=-113dBM or less) 1(-111dBM) 
	  ** 2 to 30(=-109 to -53dBm) 31(-51dBm or greater) 
	  ** 99(not known or not detectable) 
	  */  
	public static int getMobileNetLevel() {
		return m_GsmSignalStrength;
	}
	/**
	 * Implemented in native code. Both dialog methods call it when their positive button is
	 * pressed.
	 */
	private static native void dialogCallback();
	@SuppressWarnings("static-access")
	public static void showDialog(final String msg,final String title,final String btn) {
		final GBActivity act = (GBActivity)m_Context;
		// The dialog must be built on the UI thread, so it is posted there. The button handler
		// then posts dialogCallback to the GL thread, so native code is not called back on the UI
		// thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so the user can leave this dialog only through the button, which
				// triggers dialogCallback.
				new AlertDialog.Builder(act)
					.setCancelable(false)
					.setTitle(title)
					.setIcon(m_IconID)
					.setMessage(msg)
					.setPositiveButton(btn,new DialogInterface.OnClickListener() {
		                 @Override
		                 public void onClick(DialogInterface dialog, int which)
		                 {
		                 	act.runOnGLThread(new Runnable() {
		                 		@Override
		                 		public void run() {
		                 			GBActivity.dialogCallback();
		                 		}
		                 	});
		                 }
		             }).create().show();
			}
		});
	}
	/**
	 * Like showDialog but cancelable, with a cancel button that only closes it. Native code hears
	 * dialogCallback only for ok, never for cancel or back.
	 */
	public static void showDialogEx(final String msg,final String title,final String ok,final String cancel) {
		final GBActivity act = (GBActivity)m_Context;
		act.runOnUiThread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				new AlertDialog.Builder(act)
				    .setIcon(m_IconID)
					.setTitle(title)
					.setMessage(msg)
					.setNegativeButton(cancel,null)
					.setPositiveButton(ok,new DialogInterface.OnClickListener() {
		                 @Override
		                 public void onClick(DialogInterface dialog, int which)
		                 {
		                 	act.runOnGLThread(new Runnable() {
		                 		@Override
		                 		public void run() {
		                 			GBActivity.dialogCallback();
		                 		}
		                 	});
		                 }
		             }).create().show();
			}
		});
	}
	
	/**
	 * startActivity throws ActivityNotFoundException where this component does not exist.
	 * GBSpeaker relies on that to fall through to the next settings screen.
	 */
	public static void gotoMiuiPermission() {
		Intent i = new Intent("miui.intent.action.APP_PERM_EDITOR");
		ComponentName componentName = new ComponentName("com.miui.securitycenter",
				"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		i.setComponent(componentName);
		i.putExtra("extra_pkgname", m_Context.getPackageName());
		m_Context.startActivity(i);
	}
	
	public static void gotoMeizuPermission() {
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", m_Context.getPackageName());
		m_Context.startActivity(intent);
	}
	
	public static void gotoHuaweiPermission() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName comp = new ComponentName("com.huawei.systemmanager",
				"com.huawei.permissionmanager.ui.MainActivity");// 华为权限管理
		intent.setComponent(comp);
		m_Context.startActivity(intent);
	}
	
	public static void gotoAppDetailSettingIntent() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Picks the settings screen by API level. API 9 and up use the standard
		// application-details action with a package URI. API 8 and below use the older
		// InstalledAppDetails activity with the package name as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// API 9：Android 2.3
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", m_Context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", m_Context.getPackageName());
		}
		m_Context.startActivity(localIntent);
	}
	
}

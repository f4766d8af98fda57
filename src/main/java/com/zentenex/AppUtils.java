/*
 * Static bridge between native game code and the app's activity. setContext stores the AppActivity
 * that most calls need, and most requests are posted to its UI thread. Login, purchase and
 * purchase-query calls forward to AppActivity methods. The native methods declared at the end form
 * the path back to game code, and HuaWeiLoginReturn wraps onHuaWeiAuthResp. getMiitOAid
 * initialises the MdidSdkHelper SDK and reports through onMiitResp. Other helpers copy text, log
 * analytics events and read the channel or device id.
 */
package com.zentenex;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.zentenex.game.huawei.R;
import com.ls.gamebox.GBActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class AppUtils {
	/**
	 * Most methods here dereference this without a check, so setContext must run before native
	 * code calls in.
	 */
	private static AppActivity mAppActivity;
	private static final int THUMB_SIZE = 150;
	private static final int SDK_PAY_FLAG = 255;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class. For
	 * SDK_PAY_FLAG messages, each listed resultStatus code is mapped to its string resource, and
	 * result_other covers any other value.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				Map<String, String> result = (Map<String, String>) msg.obj;
				String resultStatus = result.get("resultStatus");
				// A message with what SDK_PAY_FLAG must carry a Map that has a "resultStatus" entry,
				// otherwise this throws.
				if (resultStatus.equals("9000")) {
					mAppActivity.getResources().getString(R.string.result_9000);
				} else if (resultStatus.equals("8000")) {
					mAppActivity.getResources().getString(R.string.result_8000);
				} else if (resultStatus.equals("4000")) {
					mAppActivity.getResources().getString(R.string.result_4000);
				} else if (resultStatus.equals("5000")) {
					mAppActivity.getResources().getString(R.string.result_5000);
				} else if (resultStatus.equals("6001")) {
					mAppActivity.getResources().getString(R.string.result_6001);
				} else if (resultStatus.equals("6002")) {
					mAppActivity.getResources().getString(R.string.result_6002);
				} else if (resultStatus.equals("6004")) {
					mAppActivity.getResources().getString(R.string.result_6004);
				} else {
					mAppActivity.getResources().getString(R.string.result_other);
				}
				break;
			}
		}
	};
	
	public static void setContext(AppActivity activity) {
		mAppActivity = activity;
	}
	
	public static String getUmengChannel (){
		return GBActivity.getUmChannelId();
	}
	
	public static void getMiitOAid(){
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When InitSdk throws, native code hears the exception as the message.
				try {
					// InitSdk returns a status code right away and may deliver the OAID later
					// through OnSupport. So native code can get two onMiitResp calls: one with the
					// status text and an empty id, and one with the OAID.
					int ret = MdidSdkHelper.InitSdk(mAppActivity, true, new IIdentifierListener() {
						@Override
						public void OnSupport(boolean isSupport, IdSupplier supplier) {
							if (supplier == null) {
								return;
							}
							String oaid = supplier.getOAID();
							String msg = "";
							// An unsupported device still sends whatever OAID the supplier
							// returned, with this message attached.
							if (!isSupport) {
								msg = "回调OAID：不支持的设备厂商";
							}
							// Each of the three onMiitResp calls is guarded this way, so below API
							// 29 native code gets no OAID reply at all.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
								onMiitResp(msg, oaid);
							}
						}
					});

					String idMsg;
					if (ret == 1008612) {
						idMsg = "获取OAID：不支持的设备";
					} else if (ret == 1008613) {
						idMsg = "获取OAID：加载配置文件出错";
					} else if (ret == 1008611) {
						idMsg = "获取OAID：不支持的设备厂商";
					} else if (ret == 1008614) {
						idMsg = "获取OAID：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
					} else if (ret == 1008615) {
						idMsg = "获取OAID：反射调用出错";
					} else {
						// Any code not matched above is reported with the success text.
						idMsg = "获取OAID：获取成功";
					}
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
						onMiitResp(idMsg, "");
					}
				}catch(Exception ex) {
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
						onMiitResp(String.valueOf(ex), "");
					}
				}
			}
		});
	}
	
	/**
	 * Unlike GBActivity.getDeviceId_2, this maps a null id to an empty string but lets exceptions,
	 * such as a refused phone-state permission, reach the caller.
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) mAppActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "";
		}
		return imei;
	}
	
	/**
	 * Encodes the bitmap as PNG, where the quality value is ignored. Recycling comes after
	 * compression, so the bytes are already in the stream.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type: "img" at time 12345 gives
		// "img12345". A null type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public static void copy(final String content) {
		mAppActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) mAppActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				// The same text serves as both the clip label and the clip content.
				ClipData cd = ClipData.newPlainText(content, content);
				cm.setPrimaryClip(cd);
				Toast.makeText(mAppActivity, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Posted to the UI thread like the other calls. The event id, and the data string in
	 * umengEventEx, go to MobclickAgent unchanged.
	 */
	public static void umengEvent(final String event) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(mAppActivity, event);
			}
		});
	}
	
	public static void umengEventEx(final String event, final String data) {
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(mAppActivity, event,data);
			}
		});
	}

	public static void HuaWeiLogin(){
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both Exception and Error from signIn are caught so the UI thread cannot
				// crash; native code then hears "-1".
				try{
					mAppActivity.signIn();
				}catch(Exception ex){
					HuaWeiLoginReturn("-1");
				}catch(Error ex){
					HuaWeiLoginReturn("-1");
				}
			}
		});
	}

	public static void HuaWeiPay(final String orderJson, final String OidJson){
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both JSON strings are passed to the activity unchanged.
				mAppActivity.createPurchaseIntent(orderJson, OidJson);
			}
		});
	}
	public static void HuaWeiPayQuery(){
		mAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAppActivity.consumeOwnedPurchase();
			}
		});
	}
	
	//登录返回结果
	public static void HuaWeiLoginReturn(String result) {
		onHuaWeiAuthResp(result);
	}

	/**
	 * Native entry points that carry results back to game code. Of these, only onHuaWeiAuthResp
	 * and onMiitResp are called in this class.
	 */
	public native static void onHuaWeiAuthResp(String result);

	public native static void onHuaWeiPaySuccess(String result);

	public native static void onHuaWeiPayFail(String result);

	public native static void onHuaWeiPayQueryResp(String ret, String data);

	public native static void onMiitResp(String ret, String data);
}

package com.zentenex;

import android.os.Bundle;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.ls.gamebox.GBActivity;
import com.ls.gamebox.GBSpeaker;
import com.zentenex.game.huawei.R;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity: wires the static helpers to itself and answers the native game's Huawei
 * sign-in and purchase calls through AppUtils.
 */
public class AppActivity extends GBActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setContext(this);
		GBActivity.setIconID(R.drawable.icon);
		GBSpeaker.init(this, R.drawable.icon, R.string.app_name);
		OpenUDID_manager.sync(this);
	}

	public void signIn() {
		AppUtils.HuaWeiLoginReturn(String.valueOf(HuaweiIdAuthManager.signIn(this)));
	}

	/** orderJson names the product as "productId"; OidJson is handed on as the developer payload. */
	public void createPurchaseIntent(String orderJson, String OidJson) {
		try {
			buy(new JSONObject(orderJson).getString("productId"), OidJson);
		} catch (JSONException e) {
			AppUtils.onHuaWeiPayFail(String.valueOf(IapClient.ORDER_STATE_FAILED));
		}
	}

	@Override
	public void pay(final String id) {
		buy(id, "");
	}

	private void buy(String productId, String payload) {
		String purchaseData = IapClient.createPurchase(productId, payload);
		if (purchaseData != null) {
			AppUtils.onHuaWeiPaySuccess(purchaseData);
		} else {
			AppUtils.onHuaWeiPayFail(String.valueOf(IapClient.ORDER_STATE_FAILED));
		}
	}

	/** Consumes every owned purchase and reports the consumed ones' data as a JSON array. */
	public void consumeOwnedPurchase() {
		JSONArray consumed = new JSONArray();
		int status = IapClient.ORDER_STATE_SUCCESS;
		try {
			for (String purchaseData : IapClient.obtainOwnedPurchases()) {
				JSONObject purchase = new JSONObject(purchaseData);
				status = IapClient.consumeOwnedPurchase(purchase.getString("purchaseToken"));
				if (status == IapClient.ORDER_STATE_SUCCESS) {
					consumed.put(purchase);
				}
			}
		} catch (JSONException e) {
			status = IapClient.ORDER_STATE_FAILED;
		}
		AppUtils.onHuaWeiPayQueryResp(String.valueOf(status), consumed.toString());
	}
}

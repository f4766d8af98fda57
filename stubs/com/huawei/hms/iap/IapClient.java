/*
 * Stand-in for Huawei's in-app purchases (HMS Core is not on this host). It answers unpaid,
 * ORDER_STATE_FAILED, unless a test's own call sets it paid; a purchase made while paid is owned
 * until consumed.
 */
package com.huawei.hms.iap;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapClient {
	public static final int ORDER_STATE_SUCCESS = 0;
	public static final int ORDER_STATE_FAILED = -1;

	private static boolean sPaid = false;
	/** The purchase data of each owned purchase, by purchase token. */
	private static final Map<String, String> sOwned = new LinkedHashMap<String, String>();

	/** For tests only: whether purchases are paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Returns the purchase data as JSON, or null when the purchase fails. */
	public static String createPurchase(String productId, String payload) {
		if (!sPaid) {
			return null;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("productId", productId);
		data.put("developerPayload", payload);
		data.put("purchaseToken", UUID.randomUUID().toString());
		String purchaseData = new JSONObject(data).toString();
		sOwned.put(data.get("purchaseToken"), purchaseData);
		return purchaseData;
	}

	/** The purchase data of each owned purchase. */
	public static List<String> obtainOwnedPurchases() {
		return new ArrayList<String>(sOwned.values());
	}

	public static int consumeOwnedPurchase(String purchaseToken) {
		return sOwned.remove(purchaseToken) != null ? ORDER_STATE_SUCCESS : ORDER_STATE_FAILED;
	}
}

/*
 * STAND-IN for Google Play's in-app billing service (not served by any registry). It is not
 * Google's code: an AIDL-style interface whose Stub is itself the service, answering the calls
 * that BillingManager makes. Nothing is ever paid here: a buy request is answered as canceled by
 * the user, and a purchase exists only when a test's own call puts it there (putPurchase).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService extends IInterface {

	/** Returns 0 if in-app billing of the type is supported. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** Returns RESPONSE_CODE (and BUY_INTENT when 0) for buying the product. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Returns RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST (the purchase JSONs owned). */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Consumes the owned purchase of the token; returns 0 or 8 (not owned). */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/** The binder side of the service; in this stand-in it is the service itself. */
	class Stub extends Binder implements IInAppBillingService {

		private static final int RESULT_OK = 0;
		private static final int RESULT_USER_CANCELED = 1;
		private static final int RESULT_ITEM_ALREADY_OWNED = 7;
		private static final int RESULT_ITEM_NOT_OWNED = 8;

		/** The purchases owned (purchase JSONs), put only by putPurchase. */
		private final ArrayList<String> purchases = new ArrayList<String>();

		public static IInAppBillingService asInterface(IBinder binder) {
			return (binder instanceof IInAppBillingService) ? (IInAppBillingService)binder : null;
		}

		/** For tests only: makes the purchase (its JSON: productId, purchaseToken, ...) owned. */
		public synchronized void putPurchase(String purchaseData) {
			purchases.add(purchaseData);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return RESULT_OK;
		}

		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			// Google Play answers 0 and a BUY_INTENT for an item not owned; this stub never does,
			// only 1 (canceled) or 7 (owned).
			bundle.putInt("RESPONSE_CODE", (find("productId", sku) >= 0) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
			return bundle;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			// Unlike Google Play, no INAPP_DATA_SIGNATURE_LIST is returned, and the type and
			// continuation token are ignored.
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
			return bundle;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			int index = find("purchaseToken", purchaseToken);
			if (index < 0) {
				return RESULT_ITEM_NOT_OWNED;
			}
			purchases.remove(index);
			return RESULT_OK;
		}

		/** The index of the purchase whose field has the value, or -1. */
		private int find(String field, String value) {
			for (int i = 0; i < purchases.size(); i++) {
				try {
					if (new JSONObject(purchases.get(i)).optString(field).equals(value)) {
						return i;
					}
				}
				catch (JSONException e) {
					// not a purchase
				}
			}
			return -1;
		}

	}

}

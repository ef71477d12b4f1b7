/*
 * Wraps a bound connection to the Google Play in-app billing service (API version 3) for one
 * activity. The constructor only starts binding; mService is set later in onServiceConnected, so
 * isBillingSupported and purchase work only after that, and dispose unbinds. purchase opens the
 * Play purchase UI with a fixed request code, and the activity must pass the matching result to
 * onActivityResult. That method consumes the purchase in the background, turns the purchase JSON
 * into a GoogleOrder and hands it to the app's GoogleManager. Every call needs the activity for
 * its package name, so none work after dispose.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fentador.android.control.Configuration;
import com.android.vending.billing.IInAppBillingService;
import com.elvovex.lib.cash.order.control.impl.google.GoogleManager;
import com.elvovex.lib.cash.order.control.impl.google.GoogleOrder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
	private static final int API_VERSION = 3;
	private static final String TAG = "AOC-BillingManager";
	/**
	 * Passed to startIntentSenderForResult; the hosting activity should route results carrying
	 * this code to onActivityResult.
	 */
	public static final int GDX_PAY_GOOGLE_ANDROID_REQUEST_CODE = 65281;

	/**
	 * Remote billing interface; null until the service connects, and null again after a disconnect
	 * or dispose.
	 */
	IInAppBillingService mService;
	private Activity activity;
	
	public BillingManager(Activity activity) {
		this.activity = activity;
		Log.d(TAG, "Service Connecting...");
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// since Android 5 a service is bound only by an explicit intent: Google Play's package
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous, so the constructor returns before mService is set.
		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "Service Connected.");
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	
	/**
	 * Acts only while the service is connected; afterwards activity is null, so the manager cannot
	 * be reused.
	 */
	public void dispose() {
		if (mService != null) {
			Log.d(TAG, "Service Shutdown!");
			activity.unbindService(mServiceConn);
			activity = null;
			mService = null;
		}
	}
	
	/**
	 * Returns true only when the service answers 0 (OK) for in-app items. Any exception, including
	 * a call made before the service has connected, is logged and yields false.
	 */
	public boolean isBillingSupported() {
		boolean checked = false;
		try {
			int response = mService.isBillingSupported(API_VERSION, activity.getPackageName(), "inapp");
			if (response == 0) {
			  checked = true;
			} else {
				Log.e(TAG, "Billing not supported: "+response);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error checking if billing is available.", e);
		}
		return checked;
	}

	/**
	 * Requests a buy intent and starts the Play purchase flow. It returns true once the flow is
	 * launched, not when payment completes; the outcome arrives later through onActivityResult.
	 * Requires a connected service.
	 */
	public boolean purchase(final String identifier, String developerPayload) {
		Bundle buyIntentBundle = null;
		try {
			buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(), identifier, "inapp", developerPayload);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot make purchase.", e);
			return false;
		}
		// 0 means OK. Code 7 is treated as already owned only for the static test product; any
		// other non-zero code aborts with false.
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		if (response == 0) {
			// ok!
		} else if (response == 7 && identifier.equals("android.test.purchased")) {
			// test item already owned: consume it in the background and request the buy intent again
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Lists the owned in-app purchases and consumes every one whose productId
						// is the test product, so it can be bought again. A JSON, remote or
						// consume failure is rethrown and ends this thread.
						ArrayList<String> purchases = mService.getPurchases(API_VERSION, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (String purchase: purchases) {
							JSONObject jo;
							String productId;
							try {
								jo = new JSONObject(purchase);
								productId = jo.getString("productId");
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
							
							if (productId.equals("android.test.purchased")) {
								// Takes the token from "token", or from "purchaseToken" when
								// "token" is absent.
								String token = jo.optString("token", jo.optString("purchaseToken"));
								int response = mService.consumePurchase(API_VERSION, activity.getPackageName(), token);
								if (response != 0) {
									throw new RuntimeException("Bad response code for consumePurchase(...):" + response);
								}
							}
						}
					} catch (RemoteException e) {
						throw new RuntimeException(e);
					}
				}
			}).start();
			
			try {
				// The second buy-intent request is sent right after the consume thread starts,
				// without waiting for it to finish.
				buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(), identifier, "inapp", developerPayload);
			} catch (RemoteException e) {
				Log.e(TAG, "Error getting buy intent.", e);
				return false;
			}
		} else {
			Log.e(TAG, "Bad response code for getBuyIntent(...):"+response);
			return false;
		}
		// Both the first bundle and the retried one reach here; the pending intent's sender opens
		// the Play UI.
		PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
		try {
			// start purchase flow (this brings up the Google Play UI)
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GDX_PAY_GOOGLE_ANDROID_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			return true;
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "Error sending by intent.", e);
			return false;
		} 
	}
	
	/**
	 * Returns null on success or an error message otherwise. requestCode is not checked, so the
	 * caller must forward only results for GDX_PAY_GOOGLE_ANDROID_REQUEST_CODE.
	 */
	public String onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return "Wrong result code during purchase: " + resultCode + ".";
		}
		
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		JSONObject jo;
		String orderId, productId;
		int purchaseState;
		String purchaseToken;
		String developerPayload;
		String notificationId = null;
		long transactionDate;
		try {
			// Every field is required. A missing key, or a non-numeric purchaseState or
			// purchaseTime, throws and leads to the error message, before anything is consumed or
			// stored.
			jo = new JSONObject(purchaseData);
			orderId = jo.getString("orderId");
			productId = jo.getString("productId");
			purchaseState = Integer.parseInt(jo.getString("purchaseState"));
			purchaseToken = jo.getString("purchaseToken");
			developerPayload = jo.getString("developerPayload");
			transactionDate = Long.parseLong(jo.getString("purchaseTime"));
		
			// consume it
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Consumption runs at the same time as the order is stored below. A
						// failure here is thrown on this thread and is not reported through the
						// return value.
						int response = mService.consumePurchase(3, activity.getPackageName(), purchaseToken);
						if (response != 0) {
							throw new RuntimeException("Bad response code for consumePurchase(...):"+response);
						}
					} catch (RemoteException e) {
						throw new RuntimeException(e);
					}
				}
			}).start();
			
			// save order!
			GoogleManager googleManager = ((MainApp) activity.getApplicationContext()).getCoordinator().getGoogleManager();
			// A fresh order is built for each result. The GoogleManager above is found through the
			// application context, which must be a MainApp.
			GoogleOrder googleOrder = new GoogleOrder();
			
			// transform
			if (purchaseState == 0) {
				// Play states 0, 1 and 2 map to PURCHASED, CANCELED and REFUNDED; any other value
				// leaves the order's state unset.
				googleOrder.setPurchaseState(GoogleOrder.PurchaseState.PURCHASED);
			} else if (purchaseState == 1) {
				googleOrder.setPurchaseState(GoogleOrder.PurchaseState.CANCELED);
			} else if (purchaseState == 2) {
				googleOrder.setPurchaseState(GoogleOrder.PurchaseState.REFUNDED);
			}
			googleOrder.setOrderId(orderId);
			googleOrder.setProductId(productId);
			// notificationId is never assigned, so the order always carries null.
			googleOrder.setNotificationId(notificationId);
			googleOrder.setPurchaseTime(transactionDate);
			googleOrder.setDeveloperPayload(developerPayload);
			// store in manager
			googleManager.handle(googleOrder);
			
			// update our cache
			Configuration.updateSubscription(activity);
			
			// null tells the caller the purchase was handled.
			return null;
		} catch (Exception e) {
			Log.e(TAG, "Error processing order data.", e);
			return "Error processing order data.";
		}
	}
}

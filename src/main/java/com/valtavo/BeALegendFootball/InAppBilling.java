/*
 * Binds the store service, then loads product details and already-owned purchases. Purchases
 * arrive either from that load or from the buy flow's activity result, pass a signature check, and
 * stay in mWaitingConsume until ConsumeProduct gets the store's OK. Results reach the game only
 * through UnitySendMessage, using the object and methods given to SetNotificationObject.
 * FetchProducts must finish connecting before PurchaseProduct or ConsumeProduct, since both call
 * mService directly.
 */
package com.valtavo.BeALegendFootball;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.valtavo.BeALegendFootball.util.LogTrace;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Google Play in-app billing, version 3, for AndroidLibrary's StoreKit calls. A purchase counts
 * only when its data is signed for the public key given to FetchProducts; it then waits until it
 * is consumed.
 */
public class InAppBilling
{
	static final int API_VERSION = 3;
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Request code passed to startIntentSenderForResult; handleActivityResult ignores any result
	 * that carries another code.
	 */
	static final int REQUEST_CODE = 10001;
	static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private String mPublicKey;
	private boolean mReady = false;
	private final ArrayList<String> mProductIds = new ArrayList<String>();
	private final Map<String, JSONObject> mProducts = new HashMap<String, JSONObject>();
	// product id -> purchase token, for verified purchases not yet consumed
	private final Map<String, String> mWaitingConsume = new LinkedHashMap<String, String>();
	/**
	 * Last product passed to PurchaseProduct; the canceled callback reports it because the failure
	 * paths carry no product id of their own.
	 */
	private String mPurchasingProduct;

	private String mObjectName;
	private String mCallbackPurchasedOK;
	private String mCallbackPurchasedCanceled;

	public void SetNotificationObject(String objectName, String callbackPurchasedOK, String callbackPurchasedCanceled)
	{
		mObjectName = objectName;
		mCallbackPurchasedOK = callbackPurchasedOK;
		mCallbackPurchasedCanceled = callbackPurchasedCanceled;
	}

	public void AddProductId(String productId)
	{
		if (!mProductIds.contains(productId))
			mProductIds.add(productId);
	}

	/**
	 * Binds the store and, once connected, loads the details of the added products and the
	 * purchases still waiting to be consumed.
	 */
	public void FetchProducts(Activity activity, String publicKey)
	{
		// The key is stored before the early returns, so a later call with a new key changes
		// verification even while a bind is still pending.
		mPublicKey = publicKey;
		// Three cases: when already connected it queries again at once, when a bind is in flight
		// it waits for onServiceConnected, and otherwise it starts a new bind.
		if (mService != null)
		{
			queryProducts();
			return;
		}
		if (mServiceConn != null)
			return;
		mContext = activity.getApplicationContext();
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Runs on the main thread once the store answers, and the query is made right
				// here, so a connection that is lost and regained reloads everything.
				mService = IInAppBillingService.Stub.asInterface(service);
				queryProducts();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
				// mReady drops with the connection, so IsReady returns 0 until the next successful
				// query.
				mReady = false;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
			LogTrace.e("InAppBilling: no se puede conectar con la tienda");
	}

	private void queryProducts()
	{
		try {
			String packageName = mContext.getPackageName();
			if (mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP) != BILLING_RESPONSE_RESULT_OK)
			{
				LogTrace.e("InAppBilling: compras no soportadas");
				return;
			}
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(mProductIds));
			Bundle skuDetails = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
			if (skuDetails.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK)
			{
				LogTrace.e("InAppBilling: error " + skuDetails.getInt("RESPONSE_CODE") + " al pedir productos");
				return;
			}
			// Old details are cleared only after the store has answered OK, so a failed query
			// leaves the previous products readable.
			mProducts.clear();
			for (String json : skuDetails.getStringArrayList("DETAILS_LIST"))
			{
				JSONObject product = new JSONObject(json);
				mProducts.put(product.getString("productId"), product);
			}
			Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The data and signature lists are parallel, index i of one matching index i of the
			// other; a purchase that fails verification is skipped.
			for (int i = 0; data != null && i < data.size(); i++)
				addVerifiedPurchase(data.get(i), signatures.get(i));
			// Reached only when every step succeeded; any exception goes to the catch and leaves
			// mReady unchanged.
			mReady = true;
			LogTrace.d("InAppBilling: " + mProducts.size() + " productos cargados");
		} catch (Exception e) {
			LogTrace.e("InAppBilling: error al pedir productos: " + e);
		}
	}

	public int IsReady()
	{
		return mReady ? 1 : 0;
	}

	public int GetProductCount()
	{
		return mProducts.size();
	}

	public int GetProductAvailable(String productId)
	{
		return mProducts.containsKey(productId) ? 1 : 0;
	}

	public String GetProductTitle(String productId)
	{
		return detail(productId, "title");
	}

	public String GetProductDescription(String productId)
	{
		return detail(productId, "description");
	}

	public String GetProductPrice(String productId)
	{
		return detail(productId, "price");
	}

	public String GetProductCurrency(String productId)
	{
		return detail(productId, "price_currency_code");
	}

	/** The price in cents, from the store's price in micros. */
	public int GetProductCents(String productId)
	{
		JSONObject product = mProducts.get(productId);
		// Integer division truncates: 990000 micros is 0.99 in the store currency and gives 99
		// cents. A missing field reads as 0.
		return product != null ? (int) (product.optLong("price_amount_micros") / 10000) : 0;
	}

	private String detail(String productId, String name)
	{
		JSONObject product = mProducts.get(productId);
		return product != null ? product.optString(name, null) : null;
	}

	public void PurchaseProduct(Activity activity, String productId)
	{
		mPurchasingProduct = productId;
		try {
			// The empty string is the developer payload; both the response code and the pending
			// intent must be valid before the buy screen starts.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(), productId, ITEM_TYPE_INAPP, "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (buyIntentBundle.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK || pendingIntent == null)
			{
				LogTrace.e("InAppBilling: error " + buyIntentBundle.getInt("RESPONSE_CODE") + " al comprar " + productId);
				sendPurchaseCanceled();
				return;
			}
			// The user's choice comes back later as an activity result with REQUEST_CODE; nothing
			// is sent to Unity here on success.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			LogTrace.e("InAppBilling: no se pudo comprar " + productId + ": " + e);
			sendPurchaseCanceled();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE)
			return;
		String productId = null;
		// Counts as bought only if the result is RESULT_OK, the intent is present, its
		// RESPONSE_CODE is 0 (a missing code reads as -1) and the signature verifies; any other
		// outcome, a user cancel included, sends the canceled callback.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == BILLING_RESPONSE_RESULT_OK)
			productId = addVerifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		if (productId != null)
			UnityPlayer.UnitySendMessage(mObjectName, mCallbackPurchasedOK, productId);
		else
			sendPurchaseCanceled();
	}

	private void sendPurchaseCanceled()
	{
		UnityPlayer.UnitySendMessage(mObjectName, mCallbackPurchasedCanceled, mPurchasingProduct);
	}

	/**
	 * Keeps a purchase waiting for consumption when its data is signed for the public key.
	 * Returns its product id, or null when it is not.
	 */
	private String addVerifiedPurchase(String purchaseData, String signature)
	{
		try {
			// Checks SHA1withRSA over the UTF-8 bytes of the purchase JSON, reading the key as a
			// base64 X.509 public key; bad base64, a null signature or a missing JSON field all
			// fall into the catch and yield null.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
			{
				LogTrace.e("InAppBilling: firma no valida");
				return null;
			}
			JSONObject purchase = new JSONObject(purchaseData);
			String productId = purchase.getString("productId");
			// Keyed by product id, so a second purchase of the same product replaces the earlier
			// token instead of adding another.
			mWaitingConsume.put(productId, purchase.getString("purchaseToken"));
			return productId;
		} catch (Exception e) {
			LogTrace.e("InAppBilling: compra no verificada: " + e);
			return null;
		}
	}

	/** A purchased product waiting to be consumed, or null when there is none. */
	public String IsProductWaitingConsume()
	{
		// The LinkedHashMap keeps insertion order, so this returns the oldest unconsumed product;
		// calling it and ConsumeProduct in turn drains the map until it returns null.
		return mWaitingConsume.isEmpty() ? null : mWaitingConsume.keySet().iterator().next();
	}

	public void ConsumeProduct(Activity activity, String productId)
	{
		String token = mWaitingConsume.get(productId);
		if (token == null)
			return;
		try {
			int response = mService.consumePurchase(API_VERSION, activity.getPackageName(), token);
			// The token is removed only on OK, so a failed consume leaves it waiting and the
			// consume can be retried.
			if (response == BILLING_RESPONSE_RESULT_OK)
				mWaitingConsume.remove(productId);
			else
				LogTrace.e("InAppBilling: error " + response + " al consumir " + productId);
		} catch (Exception e) {
			LogTrace.e("InAppBilling: no se pudo consumir " + productId + ": " + e);
		}
	}

	/** Unbinds the store and forgets the products. */
	public void Clear()
	{
		// mWaitingConsume is not cleared, so purchases already verified are still reported after
		// Clear.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mReady = false;
		mProductIds.clear();
		mProducts.clear();
	}
}

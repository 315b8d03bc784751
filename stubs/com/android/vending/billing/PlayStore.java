// Stand-in for Google Play's in-app billing service, the store, which can't be had here. It answers
// from its own catalogue (stubs/store-catalogue.json) and it answers unpaid: it owns nothing for the
// user and its purchase screen ends canceled. Only a test's own call to grantPurchase makes the
// next purchase of a product paid, its data signed (SHA1withRSA) with the key that the test gives.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends Service {
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static final Map<String, PrivateKey> granted = new HashMap<>();
    // owned purchases by product id: {purchase data, signature, token}
    private static final Map<String, String[]> owned = new HashMap<>();

    /** Test-only: the next purchase of sku is paid, signed with key. */
    public static void grantPurchase(String sku, PrivateKey key) {
        granted.put(sku, key);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // the catalogue by product id, read once when the store starts
    private final Map<String, JSONObject> catalogue = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = PlayStore.class.getResourceAsStream("/store-catalogue.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                catalogue.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("store catalogue unreadable", e);
        }
    }

    private JSONObject product(String sku) {
        return catalogue.get(sku);
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only the inapp type is supported here, so subs answers billing unavailable, while
            // Google Play can support subscriptions at API 3.
            return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject product = product(sku);
                if (product != null) {
                    details.add(product.toString());
                }
            }
            Bundle answer = response(RESPONSE_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (product(sku) == null) {
                return response(RESPONSE_ITEM_UNAVAILABLE);
            }
            // An owned, unconsumed product still gets a buy intent here, whereas Google Play
            // answers that the item is already owned.
            Intent screen = new Intent(PlayStore.this, BuyActivity.class)
                    .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            Bundle answer = response(RESPONSE_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayStore.this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // All owned purchases come back in one answer, with the type and continuation token
            // ignored and no continuation token returned, while Google Play can page them.
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue()[0]);
                signatures.add(purchase.getValue()[1]);
            }
            Bundle answer = response(RESPONSE_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                if (purchase.getValue()[2].equals(purchaseToken)) {
                    owned.remove(purchase.getKey());
                    return RESPONSE_OK;
                }
            }
            return RESPONSE_ITEM_NOT_OWNED;
        }
    };

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** The store's purchase screen: it ends at once, paid only for a granted product. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String sku = getIntent().getStringExtra("sku");
            PrivateKey key = granted.remove(sku);
            if (key == null) {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
            } else {
                try {
                    String token = UUID.randomUUID().toString();
                    String data = new JSONObject()
                            .put("orderId", "GPA." + token.substring(0, 8))
                            .put("packageName", getIntent().getStringExtra("packageName"))
                            .put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", getIntent().getStringExtra("developerPayload"))
                            .put("purchaseToken", token).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(key);
                    signer.update(data.getBytes(StandardCharsets.UTF_8));
                    String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                    owned.put(sku, new String[] {data, signature, token});
                    setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESPONSE_OK)
                            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
                } catch (JSONException | GeneralSecurityException e) {
                    setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
                }
            }
            // The screen finishes in onCreate without any user input, whereas Google Play shows
            // its purchase dialog.
            finish();
        }
    }
}

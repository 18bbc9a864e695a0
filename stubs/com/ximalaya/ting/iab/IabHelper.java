package com.ximalaya.ting.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import server.StandInServer;

/**
 * Stand-in for Google Play billing, which this machine does not have. Its products are the
 * recharge products of the stand-in server's store, and it answers every purchase unpaid; only a
 * test's own call ({@link #setPaidForTest}) gives a paid answer, which it reports to the server
 * as Play would.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final IabHelper INSTANCE = new IabHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPaidForTest;
    private int mOrderCount;

    public interface IabPurchaseListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface IabQueryInventoryListener {
        void onIabQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static IabHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Binds to no billing service and ignores the key, unlike Play billing setup.
     */
    public void init(Context context, String base64PublicKey) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(final List<String> skus, final IabQueryInventoryListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<JsonObject> products = StandInServer.rechargeProducts();
                if (products.isEmpty()) {
                    listener.onIabQueryInventoryFinished(unavailable(), null);
                    return;
                }
                Inventory inventory = new Inventory();
                for (JsonObject product : products) {
                    if (skus.contains(product.get("productId").getAsString())) {
                        inventory.addSkuDetails(new SkuDetails(product.get("productId").getAsString(),
                                new BigDecimal(product.get("price").getAsString()).movePointRight(6).longValue(),
                                product.get("currency").getAsString()));
                    }
                }
                listener.onIabQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), inventory);
            }
        });
    }

    public void launchPurchaseFlowAsync(Activity activity, final String sku, final IabPurchaseListener listener,
                                        String extraData) {
        // Starts no Play purchase screen and drops extraData; the answer is posted straight to the
        // listener, so handleActivityResult never has anything to receive.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPaidForTest || !isListed(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                            "No payment made"), null);
                    return;
                }
                String orderId = "GPA.stand-in." + (++mOrderCount);
                StandInServer.billingPaid(orderId, sku);
                String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}";
                // The signature is fixed text, not Play's signature of this JSON.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"),
                        new Purchase(sku, orderId, json, "stand-in"));
            }
        });
    }

    public void setPaidForTest(boolean paid) {
        mPaidForTest = paid;
    }

    private static boolean isListed(String sku) {
        for (JsonObject product : StandInServer.rechargeProducts()) {
            if (product.get("productId").getAsString().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");
    }
}

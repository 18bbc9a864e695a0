package com.ximalaya.ting.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play billing, which this machine does not have. It knows no products and
 * answers every purchase unpaid; only a test's own call ({@link #setProductsForTest},
 * {@link #setPaidForTest}) gives it products or a paid answer.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final IabHelper INSTANCE = new IabHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SkuDetails> mProducts = new LinkedHashMap<>();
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

    public void init(Context context, String base64PublicKey) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(final List<String> skus, final IabQueryInventoryListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProducts.isEmpty()) {
                    listener.onIabQueryInventoryFinished(unavailable(), null);
                    return;
                }
                Inventory inventory = new Inventory();
                for (String sku : skus) {
                    if (mProducts.containsKey(sku)) {
                        inventory.addSkuDetails(mProducts.get(sku));
                    }
                }
                listener.onIabQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), inventory);
            }
        });
    }

    public void launchPurchaseFlowAsync(Activity activity, final String sku, final IabPurchaseListener listener,
                                        String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mPaidForTest || !mProducts.containsKey(sku)) {
                    listener.onIabPurchaseFinished(unavailable(), null);
                    return;
                }
                String orderId = "GPA.stand-in." + (++mOrderCount);
                String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}";
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"),
                        new Purchase(sku, orderId, json, "stand-in"));
            }
        });
    }

    public void setProductsForTest(List<SkuDetails> products) {
        mProducts.clear();
        for (SkuDetails product : products) {
            mProducts.put(product.getSku(), product);
        }
    }

    public void setPaidForTest(boolean paid) {
        mPaidForTest = paid;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");
    }
}

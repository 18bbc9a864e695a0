package com.ximalaya.ting.iab;

/**
 * A purchase the billing stand-in {@link IabHelper} reports paid (only after a test's own call).
 */
public class Purchase {

    public String mOrderId;
    public String mOriginalJson;
    private final String mSku;
    private final String mSignature;

    public Purchase(String sku, String orderId, String originalJson, String signature) {
        mSku = sku;
        mOrderId = orderId;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getSignature() {
        return mSignature;
    }
}

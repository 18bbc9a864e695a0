package com.ximalaya.ting.iab;

/**
 * A product of the billing stand-in {@link IabHelper}: its id and price.
 */
public class SkuDetails {

    /**
     * No formatted price, title or description, which Play's product details also carry.
     */
    private final String mSku;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        mSku = sku;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSku + " " + mPriceAmountMicros + " " + mPriceCurrencyCode;
    }
}

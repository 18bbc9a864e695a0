package com.ximalaya.ting.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * Products the billing stand-in {@link IabHelper} answered a query with.
 */
public class Inventory {

    /**
     * Holds no owned purchases, which a Play inventory query also returns.
     */
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}

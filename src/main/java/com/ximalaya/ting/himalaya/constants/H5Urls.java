/*
 * Builds web page addresses by passing fixed relative paths to ApiConstants.url, so the pages
 * follow the API's server.
 */
package com.ximalaya.ting.himalaya.constants;

import com.ximalaya.ting.himalaya.constant.ApiConstants;

/**
 * Web pages the app opens in its WebFragment, on the same server as the API (see ApiConstants).
 */
public final class H5Urls {

    private H5Urls() {
    }

    /** Base of the user pages; callers append "<uid>/verify/<language>". */
    public static String getH5Base() {
        return ApiConstants.url("h5/user/");
    }

    public static String getSubscribePurchaseUrl(long albumId) {
        // The id is joined as its decimal text, so albumId 42 gives the path
        // "h5/purchase/album/42".
        return ApiConstants.url("h5/purchase/album/" + albumId);
    }

    public static String getPaymentMethodsUrl() {
        return ApiConstants.url("h5/payment/methods");
    }
}

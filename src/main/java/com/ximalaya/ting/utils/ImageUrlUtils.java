/*
 * Picks one non-empty cover URL from several candidates by priority, returning an empty string
 * rather than null when every candidate is null or empty.
 */
package com.ximalaya.ting.utils;

import android.text.TextUtils;

/**
 * Chooses which of an item's cover URLs to load.
 */
public class ImageUrlUtils {

    /**
     * The first URL that is set, in the order given (preferred first); "" when none is.
     */
    public static String pickCoverUrl(String... urls) {
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return "";
    }

    /**
     * For small views: the smallest cover that is set, falling back to the bigger ones.
     */
    public static String getSuitableUrl(String smallUrl, String middleUrl, String largeUrl) {
        // The order is small, middle, large: when small is unset and middle is set, middle wins
        // even if large is also set.
        return pickCoverUrl(smallUrl, middleUrl, largeUrl);
    }
}

/*
 * Gives the User-Agent that DNSCache sends: a value set with setUserAgent wins, otherwise the
 * JVM's http.agent property, otherwise an empty string.
 */
package com.sina.util.dnscache.net;

import android.text.TextUtils;

/**
 * The user agent the DNS cache's requests go out with: the one set by the app, else the
 * system's.
 */
public class ApacheHttpClientNetworkRequests {

    private static volatile String sUserAgent;

    public static String getUserAgent() {
        // An empty string set here counts as unset.
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }
}

/*
 * Holds process-wide settings for the HTTP DNS lookup: the resolve and check-ip URLs, and the TTL
 * used when an answer names none. Each URL falls back to a path on ApiConstants' server while it
 * is unset. The fields are volatile, so a value set on one thread is seen by later reads on
 * others.
 */
package com.sina.util.dnscache;

import com.ximalaya.ting.himalaya.constant.ApiConstants;

/**
 * Where the DNS cache resolves names: an HTTP DNS service on the app's server, asked as
 * GET {httpDnsUrl}?dn=HOST and answering "IP;IP,TTL"; and how long an answer is kept when it
 * names no TTL. The addresses follow the app's server unless set here.
 */
public class DNSCacheConfig {

    public static final String PATH_HTTP_DNS = "httpdns/resolve";
    public static final String PATH_CHECK_IP = "httpdns/checkip";
    public static final long DEFAULT_TTL_SECONDS = 300;

    /**
     * Null means follow ApiConstants.url; setting null restores that.
     */
    private static volatile String sHttpDnsUrl;
    private static volatile String sCheckIpUrl;
    /**
     * In seconds; DNSCache.parse multiplies it by 1000.
     */
    private static volatile long sTtlSeconds = DEFAULT_TTL_SECONDS;

    public static String getHttpDnsUrl() {
        return sHttpDnsUrl != null ? sHttpDnsUrl : ApiConstants.url(PATH_HTTP_DNS);
    }

    public static void setHttpDnsUrl(String httpDnsUrl) {
        sHttpDnsUrl = httpDnsUrl;
    }

    /** The address that checks whether a resolved IP answers; its requests are reported apart. */
    public static String getCheckIpUrl() {
        return sCheckIpUrl != null ? sCheckIpUrl : ApiConstants.url(PATH_CHECK_IP);
    }

    public static void setCheckIpUrl(String checkIpUrl) {
        sCheckIpUrl = checkIpUrl;
    }

    public static long getTtlSeconds() {
        return sTtlSeconds;
    }

    public static void setTtlSeconds(long ttlSeconds) {
        sTtlSeconds = ttlSeconds;
    }
}

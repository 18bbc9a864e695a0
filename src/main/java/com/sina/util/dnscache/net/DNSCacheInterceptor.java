/*
 * Wraps each OkHttp call so that a failed or non-success request can be retried once against a
 * mapped address. The request is first sent unchanged. If that throws or returns a status outside
 * 200–299, the failure is reported through XDCSEventUtil. When the static map then has an entry
 * for the request's host, the request is sent again with the host replaced by the first
 * comma-separated address in that entry. Without an entry, the first non-success response is
 * returned, or the failure is rethrown as an IOException carrying the URL.
 */
package com.sina.util.dnscache.net;

import com.sina.util.dnscache.DNSCacheConfig;
import com.sina.util.dnscache.XDCSEventUtil;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http通信dns拦截器;<br><br>
 */
public class DNSCacheInterceptor implements Interceptor {

    /**
     * Keyed by host name, each value a comma-separated address list of which only the first
     * element is used. It is shared statically across all interceptor instances and may be filled
     * from other threads.
     */
    public static ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = null;
        Throwable e = null;
        HttpUrl url = originalRequest.url();
        String urlString = url.toString();
        // Picks the event type for every failure report below: normal-request events for the
        // configured check-ip URL, http-dns init events for all other URLs.
        boolean isCheckIp=false;
        if (urlString.contains(DNSCacheConfig.getCheckIpUrl())) {
            isCheckIp=true;
        }
        // 配置前的域名
        String domain = url.host();
        // Remains 0 when the exception occurs before the first proceed, so the reported start time
        // is 0 in that case.
        long start=0l;
        try {
            // 获取request请求
            Request.Builder requestBuilder = originalRequest.newBuilder();
            // 配置url
            requestBuilder.url(url);

            start = System.currentTimeMillis();
            response = chain.proceed(requestBuilder.build());
        } catch (Throwable ex) {
            if (!isCheckIp) {
                XDCSEventUtil.sendHttpDnsInitEvent(urlString, String.valueOf(start), "fail", "", ex.toString());
            }else {
                XDCSEventUtil.sendNormalRequestEvent(urlString, originalRequest.header("user-agent"), start + "", ex.toString());
            }
            if (response != null) {
                response.close();
            }
            e = ex;
        }

        // A non-success response is only reported here, with the status code as the reason, and is
        // kept so it can still be returned when no mapping exists.
        if (response != null && !response.isSuccessful()) {
            if (!isCheckIp) {
                XDCSEventUtil.sendHttpDnsInitEvent(urlString, String.valueOf(start), "fail", "", response.code() + "");
            }else {
                XDCSEventUtil.sendNormalRequestEvent(urlString ,originalRequest.header("user-agent"), start + "", response.code()+"");
            }
        }

        if (response != null && response.isSuccessful()) {
            return response;
        } else {
            // 如果map中不存在原始域名，走原始域名访问
            if (!map.containsKey(domain)) {
                // Without a mapping, the first outcome stands: the non-success response is
                // returned as is, or the caught failure is rethrown.
                if (response != null) {
                    return response;
                } else if (e != null) {
                    throw new IOException(e.toString() + "  URL:" + urlString);
                } else {
                    throw new IOException("DNSCacheInterceptor returned null  URL:" + urlString);
                }
            }

            // 如果map中存在原始域名，用映射的IP访问
            String ipUrl = "";
            try {
                // 获取request请求
                Request.Builder requestBuilder = originalRequest.newBuilder();
                // 配置新的url、添加新的header
                ipUrl = urlString.replaceFirst(domain, map.get(domain).split(",")[0]);
                requestBuilder.url(ipUrl);
                // Keeps the original host name in the Host header so the server at the raw address
                // can still tell which site is meant.
                requestBuilder.header("Host", domain);
                start = System.currentTimeMillis();
                // OkHttp refuses a second proceed while the earlier response is still open, so the
                // first response is closed first.
                if (response != null) {
                    response.close();
                    response = null;
                }
                Response retryResponse = chain.proceed(requestBuilder.build());
                // 当response非200OK，不进行重试
                if (retryResponse != null) {
                    // The retry response is returned whatever its status; no further attempt is
                    // made.
                    return retryResponse;
                }
            } catch (Throwable ex) {
                if (!isCheckIp) {
                    XDCSEventUtil.sendHttpDnsInitEvent(ipUrl, String.valueOf(start), "fail", "", ex.toString());
                }else {
                    XDCSEventUtil.sendNormalRequestEvent(ipUrl, originalRequest.header("user-agent"), start + "", ex.toString());
                }
                if (response != null) {
                    response.close();
                }
                response = null;
                e = ex;
            }

            if (response != null) {
                return response;
            }

            // 重试情况下response为空
            if (e != null){
                // The thrown message carries the original URL, not the address-based one that was
                // tried.
                throw new IOException(e.toString() + "  URL:" + urlString);
            } else {
                throw new IOException("DNSCacheInterceptor returned null  URL:" + urlString);
            }
        }
    }
}

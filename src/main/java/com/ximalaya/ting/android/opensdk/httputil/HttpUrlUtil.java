/*
 * Builds HttpURLConnection objects for download code from a Config, applying its proxy, time
 * limits and proxy authorization. A callback can then adjust the connection before the caller
 * connects. It also forwards download CDN statistics to CdnUtil together with CdnUtil's current
 * config.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpURLConnection requests of the download parts.
 */
public class HttpUrlUtil {

    /**
     * Opens (without connecting) a connection to the url through the config's proxy and with its
     * time limits; the callback may set headers before it is used.
     */
    public static HttpURLConnection getHttpURLConnection(String url, Config config, String method,
                                                         Config.ISetHttpUrlConnectAttribute attribute)
            throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("request url is empty");
        }
        // With no config the defaults apply: no proxy, 15 s to connect and 30 s to read.
        Config applied = config != null ? config : new Config();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(applied.toProxy());
        connection.setConnectTimeout(applied.connectionTimeOut);
        connection.setReadTimeout(applied.readTimeOut);
        // An empty or null method means GET.
        connection.setRequestMethod(TextUtils.isEmpty(method) ? "GET" : method);
        if (applied.hasProxy() && !TextUtils.isEmpty(applied.authorization)) {
            // The header is set on the request itself rather than in answer to a challenge, and
            // only when a proxy is in use.
            connection.setRequestProperty("Proxy-Authorization", applied.authorization);
        }
        if (attribute != null) {
            // Runs last, so the callback can override anything set above.
            attribute.setHttpUrlConnectAttributes(connection);
        }
        return connection;
    }

    /** Reports a download's CDN statistics under the CDN config in force. */
    public static void statDownLoadCDN(CdnCollectDataForPlay data) {
        CdnUtil.statDownLoadCDN(data, CdnUtil.getCdnConfigModel());
    }
}

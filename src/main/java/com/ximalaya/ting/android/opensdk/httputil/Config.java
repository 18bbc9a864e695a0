/*
 * Carries the connection settings for the SDK's HTTP code and applies them to OkHttp builders, and
 * through toProxy to HttpURLConnection. A proxy counts only when it is enabled and has a non-empty
 * host and a positive port; otherwise clients are set to NO_PROXY. Downloads get a fresh copy with
 * the download read limit, so the caller's config is never changed.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * How the SDK parts connect: the time limits, and a proxy with its authorization when a
 * data-free plan routes traffic through one.
 */
public class Config {

    /**
     * Times are in milliseconds: 15 s to connect and 30 s to read.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;
    public static final int DEFAULT_READ_TIMEOUT = 30 * 1000;
    /** Downloads wait longer for data than page requests. */
    public static final int DOWNLOAD_READ_TIMEOUT = 60 * 1000;

    public boolean useProxy;
    public String proxyHost;
    public int proxyPort;
    /** Sent as Proxy-Authorization when set. */
    public String authorization;
    public int connectionTimeOut = DEFAULT_CONNECT_TIMEOUT;
    public int readTimeOut = DEFAULT_READ_TIMEOUT;

    /** Lets a caller set headers or other attributes on a connection before it is used. */
    public interface ISetHttpUrlConnectAttribute {
        void setHttpUrlConnectAttributes(@NonNull HttpURLConnection connection);
    }

    public boolean hasProxy() {
        // All three must hold; e.g. useProxy with port 0 counts as no proxy.
        return useProxy && !TextUtils.isEmpty(proxyHost) && proxyPort > 0;
    }

    /** The config for a download: the given one (or the defaults) with the download read limit. */
    public static Config getDownloadConfig(Config config) {
        // A fresh copy, so changing its read limit never touches the caller's config.
        Config download = new Config();
        if (config != null) {
            download.useProxy = config.useProxy;
            download.proxyHost = config.proxyHost;
            download.proxyPort = config.proxyPort;
            download.authorization = config.authorization;
            download.connectionTimeOut = config.connectionTimeOut;
        }
        // The read limit isn't copied from the given config, so this always gives max(30000,
        // 60000) = 60000 ms.
        download.readTimeOut = Math.max(download.readTimeOut, DOWNLOAD_READ_TIMEOUT);
        return download;
    }

    /**
     * Puts the config's proxy (and its authorization) on the builder, or takes any proxy off when
     * the config has none. With isDownload the download time limits apply.
     */
    public static void updateProxyToBuilder(Context context, Config config, OkHttpClient.Builder builder,
                                            boolean isDownload) {
        if (builder == null) {
            return;
        }
        // A null config falls back to the defaults, which have no proxy.
        Config applied = isDownload ? getDownloadConfig(config) : (config != null ? config : new Config());
        builder.connectTimeout(applied.connectionTimeOut, TimeUnit.MILLISECONDS);
        builder.readTimeout(applied.readTimeOut, TimeUnit.MILLISECONDS);
        if (applied.hasProxy()) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(applied.proxyHost, applied.proxyPort)));
            if (!TextUtils.isEmpty(applied.authorization)) {
                final String authorization = applied.authorization;
                // OkHttp calls this authenticator when the proxy answers with a challenge, and the
                // retried request carries the header.
                builder.proxyAuthenticator((route, response) -> response.request().newBuilder()
                        .header("Proxy-Authorization", authorization)
                        .build());
            }
        } else {
            // NO_PROXY is set explicitly, so neither a proxy set earlier on the builder nor the
            // system proxy is used.
            builder.proxy(Proxy.NO_PROXY);
        }
    }

    Proxy toProxy() {
        // The address is left unresolved, so no DNS lookup happens here; the connection resolves
        // the host itself.
        return hasProxy()
                ? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort))
                : Proxy.NO_PROXY;
    }
}

/*
 * Resolves host names to IPv4 addresses through an HTTP DNS service and caches each answer until
 * its TTL runs out. getIpsByHost checks the cache; otherwise it calls resolve, which sends a
 * blocking OkHttp request and passes the text answer to parse. A good answer goes into both mCache
 * and DNSCacheInterceptor.map, and a failed one removes the host from both. Hosts given to
 * preLoadDomains are remembered, and onNetworkStatusChanged, after dropping the cache, resolves
 * them again on one background thread.
 */
package com.sina.util.dnscache;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sina.util.dnscache.net.ApacheHttpClientNetworkRequests;
import com.sina.util.dnscache.net.DNSCacheInterceptor;
import com.sina.util.dnscache.net.networktype.NetworkManager;
import com.sina.util.dnscache.net.networktype.NetworkStateReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the IP addresses of host names, asked of the HTTP DNS service (DNSCacheConfig), for as
 * long as the answer's TTL. Every answer is also put into DNSCacheInterceptor.map, so requests
 * through that interceptor reach a host by its cached IP when the name does not resolve. A
 * network change drops the cache and resolves the pre-loaded hosts again.
 */
public class DNSCache {

    private static final DNSCache sInstance = new DNSCache();

    private final Map<String, Entry> mCache = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the background re-resolve loop can iterate while preLoadDomains adds
     * hosts.
     */
    private final Set<String> mDomains = new CopyOnWriteArraySet<>();
    /**
     * One thread, so re-resolves after quick network changes run one after another rather than
     * together.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private volatile OkHttpClient mClient;

    public static DNSCache getInstance() {
        return sInstance;
    }

    /** Starts watching the network; the cache is dropped on every change. */
    public void init(Context context) {
        // createInstance keeps the first NetworkManager, so a second init does not replace it.
        NetworkManager.createInstance(context);
        NetworkStateReceiver.register(context);
    }

    /** Resolves the hosts now (on this thread) and keeps them resolved after network changes. */
    public void preLoadDomains(String... domains) {
        if (domains == null) {
            return;
        }
        for (String domain : domains) {
            if (!TextUtils.isEmpty(domain)) {
                mDomains.add(domain);
                // Each host not yet cached costs one blocking request on the calling thread, of up
                // to 5 s to connect plus 5 s to read.
                getIpsByHost(domain);
            }
        }
    }

    /**
     * The host's IPs: the cached ones while their TTL lasts, else asked of the HTTP DNS service
     * (on this thread). An IP stands for itself; an empty array when nothing is known.
     */
    public String[] getIpsByHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return new String[0];
        }
        // An IPv4 literal is returned as is and never cached.
        if (Tools.isIP(host)) {
            return new String[]{host};
        }
        Entry entry = mCache.get(host);
        // A stale entry is never served; it is replaced or removed below.
        if (entry != null && !entry.isExpired()) {
            return entry.ips;
        }
        entry = resolve(host);
        if (entry == null) {
            // A failed lookup drops any old answer, so neither map keeps an address for this host.
            mCache.remove(host);
            DNSCacheInterceptor.map.remove(host);
            return new String[0];
        }
        mCache.put(host, entry);
        // The interceptor map holds the IPs as one comma-joined string, e.g. two IPs a and b are
        // stored as "a,b".
        DNSCacheInterceptor.map.put(host, TextUtils.join(",", entry.ips));
        return entry.ips;
    }

    /** The first cached or resolved IP of the host, or null. */
    public String getIpByHost(String host) {
        String[] ips = getIpsByHost(host);
        return ips.length > 0 ? ips[0] : null;
    }

    public void onNetworkStatusChanged(NetworkInfo networkInfo) {
        clear();
        // The cache is dropped even when offline; re-resolving only starts when connected and when
        // there are pre-loaded hosts.
        if (networkInfo == null || !networkInfo.isConnected() || mDomains.isEmpty()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String domain : mDomains) {
                    getIpsByHost(domain);
                }
            }
        });
    }

    public void clear() {
        // Only hosts this cache put into the interceptor map are removed from it; other entries
        // stay.
        for (String host : mCache.keySet()) {
            DNSCacheInterceptor.map.remove(host);
        }
        mCache.clear();
    }

    private Entry resolve(String host) {
        // An unparseable service URL counts as a failed lookup, and no event is sent.
        HttpUrl url = HttpUrl.parse(DNSCacheConfig.getHttpDnsUrl());
        if (url == null) {
            return null;
        }
        Request request = new Request.Builder()
                .url(url.newBuilder().addQueryParameter("dn", host).build())
                .header("User-Agent", ApacheHttpClientNetworkRequests.getUserAgent())
                .build();
        long start = System.currentTimeMillis();
        // try-with-resources closes the response, and with it the connection, on every path.
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // The failure event carries the request URL and the start time in milliseconds; an
                // answer that parses to nothing sends no event.
                XDCSEventUtil.sendHttpDnsInitEvent(request.url().toString(), String.valueOf(start),
                        XDCSEventUtil.RESULT_FAIL, "on", "response code is " + response.code());
                return null;
            }
            // An answer with no IPv4 address parses to null, which the caller treats as a failure.
            return parse(response.body().string());
        } catch (IOException e) {
            XDCSEventUtil.sendHttpDnsInitEvent(request.url().toString(), String.valueOf(start),
                    XDCSEventUtil.RESULT_FAIL, "on", e.toString());
            return null;
        }
    }

    /** Reads "IP;IP,TTL"; addresses that are not IPv4 are skipped. */
    static Entry parse(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        String text = answer.trim();
        long ttl = DNSCacheConfig.getTtlSeconds();
        // The TTL follows the last comma, e.g. "a;b,600" with a and b IPv4 texts gives two IPs
        // kept for 600 s; without a comma the configured TTL applies.
        int comma = text.lastIndexOf(',');
        if (comma >= 0) {
            try {
                // A bad TTL such as "x" falls back to the configured value, and the text before
                // the comma is still read.
                ttl = Long.parseLong(text.substring(comma + 1).trim());
            } catch (NumberFormatException ignored) {
                // keeps the configured TTL
            }
            text = text.substring(0, comma);
        }
        List<String> ips = new ArrayList<>();
        for (String ip : text.split(";")) {
            // isIP trims before matching, so an IP with spaces around it passes and is stored
            // trimmed; IPv6 addresses and names are dropped.
            if (Tools.isIP(ip)) {
                ips.add(ip.trim());
            }
        }
        if (ips.isEmpty()) {
            return null;
        }
        // The expiry is an absolute wall-clock time: a 300 s TTL read at time t expires at t +
        // 300000 ms.
        return new Entry(ips.toArray(new String[0]), System.currentTimeMillis() + ttl * 1000);
    }

    /**
     * Double-checked creation on the volatile field builds one client, with 5 s connect and read
     * timeouts, on first use.
     */
    private OkHttpClient client() {
        if (mClient == null) {
            synchronized (this) {
                if (mClient == null) {
                    mClient = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return mClient;
    }

    static final class Entry {
        final String[] ips;
        final long expiresAt;

        Entry(String[] ips, long expiresAt) {
            this.ips = ips;
            this.expiresAt = expiresAt;
        }

        boolean isExpired() {
            // The entry counts as expired from the exact expiry instant on.
            return System.currentTimeMillis() >= expiresAt;
        }
    }
}

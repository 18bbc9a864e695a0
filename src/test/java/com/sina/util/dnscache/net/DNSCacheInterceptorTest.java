/*
 * A local HTTP server acts both as the app's HTTP DNS endpoint and as the page being fetched, and
 * a system property points the app's base URL at it. The OkHttp client's own resolver accepts IP
 * literals only, so the request can reach the server only if DNSCacheInterceptor rewrites it to a
 * cached address. After a network-change notice, the same request must fail again.
 */
package com.sina.util.dnscache.net;

import android.app.Application;

import com.sina.util.dnscache.DNSCache;
import com.sina.util.dnscache.Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.himalaya.constant.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A host name that no DNS knows is reached through the DNS cache: the app's server answers its
 * HTTP DNS query with this machine's address, and the interceptor retries by that IP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DNSCacheInterceptorTest {

    /**
     * mServer listens on a free loopback port chosen at start; mBase is its root URL, which
     * becomes the app's base URL.
     */
    private HttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/httpdns/resolve", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Only the exact query dn=podcast.test gets the fixed reply naming this machine's
            // loopback address. Any other query gets an empty body.
            reply(exchange, "dn=podcast.test".equals(query) ? "127.0.0.1,60" : "");
        });
        mServer.createContext("/hello", exchange ->
                reply(exchange, "hello " + exchange.getRequestHeaders().getFirst("Host")));
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        // This must be set before any lookup, so that the DNS cache sends its queries to this
        // server.
        System.setProperty(ApiConstants.PROPERTY_BASE_URL, mBase);
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiConstants.PROPERTY_BASE_URL);
        // The cache is a singleton, so clearing it stops the entry for podcast.test leaking into
        // other tests.
        DNSCache.getInstance().clear();
        mServer.stop(0);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, a length of -1 means no body at all; 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void unknownHostIsReachedByItsCachedIpUntilTheNetworkChanges() throws Exception {
        // resolves IP literals only, so no name lookup leaves this machine
        Dns literalsOnly = hostname -> {
            if (Tools.isIP(hostname)) {
                return Collections.singletonList(InetAddress.getByName(hostname));
            }
            throw new UnknownHostException(hostname);
        };
        OkHttpClient client = new OkHttpClient.Builder()
                .dns(literalsOnly)
                .addInterceptor(new DNSCacheInterceptor())
                .build();
        Request request = new Request.Builder()
                .url("http://podcast.test:" + mServer.getAddress().getPort() + "/hello").build();

        // Puts podcast.test into the cache before the call. Without an entry, the literals-only
        // resolver can only fail the request.
        DNSCache.getInstance().preLoadDomains("podcast.test");
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            assertEquals("hello podcast.test", response.body().string());
        }

        // A null argument is enough to trigger the drop. After it, the name has no cached address
        // and falls back to the literals-only resolver.
        DNSCache.getInstance().onNetworkStatusChanged(null);
        try {
            client.newCall(request).execute().close();
            fail("the cache was dropped on the network change");
        } catch (IOException expected) {
            // the name no longer resolves
        }
    }
}

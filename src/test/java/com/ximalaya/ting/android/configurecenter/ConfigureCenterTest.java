/*
 * A local server stands in for the settings endpoint: it records the query string and answers with
 * fixed JSON plus an AB-test cookie. The test wires AppConfig and ABTestHelper, registers a fetch
 * callback, starts the update through ConfigureCenterHelper, and polls until the callback fires.
 * It then checks the signature parameter, the bucket ids, the typed settings and the stored
 * cookie.
 */
package com.ximalaya.ting.android.configurecenter;

import android.app.Application;
import android.os.Looper;

import com.evbevo.ting.abtest.ABTestHelper;
import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.config.ConfigureCenterHelper;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.manager.ConfigureSignatureFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's settings fetch: signed request to the app's server, settings and AB buckets
 * kept, the callback told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigureCenterTest {

    /**
     * Atomic because the server's handler thread writes the query while the test thread reads it.
     */
    private final AtomicReference<String> mQuery = new AtomicReference<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/" + ConfigureCenter.PATH_SETTINGS, exchange -> {
            mQuery.set(exchange.getRequestURI().getQuery());
            // The fixed reply has ret 0, buckets "7,9" and a "player" group. In that group
            // skipSeconds is the string "15", which getInt is expected to return as 15, and
            // autoNext is a real boolean.
            byte[] body = "{\"ret\":0,\"bucketIds\":\"7,9\",\"parts\":{\"player\":{\"skipSeconds\":\"15\",\"autoNext\":true}}}"
                    .getBytes(StandardCharsets.UTF_8);
            // The test expects getAbTestCookie to give back "abtest=b7", without the Path
            // attribute.
            exchange.getResponseHeaders().add("Set-Cookie", "abtest=b7; Path=/");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
        // This must be in place before ConfigureCenterHelper.update, which builds its request URL
        // from the base URL.
        System.setProperty(ApiConstants.PROPERTY_BASE_URL, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiConstants.PROPERTY_BASE_URL);
        mServer.stop(0);
    }

    @Test
    public void updateKeepsSettingsAndBuckets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        AppConfig.appContext = app;
        ABTestHelper.init(app, new ConfigureSignatureFactory());
        // outcome[0] counts successes and outcome[1] counts request errors; the loop below stops
        // as soon as either one moves.
        final int[] outcome = new int[2];
        ConfigureCenter.getInstance().registerConfigFetchCallback(new IConfigureCenter.ConfigFetchCallback() {
            @Override
            public void onUpdateSuccess() {
                outcome[0]++;
            }

            @Override
            public void onRequestError() {
                outcome[1]++;
            }
        });

        ConfigureCenterHelper.update(app);
        // The fetch runs off the test thread, and anything it posts to the main looper runs only
        // when that looper is idled. So the loop sleeps and idles in turn, for at most 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome[0] + outcome[1] == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one success means the callback ran once and the error path never ran.
        assertEquals(1, outcome[0]);
        assertTrue(mQuery.get().contains("signature="));
        assertEquals("7,9", ABTestHelper.getBucketIds(app));
        assertEquals(15, ConfigureCenter.getInstance().getInt("player", "skipSeconds", 0));
        assertTrue(ConfigureCenter.getInstance().getBool("player", "autoNext", false));
        assertEquals("abtest=b7", ConfigureCenter.getInstance().getAbTestCookie(app));
    }
}

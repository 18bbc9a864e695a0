/*
 * Runs against a local HTTP server. Each test records an item click while the network is shadowed
 * as disconnected, forces pending events into the event file, then restores the network and asks
 * the tracker to send them. The server queues each request's method and body for the test to poll,
 * and it answers with a status the test sets. That lets the second test check that a failed send
 * keeps the file for a later successful one.
 */
package com.evbevo.ting.datatrack;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.himalaya.constant.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An event tracked while offline is kept, written to the event file when the app stops, and sent
 * to the app's server once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataTrackUploadTest {

    /**
     * Filled on the server's handler thread and read on the test thread; timed poll() waits for
     * requests.
     */
    private final BlockingQueue<String> mPosted = new LinkedBlockingQueue<>();
    private HttpServer mServer;
    /**
     * Declared volatile because the test thread changes it while the server thread reads it for
     * each answer.
     */
    private volatile int mStatus = 200;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free loopback port, and the second 0 selects the default
        // request backlog.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/" + ApiConstants.PATH_XDCS_DATA_TRACKS, exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            }
            mPosted.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            byte[] answer = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
            // The status comes from mStatus, so the same body goes out with a 500 when the test
            // asks for one.
            exchange.sendResponseHeaders(mStatus, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
        // Points the base URL at the server's actual port through the system property that
        // ApiConstants names.
        System.setProperty(ApiConstants.PROPERTY_BASE_URL,
                "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiConstants.PROPERTY_BASE_URL);
        mServer.stop(0);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void offlineEventIsStoredAndUploadedWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = storeClickWhileOffline(cm, "next");
        File stored = new File(DataTrackUtils.TRACK_EVENT_FILE);
        assertTrue(stored.isFile());
        assertTrue(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8)
                .contains("Item Click"));
        assertTrue(mPosted.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        DataTrackUtils.getInstance().statOfflineEvents();
        // Waits up to ten seconds, because the send happens off the test thread.
        String posted = mPosted.poll(10, TimeUnit.SECONDS);
        assertNotNull(posted);
        assertTrue(posted.startsWith("POST "));
        assertTrue(posted.contains("\"event\":\"Item Click\""));

        // once the server has them, the file no longer holds them
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to five seconds, because the file disappears only after the
        // answer has been handled.
        while (stored.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(stored.exists());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void offlineEventsAnsweredWithAnErrorStayForTheNextSend() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = storeClickWhileOffline(cm, "skip");
        File stored = new File(DataTrackUtils.TRACK_EVENT_FILE);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Set after the network returns but before the send, so the first attempt gets a server
        // error.
        mStatus = 500;
        DataTrackUtils.getInstance().statOfflineEvents();
        assertNotNull(mPosted.poll(10, TimeUnit.SECONDS));
        Thread.sleep(500); // the answer is handled on the client's thread
        assertTrue(stored.isFile());

        mStatus = 200;
        DataTrackUtils.getInstance().statOfflineEvents();
        String posted = mPosted.poll(10, TimeUnit.SECONDS);
        assertNotNull(posted);
        // The retried request must still carry the stored click, identified by its item type.
        assertTrue(posted.contains("\"item_type\":\"skip\""));
        long deadline = System.currentTimeMillis() + 5000;
        while (stored.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(stored.exists());
    }

    /** Records an item click with the network down and stores it; returns the network to restore. */
    @SuppressWarnings("deprecation")
    private static android.net.NetworkInfo storeClickWhileOffline(ConnectivityManager cm, String itemType)
            throws Exception {
        DataTrackManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Saved before the change, so the caller can restore the original network later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Shadows the active network as a disconnected Wi-Fi network, so the click is tracked
        // while offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
        ViewDataModel model = new ViewDataModel();
        model.screenType = "onboarding";
        model.itemType = itemType;
        new DataTrack.Builder().event("Item Click").viewDataModel(model).build();
        // An empty task on the tracker's executor, awaited for up to five seconds, acts as a
        // barrier behind the work build() queued.
        DataTrackInstance.getSingleInstance().mExecutorService.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // Takes the store-on-stop path now, producing the file that both tests check.
        DataTrackUtils.getInstance().statEventsWhileStop();
        return online;
    }
}

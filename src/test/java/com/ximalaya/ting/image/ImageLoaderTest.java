/*
 * Serves a small PNG from a local JDK HttpServer and loads it through ImageLoader's builder chain:
 * load(url), optionally into(view) and placeholder, then a listener or callback, then start. The
 * server answers /cover.png with the image and every other path with 404. That gives three cases:
 * success into a view, an HTTP failure without a view, and an empty URL. Result collects the
 * outcome, and await drains the main looper because the loader's callbacks reach it from worker
 * threads. ImageLoader is a singleton, initialised again in each setUp with a new config.
 */
package com.ximalaya.ting.image;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.himalaya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {
    /** A 3x2 red PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==");

    private HttpServer mServer;
    private String mBaseUrl;
    private Context mContext;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port on the loopback address; the real port is read back
        // into mBaseUrl after start.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/cover.png");
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                // For 404 a length of -1 tells HttpExchange there is no body. For 200 the PNG's
                // exact length is sent before the bytes.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? PNG.length : -1);
                if (found) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(PNG);
                    out.close();
                }
                exchange.close();
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mContext = RuntimeEnvironment.getApplication();
        // The loader is initialised with the application context and the cache name "test-images"
        // before any test loads.
        ImageLoader.getInstance().init(new ImageLoaderConfig.Builder(mContext, "test-images").build());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void loadsServedImageIntoView() throws InterruptedException {
        ImageView imageView = new ImageView(mContext);
        Result result = new Result();
        ImageLoader.getInstance().load(mBaseUrl + "/cover.png").into(imageView)
                .placeholder(R.mipmap.cover_detail_nor).listener(result).start();
        // await returns only after a callback has set done, and fails the test after 10 seconds.
        result.await();

        assertNotNull(result.bitmap);
        assertEquals(3, result.bitmap.getWidth());
        assertEquals(2, result.bitmap.getHeight());
        // The Bitmap the listener received must be the same object the view now displays.
        assertSame(result.bitmap, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }

    @Test
    public void missingImageWithoutViewReportsFailure() throws InterruptedException {
        Result result = new Result();
        // listen takes the place of into here, so there is no view and no placeholder; the 404
        // must arrive as onLoadFailed with an exception.
        ImageLoader.getInstance().load(mBaseUrl + "/gone.png").listen(result).start();
        result.await();

        assertNull(result.bitmap);
        assertNotNull(result.error);
    }

    @Test
    public void emptyUrlShowsPlaceholderAndFails() throws InterruptedException {
        ImageView imageView = new ImageView(mContext);
        Result result = new Result();
        ImageLoader.getInstance().load("").into(imageView).placeholder(R.mipmap.cover_detail_nor)
                .callback(result).start();

        // No await is needed: the empty URL fails inside start itself, and the placeholder is
        // still set on the view.
        assertTrue(result.done);
        assertNotNull(result.error);
        assertNotNull(imageView.getDrawable());
    }

    /**
     * Either callback sets done, so await ends on success and on failure alike.
     */
    private static class Result implements ImageLoadCallback {
        boolean done;
        Bitmap bitmap;
        Exception error;

        @Override
        public void onLoadComplete(Bitmap bitmap) {
            this.bitmap = bitmap;
            done = true;
        }

        @Override
        public void onLoadFailed(Exception e) {
            error = e;
            done = true;
        }

        /** Runs the main looper until the loader calls back from its worker threads. */
        void await() throws InterruptedException {
            // Waits at most 10 seconds, draining the main looper and sleeping 20 ms per round.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no callback", done);
        }
    }
}

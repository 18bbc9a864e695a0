/*
 * Serves a two-segment HLS playlist from an in-process HTTP server on the loopback address and
 * checks HlsDownloadThread against it. setUp fills mFiles with the playlist and two byte patterns
 * before the server starts, and the server answers each path under /hls/ from that map. The first
 * test downloads the playlist into a BufferItem, takes each line that is neither empty nor a tag
 * as a segment name relative to mBase, downloads it and writes it into a temporary folder, then
 * compares the files with the served bytes. A path not in the map answers 404, which the second
 * test expects download() to report as -1 with no data kept.
 */
package com.ximalaya.ting.android.player;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * An HLS stream served on this machine is saved segment by segment: the playlist and each segment
 * it names are fetched with HlsDownloadThread into files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HlsDownloadThreadTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Request path to body; filled in setUp before the server starts, then only read by the
     * server's handler.
     */
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private HttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws IOException {
        // The playlist names its segments relative to its own address, which is why the test
        // appends each name to mBase.
        mFiles.put("/hls/list.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n"
                + "#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        // Different sizes and seeds make the two segments differ, so a swapped or shortened file
        // fails the comparison.
        mFiles.put("/hls/seg0.ts", segment(3000, 7));
        mFiles.put("/hls/seg1.ts", segment(1200, 11));
        // Port 0 lets the system pick a free port; mBase is built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/hls/", exchange -> {
            byte[] body = mFiles.get(exchange.getRequestURI().getPath());
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/hls/";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Byte i is (byte) (i * seed), keeping the low eight bits: with seed 7, i = 40 gives 280,
     * stored as 24.
     */
    private static byte[] segment(int size, int seed) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * seed);
        }
        return bytes;
    }

    @Test
    public void playlistSegmentsAreSavedToFiles() throws IOException {
        BufferItem playlist = new BufferItem();
        int size = new HlsDownloadThread(mBase + "list.m3u8", playlist).download();
        assertEquals(mFiles.get("/hls/list.m3u8").length, size);

        List<File> saved = new ArrayList<>();
        // Lines are taken in playlist order, so saved.get(0) is seg0.ts and saved.get(1) is
        // seg1.ts.
        for (String line : new String(playlist.getBuffer(), StandardCharsets.UTF_8).split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            BufferItem item = new BufferItem();
            new HlsDownloadThread(mBase + line, item).download();
            File file = new File(mFolder.getRoot(), line);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(item.getBuffer());
            }
            saved.add(file);
        }

        assertEquals(2, saved.size());
        assertArrayEquals(mFiles.get("/hls/seg0.ts"), Files.readAllBytes(saved.get(0).toPath()));
        assertArrayEquals(mFiles.get("/hls/seg1.ts"), Files.readAllBytes(saved.get(1).toPath()));
    }

    @Test
    public void missingSegmentFails() {
        BufferItem item = new BufferItem();
        assertEquals(-1, new HlsDownloadThread(mBase + "seg9.ts", item).download());
        assertEquals(0, item.getDataSize());
    }
}

/*
 * Runs the app's DownloadService against a local JDK HttpServer that serves SIZE bytes of
 * generated audio in 16 KB chunks, honouring a Range start and an optional delay per chunk. Each
 * test makes a Track that points at that server, adds it to the service and polls
 * getDownloadStatus for a given status, idling the main looper so the service's callbacks posted
 * there run. A restart is shown by destroying the service and building a new one on the same
 * application, which must read its tasks back from the database. The saved file is compared byte
 * for byte with the served array, and the Range headers received show where a resumed download
 * started again.
 */
package com.ximalaya.ting.himalaya.manager.download;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads a track's file over HTTP from a local server through the real DownloadService, its
 * DownloadTaskManager and the free-track worker.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 400 KB, or 409600 bytes, sent as 25 chunks of 16 KB.
     */
    private static final int SIZE = 400 * 1024;

    private HttpServer mServer;
    private byte[] mAudio;
    /** Delay per 16 KB chunk, so a download can be paused half-way. */
    private volatile int mChunkDelayMs;
    /**
     * The Range headers the server saw, in order; server threads add to it while the test thread
     * reads it, hence the copy-on-write list.
     */
    private final List<String> mRanges = new CopyOnWriteArrayList<>();
    private Application mApp;
    private DownloadService mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.application;
        AppConfig.init(mApp);
        mAudio = new byte[SIZE];
        for (int i = 0; i < SIZE; i++) {
            // A pattern that varies with position, so a chunk written at the wrong offset fails
            // the byte comparison.
            mAudio[i] = (byte) (i * 31 + i / 251);
        }
        // Port 0 lets the system choose a free port, which newTrack reads back from the server's
        // address.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/audio/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                mRanges.add(range);
                // Takes the start N from bytes=N-; for a resume at 65536, the reply then says
                // bytes 65536-409599/409600.
                from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
            }
            // 206 with the rest of the file for a range request, 200 with all of it otherwise; the
            // length is whatever remains from the start.
            exchange.sendResponseHeaders(range != null ? 206 : 200, SIZE - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int pos = from; pos < SIZE; pos += 16 * 1024) {
                    out.write(mAudio, pos, Math.min(16 * 1024, SIZE - pos));
                    // Flushed after each chunk so the client sees bytes as they come and can pause
                    // part-way through the file.
                    out.flush();
                    if (mChunkDelayMs > 0) {
                        Thread.sleep(mChunkDelayMs);
                    }
                }
            } catch (Exception e) {
                // the client stopped reading (paused)
            }
        });
        mServer.start();
        File dir = mApp.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // Registers StatFs block counts for the download directory so storage queries on it return
        // these numbers.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        mService = new DownloadService(mApp);
    }

    @After
    public void tearDown() {
        AppHost.reset();
        // Deletes the tasks before destroying the service so no rows or files carry into the next
        // test.
        mService.deleteAllTask();
        mService.destroy();
        mServer.stop(0);
    }

    private Track newTrack(long id) {
        Track track = new Track();
        track.setDataId(id);
        track.setTrackTitle("Episode " + id);
        track.setDownloadUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/audio/" + id + ".wav");
        // The announced size matches the bytes the server sends.
        track.setDownloadSize(SIZE);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(10);
        album.setAlbumTitle("Album");
        track.setAlbum(album);
        Announcer announcer = new Announcer();
        announcer.setNickname("Host");
        track.setAnnouncer(announcer);
        return track;
    }

    private void waitForStatus(DownloadService service, Track track, int status) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 s, idling the main looper between checks so
        // status updates posted there land.
        for (int i = 0; i < 400 && service.getDownloadStatus(track) != status; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle before the assert, so the last posted update is seen even when the loop
        // ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(status, service.getDownloadStatus(track));
    }

    @Test
    public void downloadIsListedSurvivesRestartAndDeletes() throws Exception {
        Track track = newTrack(1);
        assertTrue(mService.addTask(track, null));
        waitForStatus(mService, track, 4);

        String path = mService.getDownloadSavePath(track);
        // The whole file, not just its length, must match what was served.
        assertArrayEquals(mAudio, Files.readAllBytes(new File(path).toPath()));
        assertEquals(1, mService.getDownloadedTrackListInAlbum(10).size());
        assertEquals(1, mService.getDownloadAlbumList().get(0).getDownloadedCount());
        assertEquals(SIZE, mService.getDownloadedFileSize());

        // a new service reads the finished download back from the database
        mService.destroy();
        mService = new DownloadService(mApp);
        assertTrue(mService.isDownloaded(track));
        // A fresh Track with the same id finds the same path, so the lookup goes by track id and
        // not by the object.
        assertEquals(path, mService.getDownloadSavePath(newTrack(1)));

        mService.deleteDownloadedTask(newTrack(1));
        // Deleting the downloaded task removes the file from disk.
        assertFalse(new File(path).exists());
        assertFalse(mService.isAddToDownload(track));
        mService.destroy();
        mService = new DownloadService(mApp);
        // Still absent after a restart, so the delete reached the database as well.
        assertFalse(mService.isAddToDownload(track));
        assertNull(mService.getDownloadSavePath(track));
    }

    @Test
    public void pausedDownloadResumesFromWhereItStopped() throws Exception {
        // At 40 ms a chunk the full file takes about a second, so stopping after 64 KB, four
        // chunks, lands part-way.
        mChunkDelayMs = 40;
        Track track = newTrack(2);
        mService.addTask(track, null);
        // The service updates this Track's downloaded size as bytes arrive; up to 2 s is allowed
        // for it to pass 64 KB.
        for (int i = 0; i < 200 && track.getDownloadedSize() < 64 * 1024; i++) {
            Thread.sleep(10);
        }
        IDownloadTask task = mService.getAllTasks().get(0);
        task.pause();
        waitForStatus(mService, track, 2);
        long stoppedAt = track.getDownloadedSize();
        assertTrue(stoppedAt > 0 && stoppedAt < SIZE);
        // A paused task does not count as an unfinished download.
        assertFalse(mService.hasUnFinishDownload());

        // No delay for the rest, so the resumed download finishes quickly.
        mChunkDelayMs = 0;
        mService.resumeTask(track);
        waitForStatus(mService, track, 4);
        // The first request asked from byte 0 and the resume from exactly the paused size, so
        // bytes already on disk were not fetched again.
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + stoppedAt + "-"), mRanges);
        assertArrayEquals(mAudio, Files.readAllBytes(new File(mService.getDownloadSavePath(track)).toPath()));
    }

    @Test
    public void pausedDownloadResumesInFullAfterRestart() throws Exception {
        mChunkDelayMs = 40;
        Track track = newTrack(3);
        mService.addTask(track, null);
        for (int i = 0; i < 200 && track.getDownloadedSize() < 64 * 1024; i++) {
            Thread.sleep(10);
        }
        mService.getAllTasks().get(0).pause();
        waitForStatus(mService, track, 2);

        // a new service reads the half-done download back from the database
        mService.destroy();
        mService = new DownloadService(mApp);
        // Resumes the Track the new service rebuilt from the database, not the one the test made.
        Track restored = mService.getAllTasks().get(0).getTrack();
        mChunkDelayMs = 0;
        mService.resumeTask(restored);
        waitForStatus(mService, restored, 4);
        assertArrayEquals(mAudio, Files.readAllBytes(new File(mService.getDownloadSavePath(restored)).toPath()));
    }
}

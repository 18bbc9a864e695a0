/*
 * Drives a full recording through the app: a record link opens the recorder fragment, and the test
 * then taps record, pause, resume and finish while real time passes. runFor lets that time pass in
 * 10 ms steps and idles the main looper between them, so the recorder's callbacks land between
 * taps. The recorded time is summed from each microphone start stamp to the tap that ends that
 * stretch. The file's length is compared with both that time and the samples the microphone gave.
 * The header and a run of samples are then read back to check the size field and that the tone is
 * loud in the data.
 */
package com.ximalaya.ting.himalaya.fragment.recorder;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ximalaya.ting.android.xmrecorder.XmRecorder;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.Microphone;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29: the record link (type 68) opens the recorder, which records from the microphone
 * ({@link Microphone}, at the real rate of 44.1 kHz mono) through the capture, mixer
 * and native encoder into a file, across a pause. Needs libmediaprocessor (stubs/native) on
 * java.library.path.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {

    /**
     * Runs after every test, so the audio source given to ShadowAudioRecord and the app host do
     * not carry into later tests of the same run.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        AppHost.reset();
    }

    @Test
    public void recordPauseResumeDoneGivesFileAsLongAsRecorded() throws Exception {
        Application app = AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone microphone = Microphone.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The link's tag comes out on screen with a leading #, as the assert below checks.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=68&tag=morning")));
        idle();
        RecorderFragment recorder = (RecorderFragment) main.getTopFragment();
        assertEquals("#morning", ((TextView) recorder.getView().findViewById(R.id.tv_tag)).getText().toString());
        TextView record = (TextView) recorder.getView().findViewById(R.id.btn_record);
        runFor(300); // the user looks at the screen a moment; the recorder sets up meanwhile

        // recorded: from the microphone's start to the tap that stops it, for both stretches
        long recordedNs = 0;
        // This first tap starts recording, and the microphone stores the stamp read below as
        // mStarts.get(0).
        record.performClick();
        runFor(700);
        record.performClick(); // pause
        // mStarts holds System.nanoTime stamps, so this adds the first stretch, from the start to
        // the pause tap, in nanoseconds.
        recordedNs += System.nanoTime() - microphone.mStarts.get(0);
        runFor(800);
        assertEquals("Resume", record.getText().toString());
        record.performClick(); // resume
        runFor(500);
        String path = XmRecorder.outputPath;
        recorder.getView().findViewById(R.id.btn_finish).performClick();
        recordedNs += System.nanoTime() - microphone.mStarts.get(1);
        long recordedMs = recordedNs / 1000000L;
        // Waits up to 100 steps of 20 ms, about 2 s, for the finished recorder to leave the top of
        // the stack.
        for (int i = 0; i < 100 && main.getTopFragment() == recorder; i++) {
            runFor(20);
        }
        assertTrue(main.getTopFragment() != recorder);

        File file = new File(path);
        assertTrue(file.exists());
        // The bytes after the 44-byte header, at 88200 bytes a second (44100 samples of 2 bytes),
        // give milliseconds: a payload of 88200 bytes is 1000 ms.
        long durationMs = (file.length() - 44) * 1000 / 88200;
        // Read block by block (1024 samples, 23 ms): what the microphone gave before each stop, no
        // more; a reader that the machine held up (busy CI) reads less of the time recorded.
        assertEquals(2, microphone.mStarts.size());
        // At 2 bytes a sample this is the sample count, which may differ from what the microphone
        // gave by up to two 1024-sample blocks.
        assertTrue(Math.abs((file.length() - 44) / 2 - microphone.mSamples) <= 2 * 1024);
        // The file may run at most 50 ms over the time recorded, and must hold more than half of
        // it.
        assertTrue("recorded " + recordedMs + " ms, file holds " + durationMs, durationMs < recordedMs + 50 && durationMs > recordedMs / 2);
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            wav.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
            // Bytes 40 to 43 hold the data size little-endian; the top byte is cast to long before
            // shifting, so a value of 128 or more does not turn the int negative.
            assertEquals(file.length() - 44, (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16 | (long) (header[43] & 0xff) << 24);
            // Skips 2000 bytes, which is 1000 samples, into the data, then reads 200 little-endian
            // 16-bit samples and keeps the largest magnitude.
            wav.seek(44 + 2000);
            short peak = 0;
            for (int i = 0; i < 200; i++) {
                short s = (short) ((wav.read() & 0xff) | (wav.read() << 8));
                peak = (short) Math.max(peak, Math.abs(s));
            }
            assertTrue("the tone reached the file", peak > 7000);
        }
    }

    /** Lets the recorder's threads run for ms of real time, delivering their callbacks meanwhile. */
    private static void runFor(long ms) throws InterruptedException {
        // The deadline is wall time, not the looper's clock, because the recorder's threads run in
        // real time.
        long end = System.nanoTime() + ms * 1000000L;
        while (System.nanoTime() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.ximalaya.ting.himalaya.fragment.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.FragmentResultCallback;
import com.ximalaya.ting.oneactivity.OneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29: the recorder screen records from the microphone (Robolectric's AudioRecord, fed at the
 * real rate of 44.1 kHz mono) through the capture, mixer and native encoder into a file, across a
 * pause, and hands the file back. Needs libmediaprocessor (stubs/native) on java.library.path.
 * Uses a plain Application while HiApplication does not compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderFragmentTest {

    public static class HostActivity extends OneActivity<BaseFragment> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    public static class HostFragment extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /**
     * A microphone delivering a 440 Hz tone at 44.1 kHz, each block when its time has come, as
     * hardware does; it keeps up to 0.5 s for a reader that falls behind (JVM pauses).
     */
    static class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {
        private long mSamples;
        private long mClockStart = -1;
        /** When the microphone started delivering, for each start (ns). */
        final List<Long> mStarts = new ArrayList<>();

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            long now = System.nanoTime();
            if (mClockStart < 0 || now - due() > 500000000L) {
                // first read, or after a stop: the microphone clock starts again now
                mClockStart = now - mSamples * 1000000000L / 44100;
                mStarts.add(now);
            }
            for (int i = 0; i + 1 < size; i += 2) {
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSamples++ / 44100.0));
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            long wait = due() - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            return size;
        }

        private long due() {
            return mClockStart + mSamples * 1000000000L / 44100;
        }
    }

    private final Object[][] mResult = new Object[1][];
    private final int[] mResultCode = {Integer.MIN_VALUE};

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPauseResumeDoneGivesFileAsLongAsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ToneMicrophone microphone = new ToneMicrophone();
        ShadowAudioRecord.setSourceProvider(audioRecord -> microphone);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        HostFragment root = new HostFragment();
        activity.addTask(0, root);
        idle();
        activity.startFragmentForResult(new FragmentIntent(root, RecorderFragment.class), new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, @Nullable Object... data) {
                mResultCode[0] = resultCode;
                mResult[0] = data;
            }
        });
        idle();
        RecorderFragment recorder = (RecorderFragment) activity.getTopFragment();
        TextView record = (TextView) recorder.getView().findViewById(R.id.btn_record);
        runFor(300); // the user looks at the screen a moment; the recorder sets up meanwhile

        // recorded: from the microphone's start to the tap that stops it, for both stretches
        long recordedNs = 0;
        record.performClick();
        runFor(700);
        record.performClick(); // pause
        recordedNs += System.nanoTime() - microphone.mStarts.get(0);
        runFor(800);
        assertEquals("Resume", record.getText().toString());
        record.performClick(); // resume
        runFor(500);
        recorder.getView().findViewById(R.id.btn_finish).performClick();
        recordedNs += System.nanoTime() - microphone.mStarts.get(1);
        long recordedMs = recordedNs / 1000000L;
        for (int i = 0; i < 100 && mResult[0] == null; i++) {
            runFor(20);
        }

        assertEquals(Activity.RESULT_OK, mResultCode[0]);
        assertNotNull(mResult[0]);
        File file = new File((String) mResult[0][0]);
        long durationMs = (Long) mResult[0][1];
        assertTrue(file.exists());
        long dataBytes = file.length() - 44;
        assertEquals(dataBytes * 1000 / 88200, durationMs);
        // Read block by block (1024 samples, 23 ms): what was captured before each stop, no more.
        assertEquals(2, microphone.mStarts.size());
        assertTrue("recorded " + recordedMs + " ms, file holds " + durationMs, Math.abs(durationMs - recordedMs) < 100);
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            wav.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
            assertEquals(dataBytes, (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16 | (long) (header[43] & 0xff) << 24);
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

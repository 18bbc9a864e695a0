/*
 * Drives the shared PlayerManager under Robolectric with fake tracks whose media info is
 * registered on ShadowMediaPlayer, and advances the main looper's clock so that playback, seeks,
 * track changes and sleep timers take effect. setUp initialises and connects the manager before
 * each test. tearDown cancels any sleep timer, stops playback and resets the play mode to list,
 * because the manager and Player are single instances that carry state from one test to the next.
 * Results are read through getSnapshot(), getTrackHistory() and the player_history preferences.
 */
package com.ximalaya.ting.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.player.listener.SleepTimerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerManagerTest {

    /**
     * Track length in milliseconds; it is the media duration given to ShadowMediaPlayer and,
     * divided by 1000, the 60 seconds stored on each Track.
     */
    private static final int DURATION = 60000;

    private PlayerManager mManager;

    @Before
    public void setUp() {
        mManager = PlayerManager.getInstance();
        mManager.init(RuntimeEnvironment.getApplication(), null, null, null);
        mManager.connect();
    }

    @After
    public void tearDown() {
        // Without this, a pending sleep timer or a playing queue would leak through the single
        // instance into the next test.
        mManager.cancelSleepTimer();
        mManager.stop();
        // List mode is what playsQueueWithSeekNextPreviousSpeedAndHistory relies on: the end of a
        // track moves on to the next one.
        Player.getInstance().setPlayMode(Player.PLAY_MODE_LIST);
    }

    /**
     * Builds a track with a loopback URL and registers MediaInfo for that URL, so
     * ShadowMediaPlayer can prepare it with DURATION ms of media and a preparation delay of 0.
     */
    private static Track track(long id) {
        Track track = new Track();
        track.setDataId(id);
        track.setDuration(DURATION / 1000);
        String url = "http://127.0.0.1/audio/" + id + ".m4a";
        track.setPlayUrl64(url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return track;
    }

    /**
     * Moves the paused main looper's clock forward and runs what is due, which advances the shadow
     * player's position and fires completion at the end of a track.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsQueueWithSeekNextPreviousSpeedAndHistory() {
        List<Track> tracks = Arrays.asList(track(1), track(2), track(3));
        mManager.setPlaylist(tracks, 0, true);
        // After 10 s of idling, the first track must be playing at position 9000 ms or later,
        // which leaves room for startup.
        idle(10000);

        Snapshot snapshot = mManager.getSnapshot();
        assertTrue(snapshot.isPlaying());
        assertEquals(0, snapshot.getIndex());
        assertEquals(DURATION, snapshot.getDuration());
        assertTrue(snapshot.getPosition() >= 9000);

        // Seek and speed take effect at once: both are checked without idling.
        mManager.seekTo(30000);
        mManager.setSpeed(1.5f);
        assertEquals(1.5f, mManager.getSnapshot().getSpeed(), 0f);
        assertTrue(mManager.getSnapshot().getPosition() >= 30000);

        mManager.playNext();
        idle(100);
        assertEquals(1, mManager.getSnapshot().getIndex());
        assertTrue(mManager.getSnapshot().isPlaying());
        // Track 1 was left at 30000 ms, so its history records about 30000 ms played, give or take
        // 1000.
        assertEquals(30000, mManager.getTrackHistory(1).getPlayedTime(), 1000);

        // Back to the first track: it resumes where it was left.
        mManager.playPrevious();
        idle(100);
        assertEquals(0, mManager.getSnapshot().getIndex());
        assertTrue(mManager.getSnapshot().getPosition() >= 30000);

        // At the end of a track the next one starts.
        idle(DURATION);
        assertEquals(1, mManager.getSnapshot().getIndex());
        assertEquals(DURATION, mManager.getTrackHistory(1).getPlayedTime());

        mManager.pause();
        assertFalse(mManager.getSnapshot().isPlaying());
        // After the pause the saved history is JSON text that must contain the entry for track 2,
        // the one played last.
        String saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("player_history", 0).getString("track_history", "");
        assertTrue(saved.contains("\"trackId\":2"));
    }

    @Test
    public void sleepTimerPausesPlayback() {
        // Collects every value the listener receives; a null marks the timer being cleared.
        final List<SleepTimer> changes = new ArrayList<>();
        SleepTimerListener listener = new SleepTimerListener() {
            @Override
            public void onSleepTimerChanged(SleepTimer sleepTimer) {
                changes.add(sleepTimer);
            }
        };
        mManager.addSleepTimerListener(listener);
        mManager.setPlaylist(Arrays.asList(track(11), track(12)), 0, true);
        idle(100);
        // A 5-second timer: after 3 s playback goes on with about 2 s left (±1); 3 s more passes
        // the limit, so playback is paused, the timer is gone and the last notification is null.
        mManager.setSleepTimer(new SleepTimer(SleepTimer.TYPE_TIME, 5));
        idle(3000);
        assertTrue(mManager.getSnapshot().isPlaying());
        assertEquals(2, mManager.getSleepTimer().getSecondsLeft(), 1);

        idle(3000);
        assertFalse(mManager.getSnapshot().isPlaying());
        assertNull(mManager.getSleepTimer());
        assertNull(changes.get(changes.size() - 1));

        // "End of this episode": playback stops at the end instead of moving on.
        mManager.setSleepTimer(new SleepTimer(SleepTimer.TYPE_END_OF_TRACK, 1));
        // play() resumes track 11 under the end-of-track timer; idling the full DURATION ends it,
        // and playback stops at index 0 instead of moving on to track 12.
        mManager.play();
        idle(DURATION);
        assertEquals(0, mManager.getSnapshot().getIndex());
        assertFalse(mManager.getSnapshot().isPlaying());
        assertNull(mManager.getSleepTimer());
        // Removed so the listener does not stay attached to the shared manager in later tests.
        mManager.removeSleepTimerListener(listener);
    }

    @Test
    public void trackWithoutUrlReportsError() {
        // No play URL is set and no media info is registered, so setPlaylist must put the state
        // into STATE_ERROR at once, with no idling, while the snapshot still holds the track.
        Track silent = new Track();
        silent.setDataId(21);
        mManager.setPlaylist(Arrays.asList(silent), 0, true);
        Snapshot snapshot = mManager.getSnapshot();
        assertEquals(Player.STATE_ERROR, snapshot.getState());
        assertFalse(snapshot.isPlaying());
        assertNotNull(snapshot.getTrack());
    }
}

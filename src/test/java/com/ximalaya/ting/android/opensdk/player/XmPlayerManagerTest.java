/*
 * Starts PlayerManager on two tracks whose URLs Robolectric's ShadowMediaPlayer knows as 20-second
 * media. Through the older XmPlayerManager API and its status listener, it checks three things.
 * List-loop mode must wrap from the last track to the first. Permuting the list must keep the
 * current track playing at its new index. pausePlayInMillis(-1) must stop playback at the end of
 * the current track. Time passes only when the main looper is idled, so each phase advances it by
 * one track's length.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.player.PlayerManager;

import org.junit.After;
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
public class XmPlayerManagerTest {

    /**
     * Events are kept in order of arrival. Only start, pause, complete and switch are recorded, so
     * the expected list stays short.
     */
    private final List<String> mEvents = new ArrayList<>();
    private final IXmPlayerStatusListener mListener = new IXmPlayerStatusListener() {
        public void onPlayStart() { mEvents.add("start"); }
        public void onPlayPause() { mEvents.add("pause"); }
        public void onPlayStop() { }
        public void onSoundPlayComplete() { mEvents.add("complete"); }
        public void onSoundPrepared() { }
        public void onSoundSwitch(PlayableModel last, PlayableModel cur) { mEvents.add("switch " + cur.getDataId()); }
        public void onBufferingStart() { }
        public void onBufferingStop() { }
        public void onBufferProgress(int percent) { }
        public void onPlayProgress(int pos, int duration) { }
        public boolean onError(XmPlayerException e) { return true; }
    };

    @After
    public void tearDown() {
        // XmPlayerManager and PlayerManager are shared singletons, so teardown removes the
        // listener, sets plain list mode back and stops playback before the next test.
        XmPlayerManager.getInstance(null).removePlayerStatusListener(mListener);
        XmPlayerManager.getInstance(null).setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
        PlayerManager.getInstance().stop();
    }

    private static Track track(long id) {
        Track track = new Track();
        track.setDataId(id);
        // Nothing serves this URL. ShadowMediaPlayer answers for it from the info registered on
        // the next line.
        String url = "http://127.0.0.1/audio/x" + id + ".mp3";
        track.setPlayUrl32(url);
        // MediaInfo(20000, 0) means a duration of 20000 ms and no preparation delay, which is why
        // getDuration reports 20000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return track;
    }

    @Test
    public void legacyListenerFollowsPlayModeAndEndOfTrackTimer() {
        PlayerManager.getInstance().init(RuntimeEnvironment.getApplication(), null, null, null);
        XmPlayerManager manager = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addPlayerStatusListener(mListener);
        manager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
        // Playback starts at index 1, which is track 32, the last one in the list.
        PlayerManager.getInstance().setPlaylist(Arrays.asList(track(31), track(32)), 1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(manager.isPlaying());
        assertEquals(20000, manager.getDuration());

        // List loop: after the last track comes the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        // Trace: switch to 32 and start; after 20 s, complete. Wrapping then switches to 31 at
        // index 0 and starts again.
        assertEquals(0, manager.getCurrentIndex());
        assertEquals(Arrays.asList("switch 32", "start", "complete", "switch 31", "start"), mEvents);

        // Reversing keeps the current track playing at its new place.
        assertTrue(manager.permutePlayList());
        // With two tracks, reversing moves track 31 from index 0 to index 1, and it stays the
        // current sound.
        assertEquals(1, manager.getCurrentIndex());
        assertEquals(31, manager.getCurrSound().getDataId());

        // With -1, the next 20 s finish the current track and playback stops there. The index
        // staying at 1 shows there was no switch.
        manager.pausePlayInMillis(-1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertFalse(manager.isPlaying());
        assertEquals(1, manager.getCurrentIndex());
    }
}

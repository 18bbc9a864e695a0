/*
 * Plays an episode from its album page and drives it through the full player. The case pauses,
 * skips to the next episode, sets speed and a sleep timer from the "more" sheet's dialogs, opens
 * the queue, and then closes to the mini bar and reopens. setUp installs PlaybackDevice, logs in,
 * and opens album 101 from a view intent before each case, keeping the activity in mMain. choose,
 * text and tap are small helpers for dialog rows, text fields and touches on the mini bar.
 * tearDown stops the player before resetting AppHost.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.PlaybackDevice;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.SleepTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J16, J17: an episode tapped on its album page plays; the full player, its "more" sheet, the queue
 * and the mini bar show and drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayEpisodeTest {

    /**
     * Set in setUp once the album screen shows its episodes, and used by the case and its waits.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        PlaybackDevice.install();
        LoginModel reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute().body();
        LoginManager.getInstance().login(UserInfo.from(reply, "phone"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        mMain = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // The album must show "Starting a project" before the case starts, because the case taps
        // that row.
        waitFor(() -> mMain.getTopFragment() instanceof AlbumDetailFragment
                && find(mMain.getTopFragment().getView(), "Starting a project") != null);
    }

    @After
    public void tearDown() {
        // The player is stopped before the reset, so playback does not run on into the next case.
        PlayerManager.getInstance().stop();
        AppHost.reset();
    }

    @Test
    public void playEpisodeThenPauseNextAndMiniBar() throws Exception {
        View row = find(mMain.getTopFragment().getView(), "Starting a project");
        // find returns the title view. The walk climbs to the nearest clickable ancestor, which is
        // the row that starts playing.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
        // Playing and the player screen coming to the top both happen asynchronously, so both are
        // polled.
        waitFor(() -> mMain.getTopFragment() instanceof PlayFragment && PlayTools.isPlaying());
        View player = mMain.getTopFragment().getView();
        assertEquals("Starting a project", text(player, R.id.tv_track_title));

        click(player.findViewById(R.id.view_play_pause_control));
        // Pause is checked right after the tap, without polling.
        assertFalse(PlayTools.isPlaying());
        click(player.findViewById(R.id.iv_play_next));
        // Next plays "Testing as you go", the following episode in the album, and the player title
        // must update to it.
        waitFor(() -> PlayTools.isPlaying() && "Testing as you go".equals(text(player, R.id.tv_track_title)));

        // the "more" sheet sets the speed and a sleep timer through their dialogs
        click(player.findViewById(R.id.iv_menu_more));
        // The latest dialog is the "more" sheet just opened, and its speed row opens a second
        // dialog that choose works on.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_speed));
        choose("1.5X");
        // A delta of 0 asks for exactly 1.5f.
        assertEquals(1.5f, PlayerManager.getInstance().getSnapshot().getSpeed(), 0f);
        click(player.findViewById(R.id.iv_menu_more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_sleep));
        choose("End of episode");
        // The sleep timer's type, not a duration, shows which choice was applied.
        assertEquals(SleepTimer.TYPE_END_OF_TRACK, PlayerManager.getInstance().getSleepTimer().getType());

        // the queue lists the album's episodes
        click(player.findViewById(R.id.iv_menu_queue));
        // The queue lists the album's episodes, so a later episode, "Reading old code", must be in
        // it.
        waitFor(() -> mMain.getTopFragment() instanceof PlayQueueFragment
                && find(mMain.getTopFragment().getView(), "Reading old code") != null);
        mMain.onBackPressed();
        waitFor(() -> mMain.getTopFragment() instanceof PlayFragment);

        // closed, the player leaves the mini bar, which shows the episode and opens the player again
        click(player.findViewById(R.id.iv_close));
        // The mini bar is part of the activity, not the player fragment, so it is looked up on
        // mMain.
        View bar = mMain.findViewById(R.id.adsorb_view);
        waitFor(() -> !(mMain.getTopFragment() instanceof PlayFragment) && bar.getVisibility() == View.VISIBLE);
        assertEquals("Testing as you go", text(bar, R.id.tv_playbar_title));
        // The tap goes through the bar because the bar takes all its touches; a click on the title
        // alone would not reach it.
        tap(bar, bar.findViewById(R.id.tv_playbar_title));
        waitFor(() -> mMain.getTopFragment() instanceof PlayFragment);
    }

    /** Picks the row showing label in the dialog on top and confirms it. */
    private static void choose(String label) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The label is searched in the decor view of the dialog now on top, and the walk climbs to
        // its clickable row.
        View row = find(dialog, label);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
        // tv_right confirms the selected row; without it the choice isn't applied.
        click(dialog.findViewById(R.id.tv_right));
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger down and up on target, delivered to the bar (which takes all its touches). */
    private static void tap(View bar, View target) {
        // The touch lands on the target's centre in screen coordinates. A 200x60 target at (40,
        // 900) gives x = 140 and y = 930.
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, with no meta state, which
        // reads as a tap and not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

}

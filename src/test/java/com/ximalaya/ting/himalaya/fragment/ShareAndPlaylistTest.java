/*
 * Robolectric tests that open MainActivity on a deep link to album 101, already logged in and with
 * a playback device installed, then drive the album page's share sheet, the add-to-playlist flow,
 * problem reports, album settings and the episode sort sheet. setUp returns only once the album
 * page lists the episode "Starting a project", so every test starts from that page;
 * reportAProblemWithAnAlbum swaps the album by sending a new intent to the same controller. The
 * private helpers find views: clickable climbs to a tappable ancestor of a text match, editText
 * searches depth-first and above compares screen heights.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.PlaybackDevice;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.ChoosePlaylistFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.PlaylistDetailFragment;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.fragment.setting.AlbumSettingsFragment;
import com.ximalaya.ting.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: from an album page, the share sheet, playlists, report a problem, album settings, the sort sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPlaylistTest {

    /**
     * Kept beside the activity so a test can deliver a new intent to the running activity instead
     * of building a second one.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Support setup, the playback device and the login all happen before the activity is
        // built, so the album page loads for a signed-in user from its first request.
        AccountTestSupport.setUp();
        PlaybackDevice.install();
        AccountTestSupport.logIn("1-5550100:secret12");
        mController = Robolectric.buildActivity(MainActivity.class, albumLink(101)).setup();
        mMain = mController.get();
        // The fragment being on top is not enough, because its episode list fills in later; the
        // episode title marks a loaded page.
        waitFor(() -> mMain.getTopFragment() instanceof AlbumDetailFragment
                && find(mMain.getTopFragment().getView(), "Starting a project") != null);
    }

    @After
    public void tearDown() {
        // Stops any playback a test started, such as the episode played in
        // addEpisodeToPlaylistThenOpenIt, before the shared app state is reset.
        PlayerManager.getInstance().stop();
        AppHost.reset();
    }

    @Test
    public void shareSheetHandsTheAlbumToAnotherApp() throws Exception {
        // The share icon opens a dialog, and the sheet is then read from the newest dialog's decor
        // view.
        click(mMain.getTopFragment().getView().findViewById(R.id.iv_menu_share));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The channels may fill in after the dialog shows, so the last channel, "More", is awaited
        // before the others are checked.
        waitFor(() -> find(sheet, "More") != null);
        for (String target : new String[]{"Copy link", "Facebook", "Twitter", "Message", "LINE", "Email"}) {
            assertNotNull(target, find(sheet, target));
        }
        View more = find(sheet, "More");
        // The "More" label and its icon share a parent, and the tap goes to the iv_channel icon in
        // that parent rather than to the label.
        click(((ViewGroup) more.getParent()).findViewById(R.id.iv_channel));
        // For album 101 the expected result is a chooser intent that wraps a send intent whose
        // text contains "album/101".
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("album/101"));
    }

    @Test
    public void addEpisodeToPlaylistThenOpenIt() throws Exception {
        // Tapping the episode's row opens the player.
        click(clickable(find(mMain.getTopFragment().getView(), "Reading old code")));
        // once the player shows the album, it shares the episode through the same sheet
        waitFor(() -> mMain.getTopFragment() instanceof PlayFragment
                && find(mMain.getTopFragment().getView(), "Code Hour") != null);
        // (the share waits for the episode's details, as a user's tap would need them too)
        waitFor(() -> {
            // Once a share dialog is showing, the wait ends without another tap; until then every
            // check taps share again, so taps made before the episode's details arrive are simply
            // repeated.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return true;
            }
            click(mMain.getTopFragment().getView().findViewById(R.id.rl_share));
            return false;
        });
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Copy link"));
        // Dismissed so that the next newest dialog is the one opened by the more menu.
        ShadowDialog.getLatestDialog().dismiss();
        click(mMain.getTopFragment().getView().findViewById(R.id.iv_menu_more));
        // The playlist list counts as loaded once its "Start here" entry appears.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_playlist));
        waitFor(() -> mMain.getTopFragment() instanceof ChoosePlaylistFragment
                && find(mMain.getTopFragment().getView(), "Start here") != null);
        // a new playlist, named in a dialog, is listed to choose
        click(mMain.getTopFragment().getView().findViewById(R.id.tv_create));
        // Cast to AlertDialog to reach its positive button; the name field is found by searching
        // the dialog's views with editText.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(name.getWindow().getDecorView()).setText("My mix");
        click(name.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> find(mMain.getTopFragment().getView(), "My mix") != null);
        // Choosing the new playlist returns to the player.
        click(clickable(find(mMain.getTopFragment().getView(), "My mix")));
        waitFor(() -> mMain.getTopFragment() instanceof PlayFragment);
        // the Library's playlists list it; opened, it shows the episode
        click(mMain.getTopFragment().getView().findViewById(R.id.iv_close));
        click(find(mMain.getWindow().getDecorView(), "Library"));
        click(clickable(find(mMain.getWindow().getDecorView(), "Playlists")));
        waitFor(() -> find(mMain.getWindow().getDecorView(), "My mix") != null);
        click(clickable(find(mMain.getWindow().getDecorView(), "My mix")));
        waitFor(() -> mMain.getTopFragment() instanceof PlaylistDetailFragment
                && find(mMain.getTopFragment().getView(), "Reading old code") != null);
        // played from there, the playlist is in the history's playlists
        click(clickable(find(mMain.getTopFragment().getView(), "Reading old code")));
        // Reads one entry from the start of the history's playlists and expects it to be the
        // playlist the episode was just played from.
        assertEquals("My mix", ListenHistoryManager.getInstance().getPlaylists(0, 1).get(0).getTitle());
    }

    @Test
    public void reportAProblemWithAnAlbum() throws Exception {
        // Reuses the running activity: the new link replaces album 101 with album 104, whose
        // episode title marks the reload.
        mController.newIntent(albumLink(104));
        waitFor(() -> mMain.getTopFragment() instanceof AlbumDetailFragment
                && find(mMain.getTopFragment().getView(), "The moon and the owl") != null);
        click(mMain.getTopFragment().getView().findViewById(R.id.iv_menu_more));
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The report entry is matched by its string resource text, not by a view id.
        click(clickable(find(menu, mMain.getString(R.string.action_report))));
        waitFor(() -> mMain.getTopFragment() instanceof ReportProblemFragment);
        View page = mMain.getTopFragment().getView();
        assertNotNull(find(page, "Sleepy Tales"));
        ((EditText) page.findViewById(R.id.et_content)).setText("The sound cuts out");
        click(page.findViewById(R.id.tv_submit));
        // Only leaving the report page is checked after submitting.
        waitFor(() -> !(mMain.getTopFragment() instanceof ReportProblemFragment));
    }

    @Test
    public void albumSettingsSwitchesOfAFollowedAlbum() throws Exception {
        View page = mMain.getTopFragment().getView();
        // The album is followed first, since the Library's settings page is expected to list it as
        // "Code Hour".
        click(page.findViewById(R.id.tv_follow));
        waitFor(() -> SubscribeManager.getInstance().isSubscribed(101));
        click(find(mMain.getWindow().getDecorView(), "Library"));
        // The settings icon exists only once the Library tab has built its view.
        waitFor(() -> mMain.findViewById(R.id.iv_setting) != null);
        click(mMain.findViewById(R.id.iv_setting));
        waitFor(() -> mMain.getTopFragment() instanceof AlbumSettingsFragment
                && find(mMain.getTopFragment().getView(), "Code Hour") != null);
        View settings = mMain.getTopFragment().getView();
        click(settings.findViewById(R.id.sw_auto_download));
        // Auto download is checked straight after the tap, while the notification switch is waited
        // on; the test expects notifications to start enabled, so one tap turns them off.
        assertTrue(AlbumDao.getInstance().isAutoDownloadEnabled(101));
        click(settings.findViewById(R.id.sw_notification));
        waitFor(() -> !AlbumDao.getInstance().isNotificationEnabled(101));
    }

    @Test
    public void sortEpisodesNewestFirst() throws Exception {
        View page = mMain.getTopFragment().getView();
        // Starting order is oldest first: "Starting a project" is drawn above "Reading old code".
        assertTrue(above(find(page, "Starting a project"), find(page, "Reading old code")));
        click(page.findViewById(R.id.iv_expand_order));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The mark beside the old-to-new choice shows the current order.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_old2new).getVisibility());
        click(sheet.findViewById(R.id.rl_new2old));
        // Choosing new-to-old has to swap the two rows, which the wait checks by their screen
        // positions.
        waitFor(() -> above(find(page, "Reading old code"), find(page, "Starting a project")));
    }

    /**
     * Compares the y values from getLocationOnScreen: a at y 120 and b at y 200 gives true, while
     * equal heights give false.
     */
    private static boolean above(View a, View b) {
        int[] at = new int[2];
        int[] bt = new int[2];
        a.getLocationOnScreen(at);
        b.getLocationOnScreen(bt);
        return at[1] < bt[1];
    }

    private static Intent albumLink(long albumId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=" + albumId));
    }

    /**
     * Climbs parents until one is clickable, so it needs a matched view with a clickable ancestor;
     * a null view throws NullPointerException.
     */
    private static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first and in child order, returning the first EditText found; a view that is neither
     * an EditText nor a ViewGroup skips the loop and yields null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}

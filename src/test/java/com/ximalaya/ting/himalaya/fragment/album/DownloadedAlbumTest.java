/*
 * Downloads all three episodes of album 101 from the album page's download mode in setUp, then
 * opens that album from the Library's downloads hub; the tests play one episode offline from its
 * file and delete downloads first one by one, then as a whole album. Storage is prepared before
 * the activity exists: the downloads directory is created, given StatFs block counts and reported
 * as mounted. setUp confirms the mobile-data dialog only if it appears. top re-reads the current
 * top fragment's view at each call, and row climbs to a tappable ancestor.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.PlaybackDevice;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: a downloaded album opened from the downloads hub plays offline and its downloads delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedAlbumTest {

    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
        PlaybackDevice.install();
        // The directory is created and registered with StatFs block counts so that a space check
        // on it finds room for the downloads.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the album's three episodes downloaded from its download mode, then the hub's album opened
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        mMain = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> mMain.getTopFragment() instanceof AlbumDetailFragment && find(top(), "Starting a project") != null);
        // Order matters: open the download mode, check every episode, then start the download.
        click(top().findViewById(R.id.iv_expand_download));
        click(top().findViewById(R.id.rl_download_check));
        click(top().findViewById(R.id.tv_download));
        // on mobile data the app asks first (once "Always" was chosen, it doesn't)
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                || DownloadTools.getDownloadTracksInAlbum(101).size() == 3);
        // Confirms only when the prompt is actually showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        }
        // Queued is not enough; this waits for three finished downloads.
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).size() == 3);
        // Back leaves the album page, so the Library tab and its downloads entry can be reached.
        mMain.onBackPressed();
        click(mMain.findViewById(R.id.rb_tab_library));
        click(top().findViewById(R.id.ll_downloads));
        waitFor(() -> mMain.getTopFragment() instanceof DownloadFragment && find(top(), "Code Hour") != null);
        click(row(find(top(), "Code Hour")));
        // setUp ends on the downloaded album's page, where both tests begin.
        waitFor(() -> mMain.getTopFragment() instanceof DownloadAlbumDetailFragment && find(top(), "Reading old code") != null);
    }

    @After
    public void tearDown() {
        PlayerManager.getInstance().stop();
        AppHost.reset();
    }

    @Test
    public void downloadedEpisodePlaysOfflineFromItsFile() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline, so playback has to come from the
        // saved file.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(row(find(top(), "Testing as you go")));
        waitFor(() -> mMain.getTopFragment() instanceof PlayFragment && PlayTools.isPlaying());
        Track playing = PlayTools.getCurTrack();
        assertEquals("Testing as you go", playing.getTrackTitle());
        // The play URL of the current track must be a path to an existing local file.
        assertTrue(new File(playing.getPlayUrl()).isFile());
    }

    @Test
    public void deletesAnEpisodeThenTheWholeAlbum() throws Exception {
        // The file path is read before deleting, since the record goes away with the download.
        String file = DownloadTools.getDownloadedTracksInAlbum(101).get(0).getDownloadedSaveFilePath();
        click(top().findViewById(R.id.tv_edit));
        // In edit mode, tapping the first downloaded episode's row selects it for deletion.
        click(row(find(top(), DownloadTools.getDownloadedTracksInAlbum(101).get(0).getTrackTitle())));
        click(top().findViewById(R.id.tv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).size() == 2);
        // The deletion must remove the file from disk as well as the record.
        assertFalse(new File(file).exists());

        // the rest goes from the hub's edit mode
        mMain.onBackPressed();
        waitFor(() -> mMain.getTopFragment() instanceof DownloadFragment);
        // The hub's action mode deletes the remaining album as a whole after confirmation.
        click(top().findViewById(R.id.tv_action_mode));
        click(top().findViewById(R.id.iv_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).isEmpty()
                && find(top(), "Code Hour") == null);
        // getDownloadTracksInAlbum must also be empty, so no queued download entries are left
        // either, not just finished ones.
        List<Track> left = DownloadTools.getDownloadTracksInAlbum(101);
        assertTrue(left.isEmpty());
    }

    private View top() {
        // Evaluated at every call, so it follows navigation to whichever fragment is on top.
        return mMain.getTopFragment().getView();
    }

    /**
     * Expects a view with a clickable ancestor, as in the other tests' clickable helpers.
     */
    private static View row(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

}

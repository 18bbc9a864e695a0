/*
 * One Robolectric test that slows the server's audio so that a download of album 101's three
 * episodes can be paused part-way, then lifts the limit and continues. The album page starts the
 * downloads, the Library's downloads hub leads to the downloading list, and "Pause all" and
 * "Continue all" are tapped there. The finished files are then compared byte for byte with what
 * the server serves, which shows the resumed parts were joined at the right offset. tearDown puts
 * the audio rate back to 0 so other tests download at full speed.
 */
package com.ximalaya.ting.himalaya.fragment.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.utils.DownloadTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.StandInServer;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J22: on a slow network, "Pause all" in the downloading list stops an episode half-way and
 * "Continue all" finishes it from there (the server answers the rest as a byte range).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPauseResumeTest {

    @After
    public void tearDown() {
        // 0 is the rate the test itself sets before continuing, so later tests are not slowed.
        StandInServer.setAudioRate(0);
        AppHost.reset();
    }

    @Test
    public void pausedDownloadsContinueWhereTheyStopped() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // Gives the downloads directory StatFs block counts and marks storage mounted before the
        // activity starts, so the downloads have room to write.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Slows the audio downloads so that a pause can land part-way through a file.
        StandInServer.setAudioRate(8000);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && find(main.getTopFragment().getView(), "Starting a project") != null);
        click(main.getTopFragment().getView().findViewById(R.id.iv_expand_download));
        click(main.getTopFragment().getView().findViewById(R.id.rl_download_check));
        click(main.getTopFragment().getView().findViewById(R.id.tv_download));
        // Unlike DownloadedAlbumTest, the confirmation dialog is always expected here.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        // Three unfinished tasks means all three episodes are queued.
        waitFor(() -> DownloadTools.getUnfinishedTasks().size() == 3);

        main.onBackPressed();
        click(main.findViewById(R.id.rb_tab_library));
        click(main.getTopFragment().getView().findViewById(R.id.ll_downloads));
        waitFor(() -> main.getTopFragment() instanceof DownloadFragment);
        click(main.getTopFragment().getView().findViewById(R.id.ll_downloading));
        waitFor(() -> main.getTopFragment() instanceof DownloadingFragment
                && find(main.getTopFragment().getView(), "Pause all") != null);
        // The pause is tapped only after at least one task has received bytes, so a partial file
        // exists to resume.
        waitFor(() -> DownloadTools.getUnfinishedTasks().stream().anyMatch(t -> t.getDownloadedSize() > 0));
        click(find(main.getTopFragment().getView(), "Pause all"));
        // After the pause no task counts as running, yet the paused tasks stay in
        // getUnfinishedTasks.
        waitFor(() -> !DownloadTools.hasUnFinishDownloadTask()
                && find(main.getTopFragment().getView(), "Continue all") != null);
        // At least one task must be part-way, for example 3000 of 10000 bytes received.
        assertTrue(DownloadTools.getUnfinishedTasks().stream()
                .anyMatch(t -> t.getDownloadedSize() > 0 && t.getDownloadedSize() < t.getDownloadSize()));

        // The limit is lifted before continuing so the rest downloads quickly.
        StandInServer.setAudioRate(0);
        // a moment later: the button takes no second tap within a second (of the wall clock)
        Thread.sleep(1100);
        click(find(main.getTopFragment().getView(), "Continue all"));
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).size() == 3);
        for (Track track : DownloadTools.getDownloadedTracksInAlbum(101)) {
            // Fetches each episode again from its download URL and reads exactly getDownloadSize
            // bytes, so the size has to fit in an int for the cast.
            try (InputStream in = new URL(track.getDownloadUrl()).openStream()) {
                byte[] served = new byte[(int) track.getDownloadSize()];
                new java.io.DataInputStream(in).readFully(served);
                // Any gap or repeated range at the resume point would make the saved file differ
                // from the served bytes.
                assertArrayEquals(served, Files.readAllBytes(new File(track.getDownloadedSaveFilePath()).toPath()));
            }
        }
        // After the album finishes, no unfinished task may remain.
        assertEquals(0, DownloadTools.getUnfinishedTasks().size());
    }

}

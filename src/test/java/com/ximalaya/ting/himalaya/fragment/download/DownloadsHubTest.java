/*
 * Checks that episodes downloaded from an album's download mode show up in the Library's downloads
 * screen. Before each case the user is logged in through the app's own HTTP service, and the
 * external downloads folder is created, given free space and marked mounted. The case opens album
 * 101 from a view intent and starts a download. It confirms the dialog, waits until DownloadTools
 * holds three tracks for the album, then walks back, through the Library tab and into the
 * downloads screen. tearDown calls AppHost.reset after every case.
 */
package com.ximalaya.ting.himalaya.fragment.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.DownloadTools;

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

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;

/** J22: episodes downloaded from an album's download mode show up in the Library's downloads hub. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsHubTest {

    /**
     * JUnit runs this after every case, including failed ones.
     */
    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // The login request runs synchronously on the calling thread. Its body becomes a UserInfo
        // tagged "phone", so the app sees a logged-in user before any screen starts.
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
        // the phone's storage: mounted, with room for the episodes
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs makes sure the folder exists before stats are registered for its path.
        dir.mkdirs();
        // Space queries on this exact path report 100000 blocks in total, free and available, so a
        // download has room.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void downloadedEpisodesAreInTheDownloadsHub() throws Exception {
        // The view intent names album 101, so MainActivity opens on that album's detail screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Waiting for an episode title as well as the fragment makes sure the episode list has
        // loaded, not just the screen.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && find(main.getTopFragment().getView(), "Starting a project") != null);
        View album = main.getTopFragment().getView();
        // These three taps run in order: open the download controls, tick the check row, then
        // start the download. The later views are looked up on the same album view.
        click(album.findViewById(R.id.iv_expand_download));
        click(album.findViewById(R.id.rl_download_check));
        click(album.findViewById(R.id.tv_download));
        // on mobile data the app asks first
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The download only goes ahead once the dialog's ok button is tapped.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        // Downloads finish asynchronously, so the test polls until DownloadTools reports three
        // stored tracks for album 101.
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).size() == 3);

        // Back leaves the album screen before the Library tab is chosen.
        main.onBackPressed();
        click(main.findViewById(R.id.rb_tab_library));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment);
        click(main.getTopFragment().getView().findViewById(R.id.ll_downloads));
        // The downloads screen must be on top and show "Code Hour" once it lists what was
        // downloaded.
        waitFor(() -> main.getTopFragment() instanceof DownloadFragment
                && find(main.getTopFragment().getView(), "Code Hour") != null);
    }

}

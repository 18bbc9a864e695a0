/*
 * Logs in, opens an album by deep link, follows it and switches on its auto-download, then
 * simulates network changes by setting the shadow connectivity state and sending the connectivity
 * broadcast. No download task exists before the network changes; the test then waits until all
 * three of the album's episodes are downloaded. The mConnectivity field is filled in the test body
 * and used by connect, so connect may only run after MainActivity is built.
 */
package com.ximalaya.ting.himalaya.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22: with auto-download switched on for a followed show, the phone joining Wi-Fi (the
 * connectivity broadcast MainActivity's receiver takes) downloads the show's episodes.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadOnWifiTest {

    /**
     * Connectivity service of the running MainActivity, set once the activity exists.
     */
    private ConnectivityManager mConnectivity;

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void joiningWifiDownloadsNewEpisodesOfFollowedShows() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("44-7700900:stories1");
        // Downloads go to the app's external files; the registered StatFs stats and the mounted
        // state make that storage present and free.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Deep link that opens album 101 when the activity launches.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        mConnectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The album page loads asynchronously, so the test waits until it is on top and its Follow
        // text exists.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && find(main.getTopFragment().getView(), "Follow") != null);
        View album = main.getTopFragment().getView();
        click(find(album, "Follow"));
        // The download setting icon is awaited after the follow, since it is not visible before.
        waitFor(() -> album.findViewById(R.id.iv_download_setting).getVisibility() == View.VISIBLE);
        click(album.findViewById(R.id.iv_download_setting));
        assertEquals(0, DownloadTools.getTaskCount());

        // the receiver lets the first Wi-Fi notice after it is registered pass; the next one counts
        connect(ConnectivityManager.TYPE_WIFI);
        // -1 clears the active network, so the following Wi-Fi notice comes after a loss of
        // connection.
        connect(-1);
        connect(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).size() == 3);
    }

    /** The phone's network changes (-1: none) and Android tells the registered receivers. */
    private void connect(int type) {
        // A negative type sets no active network (null); any other type sets a connected,
        // available NetworkInfo of that type.
        shadowOf(mConnectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Receivers run on the main looper, so it is idled to deliver the broadcast before connect
        // returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

}

/*
 * Logs in through the HTTP service before each test, then reaches SettingsFragment from the
 * account tab through openSettings and runs its actions end to end. Logout must end the local
 * session and make the server reject the old cookie; terms of use must load a page the server
 * serves; clear cache must size and empty downloaded episodes and other cached files separately;
 * the update check must start UpdateService and produce the APK file. Results are observed through
 * the HTTP client, shadow records of dialogs and started services, RxBus events and files on disk.
 */
package com.ximalaya.ting.himalaya.fragment;

import com.ximalaya.ting.himalaya.AppHost;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.http.HttpManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Environment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.himalaya.activity.settings.ClearCacheActivity;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.utils.DownloadTools;

import com.ximalaya.ting.himalaya.data.event.UpdateApkEvent;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.service.UpdateService;
import com.ximalaya.ting.himalaya.utils.AppConfig;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import rx.Subscription;
import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24/J25: the account tab opens settings, whose button logs the account out on the server and
 * here; its update check, terms page and clear cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // Executed synchronously so the session exists before any MainActivity is built.
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    /**
     * Builds a fresh MainActivity and opens settings in it.
     */
    private static MainActivity openSettings() throws Exception {
        return openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * For an activity already in use: clicks the account tab, waits for AccountFragment, clicks
     * settings, waits for SettingsFragment and returns the same activity.
     */
    private static MainActivity openSettings(final MainActivity main) throws Exception {
        click(main, R.id.rb_tab_account);
        waitFor(() -> main.getTopFragment() instanceof AccountFragment);
        click(main.getTopFragment().getView().findViewById(R.id.rl_settings));
        waitFor(() -> main.getTopFragment() instanceof SettingsFragment);
        return main;
    }

    @Test
    public void logoutFromSettings() throws Exception {
        final MainActivity main = openSettings();
        final SettingsFragment settings = (SettingsFragment) main.getTopFragment();
        // While signed in, the button reads Log out.
        assertEquals(main.getString(R.string.log_out),
                ((android.widget.TextView) settings.getView().findViewById(R.id.btn_log_out)).getText().toString());

        // The cookie is kept before logging out so it can be replayed against the server
        // afterwards.
        String oldCookie = LoginManager.getInstance().getCookie();
        click(settings.getView().findViewById(R.id.btn_log_out));
        // Logout completes asynchronously: first the local session ends, then the account tab
        // returns to the top.
        waitFor(() -> !LoginManager.getInstance().isLoggedIn());
        waitFor(() -> main.getTopFragment() instanceof AccountFragment);

        // the server ended the session too
        okhttp3.Response check = HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .url(ApiConstants.url(ApiConstants.PATH_CHECK_TOKEN)).header("Cookie", oldCookie).build()).execute();
        // The old cookie, replayed on the token-check path, is answered with not logged in.
        assertTrue(check.body().string().contains("not logged in"));
    }

    /** Terms of use: the server's page, in a WebView. */
    @Test
    public void termsOfUseShowTheServersPage() throws Exception {
        final MainActivity main = openSettings();
        click(main.getTopFragment().getView().findViewById(R.id.rl_terms_of_use));
        waitFor(() -> main.getTopFragment() instanceof WebFragment);
        // The shadow WebView only records the URL it was given, so the page is fetched again with
        // the app's HTTP client to check its content.
        WebView web = main.getTopFragment().getView().findViewById(R.id.webview);
        okhttp3.Response page = HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .url(shadowOf(web).getLastLoadedUrl()).build()).execute();
        assertEquals(200, page.code());
        assertTrue(page.body().string().contains("<h1>Terms of use</h1>"));
    }

    /** Clear cache sizes the downloaded episodes and the other cache, and clears each once confirmed. */
    @Test
    public void clearCacheEmptiesDownloadsAndCache() throws Exception {
        // External storage is made mounted with free space so the album's episodes can be
        // downloaded.
        File storage = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"))).setup().get();
        // Waits until the expand-download control is shown, not merely present in the layout.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && main.getTopFragment().getView().findViewById(R.id.iv_expand_download).isShown());
        View album = main.getTopFragment().getView();
        // Expands the download panel, ticks its check row and presses download; the confirmation
        // dialog that follows must be accepted before the three episodes download.
        click(album.findViewById(R.id.iv_expand_download));
        click(album.findViewById(R.id.rl_download_check));
        click(album.findViewById(R.id.tv_download));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).size() == 3);
        // Back leaves the album page so settings can be reached in the same activity.
        main.onBackPressed();
        openSettings(main);
        // A 2048-byte file in ImageManager's download cache directory gives the other cache a
        // non-zero size.
        final File image = new File(ImageManager.DOWNLOAD_CACHE_DIR, "cover.jpg");
        image.getParentFile().mkdirs();
        java.nio.file.Files.write(image.toPath(), new byte[2048]);

        click(main.getTopFragment().getView().findViewById(R.id.rl_clear_cache));
        // Settings opens ClearCacheActivity as a separate activity.
        ClearCacheActivity clear = AccountTestSupport.next(main, ClearCacheActivity.class);
        final TextView downloads = clear.findViewById(R.id.tv_downloaded_size);
        final TextView others = clear.findViewById(R.id.tv_others_size);
        // Both sizes must be non-zero before anything is cleared.
        assertTrue(!"0B".equals(others.getText().toString()));
        assertTrue(!"0B".equals(downloads.getText().toString()));
        // Each clear action asks for confirmation in a dialog, and OK runs it.
        click(clear, R.id.rl_clear_others);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        // Clearing others deletes the image file and updates its size asynchronously; the
        // downloads stay, as the next check shows.
        waitFor(() -> !image.exists() && "0.00B".equals(others.getText().toString()));
        assertEquals(3, DownloadTools.getDownloadedTracksInAlbum(101).size());
        click(clear, R.id.rl_clear_download);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        // Clearing downloads removes all three episodes of album 101 and its size then reads
        // 0.00B.
        waitFor(() -> DownloadTools.getDownloadedTracksInAlbum(101).isEmpty() && "0.00B".equals(downloads.getText().toString()));
    }

    /** The server has a newer version: its offer's "Update" downloads it in UpdateService. */
    @Test
    public void updateCheckDownloadsTheNewVersion() throws Exception {
        // External storage is marked mounted before the update runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openSettings();
        final List<Integer> states = new ArrayList<>();
        // Collects every UpdateApkEvent status posted on RxBus; the subscription ends once one has
        // arrived.
        Subscription s = RxBus.getInstance().toObservable(UpdateApkEvent.class).subscribe(e -> states.add(e.getStatus()));
        click(main.getTopFragment().getView().findViewById(R.id.rl_check_update));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // OK on the offer dialog starts the update download.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));

        Intent download;
        // Drains the recorded started services until UpdateService's intent turns up, since others
        // may have been started first; null means none was.
        do {
            download = shadowOf(main.getApplication()).getNextStartedService();
        } while (download != null && !UpdateService.class.getName().equals(download.getComponent().getClassName()));
        assertNotNull(download);
        // Robolectric records started services without running them, so the recorded intent is fed
        // to a service built by hand, with no flags and start id 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        waitFor(() -> !states.isEmpty());
        s.unsubscribe();
        // The first status posted must be 1.
        assertEquals(Integer.valueOf(1), states.get(0));
        // The APK is written to AppConfig.APP_DOWNLOAD_DIR under the apk_name extra with .apk
        // appended.
        assertTrue(new File(AppConfig.APP_DOWNLOAD_DIR, download.getStringExtra("apk_name") + ".apk").exists());
    }
}

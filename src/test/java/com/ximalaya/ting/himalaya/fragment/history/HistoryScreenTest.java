/*
 * Checks that an episode played from its album page is recorded and listed in the Library's
 * history. Setup installs PlaybackDevice and logs in through the app's mobile-login call before
 * any activity exists. The case opens album 101 from a view intent and taps the row holding
 * "Testing as you go". It waits for ListenHistoryManager to hold one track, then goes back, into
 * the Library tab and the history screen, where the same title must appear.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;

/** J21: an episode played from its album is listed in the Library's history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    @After
    public void tearDown() {
        // Runs after every case, including failed ones.
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // PlaybackDevice is installed before the activity starts, so the tap below can lead to
        // playback.
        PlaybackDevice.install();
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        // The reply body becomes a UserInfo tagged "phone", so the app starts with a logged-in
        // user.
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    @Test
    public void playedEpisodeIsInHistory() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=101"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Waiting for the episode's title as well as the fragment makes sure the album's episode
        // list has loaded.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && find(main.getTopFragment().getView(), "Testing as you go") != null);
        View row = find(main.getTopFragment().getView(), "Testing as you go");
        // find returns the title view, and the walk climbs to the nearest clickable ancestor,
        // which is the row that starts playback.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
        // The history count goes from zero to one only once playing is recorded, so the test polls
        // instead of checking right away.
        waitFor(() -> ListenHistoryManager.getInstance().getTrackCount() == 1);

        // Back leaves the album screen so the Library tab can be chosen.
        main.onBackPressed();
        click(main.findViewById(R.id.rb_tab_library));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment);
        click(main.getTopFragment().getView().findViewById(R.id.ll_history));
        waitFor(() -> main.getTopFragment() instanceof HistoryFragment
                && find(main.getTopFragment().getView(), "Testing as you go") != null);
    }

}

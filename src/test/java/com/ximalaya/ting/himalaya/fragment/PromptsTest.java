/*
 * Logs in through the HTTP service and LoginManager, then launches MainActivity to check two
 * prompts it shows as dialog fragments found by tag. With five episodes in the listen history the
 * feedback prompt appears, and rating turns the show_rate_dialog preference off and dismisses it.
 * A deferred schema link stored in preferences is offered in a dialog whose open button shows the
 * linked album and clears the stored link.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.utils.PreferenceUtils;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J4: the prompts of the main screen (rate/feedback after five episodes, a deferred link). */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        // Logs in without the login screens: the mobile-login call is executed synchronously and
        // its reply becomes the signed-in user.
        LoginModel reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute().body();
        LoginManager.getInstance().login(UserInfo.from(reply, "phone"));
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /**
     * Returns the dialog of the fragment under tag, or null when no such fragment is attached, so
     * waits can poll it.
     */
    private static Dialog dialog(MainActivity main, String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void rateAfterFiveEpisodesClosesThePromptForGood() throws Exception {
        // Five distinct track ids are added to history before the activity starts, meeting the
        // five-episode condition for the prompt.
        for (long trackId : new long[]{10101, 10102, 10103, 10201, 10202}) {
            Track track = new Track();
            track.setDataId(trackId);
            ListenHistoryManager.getInstance().addTrack(track);
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog(main, "FeedBackDialogFragment") != null);

        // rating (no store on this host to open) closes the prompt for good
        click(dialog(main, "FeedBackDialogFragment").findViewById(R.id.tv_rate_himalaya));
        // The default true would come back if the key were unset, so false shows the preference
        // was written.
        assertFalse(SharedPrefUtil.getInstance().getBoolean("show_rate_dialog", true));
        // The fragment is gone, so dialog returns null.
        assertNull(dialog(main, "FeedBackDialogFragment"));
    }

    @Test
    public void deferredLinkIsOfferedOnceAndOpens() throws Exception {
        // Stored before launch so MainActivity finds the pending link when it starts.
        PreferenceUtils.putString("key_defer_schema_link", "xmly-intl://open?msg_type=13&album_id=102");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog(main, "DeferredDLDialogFragment") != null);

        click(dialog(main, "DeferredDLDialogFragment").findViewById(R.id.tv_open));
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment);
        // Album 102 from the stored link is the one opened.
        assertEquals(102, ((AlbumDetailFragment) main.getTopFragment()).getAlbumId());
        // The stored link is removed once opened, so it is not offered again.
        assertNull(PreferenceUtils.getString("key_defer_schema_link"));
    }
}

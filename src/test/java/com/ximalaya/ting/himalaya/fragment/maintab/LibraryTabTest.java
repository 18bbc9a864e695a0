/*
 * Covers the Library tab: a show followed from Discover is listed and opens, and a guest's
 * favourite is synced to the server after login and a sync prompt. The sign-in bar shows for a
 * guest and is gone for an account user. The private helpers log in with the mobile-login call and
 * subscribe album 101 before opening the Library. serverFavourites reads back the account's
 * favourite ids. Each case builds its own MainActivity after setUp, and tearDown resets AppHost.
 */
package com.ximalaya.ting.himalaya.fragment.maintab;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.favorite.FavoriteItemResult;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.db.manager.FavoriteManager;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.http.ApiClient;
import com.ximalaya.ting.himalaya.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: a show followed from Discover is listed in the Library tab and opens from there. J20: logging in syncs the guest's favourites. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    @After
    public void tearDown() {
        // Runs after every case, including failed ones.
        AppHost.reset();
    }

    @Before
    public void setUp() {
        // No login here, because the cases need different users: a phone login, a guest, or a
        // second account.
        AccountTestSupport.setUp();
    }

    @Test
    public void followedShowIsListedInLibrary() throws Exception {
        logIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = main.getWindow().getDecorView();
        // The search runs over the whole decor view, since the followed show is first found on the
        // start screen, not in a known fragment.
        waitFor(() -> find(root, "Code Hour") != null);
        View row = find(root, "Code Hour");
        // The walk climbs from the title until an ancestor also holds the follow label, so the
        // follow tap goes to the same row as the show.
        while (find(row, main.getString(R.string.album_follow)) == null) {
            row = (View) row.getParent();
        }
        click(find(row, main.getString(R.string.album_follow)));
        // Following goes through SubscribeManager, which must report album 101 as subscribed
        // before the Library is opened.
        waitFor(() -> SubscribeManager.getInstance().isSubscribed(101));

        click(main.findViewById(R.id.rb_tab_library));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment
                && find(main.getTopFragment().getView(), "Code Hour") != null);

        View show = find(main.getTopFragment().getView(), "Code Hour");
        // The walk stops at the direct child of the RecyclerView, which is the list item that
        // opens the show.
        while (!(show.getParent() instanceof RecyclerView)) {
            show = (View) show.getParent();
        }
        click(show);
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment);
    }

    /** A guest's favourite episode goes to the account when the user agrees to sync after login. */
    @Test
    public void guestFavouriteIsSyncedAfterLogin() throws Exception {
        Track track = new Track();
        track.setDataId(10402);
        track.setTrackTitle("The moon and the owl");
        // The favourite is stored before logIn, so it belongs to the guest state that the later
        // sync must carry over.
        FavoriteManager.getInstance().addFavorite(track);
        logIn();

        // The "key_start_from_login" extra makes MainActivity start as it does right after a
        // login, which brings up the sync dialog.
        Intent intent = new Intent().putExtra("key_start_from_login", true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sync button is found by its string label inside the dialog's own window, not the
        // activity's.
        click(find(dialog.getWindow().getDecorView(), main.getString(R.string.dialog_btn_sync)));

        // Both halves must hold: the local manager knows 10402, and the server's favourite list
        // returns it.
        waitFor(() -> FavoriteManager.getInstance().isFavorite(10402) && serverFavourites().contains("10402"));
    }

    /** The bar asking to sign in is for guests: a guest with a followed show gets it. */
    @Test
    public void guestIsAskedToSignInAboveFollowedShows() throws Exception {
        // The guest login goes through the base network ApiClient, written out in full because the
        // other ApiClient is imported. Only onSuccess logs in, so the wait below fails on a failed
        // call.
        com.evbevo.ting.base.network.ApiClient.getInstance().post(ApiConstants.PATH_GUEST_LOGIN).execute(new ApiCallback<LoginModel>() {
            @Override
            protected void onSuccess(LoginModel model) {
                LoginManager.getInstance().login(UserInfo.from(model, UserInfo.LOGIN_FROM_GUEST));
            }
        });
        // The call's callback may arrive later, so the test polls until the login manager reports
        // a guest.
        waitFor(() -> LoginManager.getInstance().isGuest());
        assertEquals(View.VISIBLE, signInBarAboveAFollowedShow().getVisibility());
    }

    /** A user signed in to an account is not asked to sign in. */
    @Test
    public void signedInUserIsNotAskedToSignIn() throws Exception {
        // another account than the other cases', as the server keeps its follows between cases
        AccountTestSupport.logIn("44-7700900:stories1");
        // GONE, not INVISIBLE, is expected for an account user.
        assertEquals(View.GONE, signInBarAboveAFollowedShow().getVisibility());
    }

    private static View signInBarAboveAFollowedShow() throws Exception {
        // Album 101 is followed on the server for whoever is logged in right now, so the Library
        // has a show to list above the sign-in bar.
        HttpManager.getInstance().getService().subscribeAlbum(ApiConstants.getApiSubscribe(), 101, "android").execute();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab_library));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment
                && find(main.getTopFragment().getView(), "Code Hour") != null);
        // The bar is looked up only once "Code Hour" is listed, so the Library has loaded its
        // follows.
        return main.getTopFragment().getView().findViewById(R.id.rl_sign_in);
    }

    private static void logIn() throws Exception {
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        // The body becomes a UserInfo tagged "phone".
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    private static String serverFavourites() throws Exception {
        BaseListModel<FavoriteItemResult> list = ApiClient.getInstance().getService()
                .getFavoriteList(ApiConstants.getApiGetFavoriteList2(), 1, 20).execute().body();
        StringBuilder ids = new StringBuilder();
        for (FavoriteItemResult item : list.list) {
            // Ids are joined with a trailing comma each, giving "10402," for the one synced
            // favourite. The caller then checks with contains.
            ids.append(item.convertToTrack().getDataId()).append(',');
        }
        return ids.toString();
    }
}

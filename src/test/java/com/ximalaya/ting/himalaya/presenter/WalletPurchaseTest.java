/*
 * Drives the wallet and billing flows through MainActivity, launched from an album link. The test
 * clicks real views and reads the server directly to check what was stored. Every step is awaited
 * with a local waitFor that advances the main looper's virtual clock, and each step checks which
 * fragment is on top before touching its views. openWallet leads from the album page through the
 * unlock page to the wallet. recharge picks the first product on the recharge sheet. serverGet
 * reads balances and records for the signed-in account. IabHelper's paid flag is set just before
 * billing and is reset in tearDown.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.PlaybackDevice;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.dialog.RechargeDialogFragment;
import com.ximalaya.ting.himalaya.fragment.pay.MyWalletFragment;
import com.ximalaya.ting.himalaya.fragment.pay.TransactionsFragment;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.himalaya.fragment.ugc.DonateFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: album 103 costs more points than the account has, so "Continue" on its unlock page opens
 * the wallet; a recharge from the wallet's sheet, paid through billing (paid only because this
 * test says so) and verified by the server, returns to the unlock page, where the album is bought;
 * its episodes then play and the wallet's transactions list both. Unpaid, nothing is credited.
 * Support on a show's page is paid the same way and goes to its creator.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPurchaseTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
        PlaybackDevice.install();
    }

    @After
    public void tearDown() {
        // Sets billing back to unpaid, so a test that turned it on cannot leak a paid answer into
        // the next test.
        IabHelper.getInstance().setPaidForTest(false);
        PlayerManager.getInstance().stop();
        AppHost.reset();
    }

    @Test
    public void rechargeInWalletThenBuyAlbum() throws Exception {
        AccountTestSupport.logIn("1-5550100:secret12");
        // The controller is kept, not just the activity, so that a second album link can be
        // delivered later through newIntent.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, albumLink(103)).setup();
        final MainActivity main = app.get();
        // The unlock page's view is kept because the test comes back to it after the wallet
        // closes.
        final View unlock = openWallet(main, "The locked room");
        // Billing is marked paid only after the wallet is reached, so only the recharge is paid.
        IabHelper.getInstance().setPaidForTest(true);
        recharge(main);

        // verified, the wallet closes itself and the unlock page buys with the new points
        final AtomicLong bought = new AtomicLong();
        // The listener records the album id it is told about. The purchase counts as done once
        // that id is 103.
        AuthorizeChangeManager.addAuthorizeChangeListener((albumId, authorized, status) -> bought.set(albumId));
        // Waits for the unlock page to be on top and for the format_balance text with 50 to show,
        // so that Continue runs against the new balance.
        waitFor(() -> main.getTopFragment() instanceof UnlockAlbumDetailFragment
                && shows(unlock, main.getString(R.string.format_balance, "50")));
        click(unlock.findViewById(R.id.tv_continue));
        waitFor(() -> bought.get() == 103);

        // back on the album page a paid episode now plays
        main.onBackPressed();
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment);
        // The click sits inside the wait because the row may not exist yet. find returns the
        // matching view, and the loop climbs its parents until it reaches one that is clickable.
        // The click repeats on every pass until the player is on top and playing.
        waitFor(() -> {
            View row = find(main.getTopFragment().getView(), "The missing key");
            while (row != null && !row.isClickable()) {
                row = (View) row.getParent();
            }
            if (row != null) {
                click(row);
            }
            return main.getTopFragment() instanceof PlayFragment && PlayTools.isPlaying();
        });

        // the wallet (reached again through a dearer album) lists the recharge and the purchase
        app.newIntent(albumLink(105));
        openWallet(main, "Greetings");
        click(main.getTopFragment().getView().findViewById(R.id.rl_transactions));
        waitFor(() -> main.getTopFragment() instanceof TransactionsFragment);
        final ViewPager pages = main.getTopFragment().getView().findViewById(R.id.vp_content);
        // laidOut measures the pager on every pass so its pages have children to search. The first
        // page must show the +50 recharge.
        waitFor(() -> shows(laidOut(pages), "+50"));
        // The second page must list the bought album.
        pages.setCurrentItem(1);
        waitFor(() -> shows(laidOut(pages), "Midnight Mysteries"));
    }

    /** The billing stand-in as it answers by default: nothing is paid, the server credits nothing. */
    @Test
    public void rechargeStaysUnpaidByDefault() throws Exception {
        AccountTestSupport.logIn("teller@example.com:stories1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, albumLink(105)).setup().get();
        openWallet(main, "Greetings");
        // The balance is read from the server before the recharge and compared as a string
        // afterwards.
        String balance = serverGet(ApiConstants.PATH_BALANCE).getAsJsonObject("data").get("balanceAmount").getAsString();
        recharge(main);
        // The failure toast text is searched for anywhere in the content view.
        waitFor(() -> shows(main.findViewById(android.R.id.content), main.getString(R.string.toast_pay_failure)));
        assertTrue(main.getTopFragment() instanceof MyWalletFragment);
        assertEquals(balance, serverGet(ApiConstants.PATH_BALANCE).getAsJsonObject("data").get("balanceAmount").getAsString());
        // An unpaid recharge must leave no recharge record behind.
        assertEquals(0, serverGet(ApiConstants.PATH_RECHARGE_RECORDS).getAsJsonArray("list").size());
    }

    /** Support on a show's page: an amount paid through billing goes to the show's creator. */
    @Test
    public void donateToTheCreatorOfAShow() throws Exception {
        AccountTestSupport.logIn("1-5550100:secret12");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, albumLink(106)).setup().get();
        // Waits until the support icon is visible before clicking it.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && main.getTopFragment().getView().findViewById(R.id.iv_menu_support).getVisibility() == View.VISIBLE);
        click(main.getTopFragment().getView().findViewById(R.id.iv_menu_support));
        waitFor(() -> main.getTopFragment() instanceof DonateFragment);
        final View donate = main.getTopFragment().getView();
        final RecyclerView choices = donate.findViewById(R.id.recycler_view);
        // Exactly two amount choices are expected. laidOut measures the list so that its children
        // exist.
        waitFor(() -> laidOut(choices).getChildCount() == 2);
        IabHelper.getInstance().setPaidForTest(true);
        // The first choice is selected, then the donate button pays for it with billing marked
        // paid just before.
        click(choices.getChildAt(0));
        click(donate.findViewById(R.id.tv_donate));

        // Returning to the album page marks the end of the donation flow.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment);
        // The first donation record must name the show's creator and carry the amount 50.
        JsonObject record = serverGet("ipay/donate/records").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("Story Teller", record.get("nickname").getAsString());
        assertEquals(50, record.get("amount").getAsInt());
    }

    private static Intent albumLink(long albumId) {
        // Builds a view intent on the app's link scheme carrying the album id. The tests launch
        // MainActivity with it and then wait for AlbumDetailFragment.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=" + albumId));
    }

    /** Album page, its join button, then "Continue" on the unlock page with too few points: the wallet. */
    private static View openWallet(final MainActivity main, final String firstEpisode) throws Exception {
        // Waiting for firstEpisode confirms that the page's content has loaded, not just the
        // fragment.
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && shows(main.getTopFragment().getView(), firstEpisode));
        click(main.getTopFragment().getView().findViewById(R.id.rl_join));
        waitFor(() -> main.getTopFragment() instanceof UnlockAlbumDetailFragment);
        final View unlock = main.getTopFragment().getView();
        // "Continue" does nothing until price and balance are known; then the balance is too low
        waitFor(() -> {
            // Continue is clicked on every pass because early clicks do nothing. The loop ends
            // once the wallet is on top.
            click(unlock.findViewById(R.id.tv_continue));
            return main.getTopFragment() instanceof MyWalletFragment;
        });
        return unlock;
    }

    /** The wallet's recharge sheet: the first product of the store, then its recharge button. */
    private static void recharge(final MainActivity main) throws Exception {
        // This tv_recharge is the wallet's button. The same id inside the sheet is the sheet's
        // confirm button, clicked below.
        click(main.getTopFragment().getView().findViewById(R.id.tv_recharge));
        waitFor(() -> sheet(main) != null);
        View sheet = sheet(main).getView();
        RecyclerView choices = sheet.findViewById(R.id.recycler_view);
        // The product list is laid out by hand so that getChildAt(0) has a child to return.
        laidOut(choices);
        click(choices.getChildAt(0));
        click(sheet.findViewById(R.id.tv_recharge));
    }

    private static <T extends View> T laidOut(T view) {
        // Measures exactly 1080 wide and at most 1920 tall, then lays the view out at its measured
        // height. This gives a RecyclerView or ViewPager its children. The view is returned for
        // chaining.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    private static JsonObject serverGet(String path) throws Exception {
        // A blocking OkHttp call on the test thread, sent with the current login cookie so the
        // server answers for the signed-in account. The reply body must parse as a JSON object.
        okhttp3.Response reply = HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .url(ApiConstants.url(path)).header("Cookie", LoginManager.getInstance().getCookie()).build()).execute();
        return JsonParser.parseString(reply.body().string()).getAsJsonObject();
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * Returns the sheet only when it is a RechargeDialogFragment whose dialog exists and is
     * showing, and null otherwise. Waiting on it therefore waits for the sheet to appear on
     * screen.
     */
    private static Fragment sheet(MainActivity main) {
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment");
        return sheet instanceof RechargeDialogFragment && ((DialogFragment) sheet).getDialog() != null
                && ((DialogFragment) sheet).getDialog().isShowing() ? sheet : null;
    }

    /** Like AccountTestSupport.waitFor, but lets virtual time pass: the unlock page polls its order. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 second wall-clock limit. Each pass advances virtual time by 200 ms and then sleeps
        // 20 ms for real. At most 750 passes fit in 15 seconds, so a wait can cover up to 150
        // seconds of virtual time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The condition runs after idling, on the test thread. Clicks made inside it take
            // effect during the next pass's idle.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, which ends the test with this message.
        fail("timed out waiting");
    }
}

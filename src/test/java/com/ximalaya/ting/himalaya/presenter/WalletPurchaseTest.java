package com.ximalaya.ting.himalaya.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.dialog.RechargeDialogFragment;
import com.ximalaya.ting.himalaya.fragment.pay.MyWalletFragment;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.iab.IabHelper;
import com.ximalaya.ting.iab.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J26: album 103 costs more points than the account has, so "Continue" on its unlock page opens
 * the wallet; a recharge from the wallet's sheet, paid through billing (paid only because this
 * test says so) and verified by the server, returns to the unlock page, where the album is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPurchaseTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    @After
    public void tearDown() {
        IabHelper.getInstance().setPaidForTest(false);
        IabHelper.getInstance().setProductsForTest(Collections.<SkuDetails>emptyList());
        AppHost.reset();
    }

    @Test
    public void rechargeInWalletThenBuyAlbum() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmly-intl://open?msg_type=13&album_id=103"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> main.getTopFragment() instanceof AlbumDetailFragment
                && shows(main.getTopFragment().getView(), "The locked room"));
        click(main.getTopFragment().getView().findViewById(R.id.rl_join));
        waitFor(() -> main.getTopFragment() instanceof UnlockAlbumDetailFragment);
        final View unlock = main.getTopFragment().getView();

        // "Continue" does nothing until price and balance are known; then the balance is too low
        waitFor(() -> {
            click(unlock.findViewById(R.id.tv_continue));
            return main.getTopFragment() instanceof MyWalletFragment;
        });
        IabHelper.getInstance().setProductsForTest(Arrays.asList(new SkuDetails("points_50", 990000, "USD"),
                new SkuDetails("points_300", 4990000, "USD")));
        IabHelper.getInstance().setPaidForTest(true);
        click(main.getTopFragment().getView().findViewById(R.id.tv_recharge));
        waitFor(() -> sheet(main) != null);
        View sheet = sheet(main).getView();
        RecyclerView choices = sheet.findViewById(R.id.recycler_view);
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, choices.getMeasuredHeight());
        click(choices.getChildAt(0));
        click(sheet.findViewById(R.id.tv_recharge));

        // verified, the wallet closes itself and the unlock page buys with the new points
        final AtomicLong bought = new AtomicLong();
        AuthorizeChangeManager.addAuthorizeChangeListener((albumId, authorized, status) -> bought.set(albumId));
        waitFor(() -> main.getTopFragment() instanceof UnlockAlbumDetailFragment
                && shows(unlock, main.getString(R.string.format_balance, "50")));
        click(unlock.findViewById(R.id.tv_continue));
        waitFor(() -> bought.get() == 103);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Fragment sheet(MainActivity main) {
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("RechargeDialogFragment");
        return sheet instanceof RechargeDialogFragment && ((DialogFragment) sheet).getDialog() != null
                && ((DialogFragment) sheet).getDialog().isShowing() ? sheet : null;
    }

    /** Like AccountTestSupport.waitFor, but lets virtual time pass: the unlock page polls its order. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}

/*
 * Drives the first-run journey as a user would: the splash is built from the launcher intent, the
 * main looper is idled past its fade, and each screen is reached by tapping views with
 * AccountTestSupport's click, then polled with waitFor until the expected fragment or started
 * activity appears. next hands over the activity the previous screen started, so the test moves
 * from splash to guide to main in that order. AppHost.reset runs after every test.
 */
package com.ximalaya.ting.himalaya.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.guide.GuideCategoriesActivity;
import com.ximalaya.ting.himalaya.activity.login.MainSplashActivity;
import com.ximalaya.ting.himalaya.fragment.login.LoginFragment;
import com.ximalaya.ting.himalaya.fragment.maintab.DiscoverFragment;
import com.ximalaya.ting.himalaya.fragment.onboarding.ContentIntroFragment;
import com.ximalaya.ting.himalaya.fragment.onboarding.InterestChooseFragment;
import com.ximalaya.ting.himalaya.fragment.onboarding.PlayerIntroFragment;
import com.ximalaya.ting.himalaya.fragment.onboarding.UserAttributesFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.next;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1, J5: a new user starts the app, goes on as a guest, through onboarding, to the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed.
        AppHost.reset();
    }

    @Test
    public void guestGoesThroughOnboardingToTheTabs() throws Exception {
        Application app = AccountTestSupport.setUp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher entry is the splash, so the flow starts where a tap on the app
        // icon would.
        assertEquals(MainSplashActivity.class.getName(), launch.getComponent().getClassName());
        final MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class, launch).setup().get();
        // the splash fades in, then offers sign-in or guest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.getTopFragment() instanceof LoginFragment);
        click(splash.getTopFragment().getView().findViewById(R.id.tv_guest));
        // peek leaves the started intent queued, so next can still take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Choosing guest must already have marked the session as a guest before onboarding begins.
        assertTrue(LoginManager.getInstance().isGuest());

        final GuideCategoriesActivity guide = next(splash, GuideCategoriesActivity.class);
        assertTrue(guide.getTopFragment() instanceof UserAttributesFragment);
        click(guide.getTopFragment().getView().findViewById(R.id.tv_skip));
        waitFor(() -> guide.getTopFragment() instanceof InterestChooseFragment);
        final RecyclerView topics = guide.getTopFragment().getView().findViewById(R.id.rv_interests);
        // The topics fill in later, so the test waits for the first row before tapping it.
        waitFor(() -> topics.getChildCount() > 0);
        // One topic is chosen before Done is pressed.
        click(topics.getChildAt(0).findViewById(R.id.ctv_choice));
        click(guide.getTopFragment().getView().findViewById(R.id.tv_done));
        waitFor(() -> guide.getTopFragment() instanceof ContentIntroFragment);
        click(guide.getTopFragment().getView().findViewById(R.id.onboarding_next));
        waitFor(() -> guide.getTopFragment() instanceof PlayerIntroFragment);
        click(guide.getTopFragment().getView().findViewById(R.id.onboarding_next));
        // The last onboarding step finishes the guide at once, so the check needs no wait.
        assertTrue(guide.isFinishing());

        MainActivity main = next(guide, MainActivity.class);
        assertTrue(main.getTopFragment() instanceof DiscoverFragment);
        // All four tab buttons must be showing, with Discover checked as the starting tab.
        for (int tab : new int[]{R.id.rb_tab_discover, R.id.rb_tab_search, R.id.rb_tab_library, R.id.rb_tab_account}) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_discover)).isChecked());
        assertNotNull(main.findViewById(R.id.mini_play_bar));
    }
}

/*
 * Sets the default locale to France before the legacy splash is built, idles the main looper past
 * its fade, then polls until the splash starts something. It checks that the started activity is
 * the country screen with the force flag set and that the splash is finishing.
 */
package com.ximalaya.ting.himalaya.activity;

import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.activity.settings.CountryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: the legacy splash locates the country through the server; one other than the device's
 * (a French phone: the stand-in serves none there) forces the country pick.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void aLocatedCountryNotTheDevicesForcesThePick() throws Exception {
        AccountTestSupport.setUp();
        // Set before the activity is built, so the device country it compares against is already
        // France.
        Locale.setDefault(Locale.FRANCE);
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the fade takes two seconds, then the server is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The server's answer can come after the idle, so the test polls for the start.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to false, so a missing flag fails this check.
        assertTrue(next.getBooleanExtra("key_force_select_country", false));
        assertTrue(welcome.isFinishing());
    }
}

/*
 * Runs MainPresenter's resume check inside a Robolectric activity with notifications switched off,
 * then follows the prompt it raises. Host supplies the IMainView and the support fragment manager
 * the dialog is shown in. setUp points AppConfig and PreferenceHelper at the test application.
 * After every action the test idles the main looper, so fragment transactions and click handlers
 * have run before the fragment manager is queried.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.IMainView;
import com.ximalaya.ting.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's notification prompt: shown when notifications are off, at most once a week. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPresenterTest {

    /**
     * A bare FragmentActivity that returns itself as the context and ignores subscribe-count
     * updates.
     */
    public static class Host extends FragmentActivity implements IMainView {
        @Override
        public Context getContext() {
            return this;
        }

        @Override
        public void onSubscribeNumUpdate(int subscribeNum) {
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both static contexts are set by hand to the test application before any presenter is
        // built.
        AppConfig.context = app;
        AppConfig.appContext = app;
        PreferenceHelper.getInstance().init(app, "ting_international_data");
    }

    @Test
    public void notificationPromptOpensSettingsAndWaitsAWeek() {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are switched off through the shadow NotificationManager, which is the
        // condition the prompt reacts to.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MainPresenter presenter = new MainPresenter(host);

        presenter.onResumeCheck();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is looked up by the tag it is shown under. Null here would mean no dialog was
        // added.
        DialogFragment prompt = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("OpenNotificationDialogFragment");
        assertNotNull(prompt);

        // The button on the shown dialog must both open system settings and dismiss the dialog, as
        // the assertions below check.
        prompt.getDialog().findViewById(R.id.tv_open_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The intent's data is a package URI, so its scheme-specific part is the package name.
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertFalse(prompt.isAdded());

        // A second check right after the first must add no new prompt, because a week has not
        // passed.
        presenter.onResumeCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("OpenNotificationDialogFragment"));
    }
}

package com.ximalaya.ting.himalaya;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the login, account and settings tests share: the app's state set up as HiApplication does
 * it (against the stand-in server), waiting for server replies, and following a screen to the
 * next one it starts.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        PreferenceHelper.getInstance().init(app, "ting_international_data");
        StandInServer.start();
        // Logging out last means each test starts without a session rather than inheriting an
        // earlier test's login.
        LoginManager.getInstance().logout();
        return app;
    }

    /** Logs in a seeded account ("countrycode-number:password") through the server's phone login. */
    public static void logIn(String account) throws IOException {
        // execute() runs the call synchronously on the test thread, so the session is installed
        // before the method returns and no looper needs to run.
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), account, null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15-second deadline is real time; each pass runs all main-looper work due now, checks
        // the condition, then sleeps 20 ms so replies from background threads can be posted. A
        // condition already true returns after the first idle without sleeping; one that never
        // holds ends the test through fail.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** The next activity {@code from} started, which must be {@code type}, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees whatever
        // was started after it; setup() then creates, starts and resumes the activity with that
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the view and lets the main looper run, which also re-arms ButterKnife's click
     * debouncing (it swallows a second click until the looper has run).
     */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int viewId) {
        click(activity.findViewById(viewId));
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** The first visible view showing exactly this text, or null. */
    public static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with its subtree; the search is
        // depth-first in child order, and the text must match exactly, case included.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

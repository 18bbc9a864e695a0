/*
 * Drives LineLoginButton inside a Robolectric activity. A click starts a login activity for a
 * result; the test launches that activity itself and feeds its result back through
 * onActivityResult. The callback appends each outcome to a list. The line.stub.user property picks
 * the user the login answers for, and tearDown clears it along with the static lineApiClient, so a
 * kept token does not carry into another test.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineLoginButtonTest {

    @After
    public void tearDown() {
        System.clearProperty("line.stub.user");
        LineLoginButton.lineApiClient = null;
    }

    /** Sign-in job: the LINE button opens the LINE login and hands its token to the login screen. */
    @Test
    public void clickLogsInThroughLineAndReusesTheKeptToken() {
        // The expected token "line-token-4711" is built from this value.
        System.setProperty("line.stub.user", "4711");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LineLoginButton button = new LineLoginButton(host, null);
        final List<String> tokens = new ArrayList<>();
        button.setCallback(new LineLoginButton.LineLoginCallback() {
            @Override
            public void onSuccess(String accessToken) {
                tokens.add(accessToken);
            }

            @Override
            public void onCancel() {
                tokens.add("cancel");
            }

            @Override
            public void onError() {
                tokens.add("error");
            }
        });

        button.performClick();
        // Robolectric only records the started activity; the test takes the request so it can run
        // that activity and collect its result.
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(login);
        // The activity class comes from the intent's component. setup runs it through resume,
        // after which its result code and intent are read from its shadow.
        Activity lineLogin = Robolectric.buildActivity(activityClass(login.intent), login.intent)
                .setup().get();
        ShadowActivity lineShadow = shadowOf(lineLogin);
        // The request code is passed back unchanged so the button accepts the result as its own.
        button.onActivityResult(login.requestCode, lineShadow.getResultCode(),
                lineShadow.getResultIntent());
        assertEquals("line-token-4711", tokens.get(0));

        // The token is kept: the next click answers at once without opening the login again.
        button.performClick();
        // No activity was started for the second click, yet the callback got the same token again.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals(2, tokens.size());
        assertEquals("line-token-4711", tokens.get(1));

        // A login screen closed without a result is a cancel.
        button.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result is reported as onCancel even though a token is already kept.
        assertEquals("cancel", tokens.get(2));
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // Loads the activity class named in the intent so buildActivity can create it; an
            // unknown class fails the test with an AssertionError.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

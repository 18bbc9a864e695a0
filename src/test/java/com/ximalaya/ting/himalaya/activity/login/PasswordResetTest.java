/*
 * Drives the forgotten-password journey through real activities under Robolectric: phone login
 * hands the number to the password screen, whose forgot link reopens phone entry, then come a
 * verify-code screen, a reset screen and the password screen again. Each step clicks a button,
 * waits until the shadow records a started activity, and lets next build that activity, so the
 * steps must run in this order. The sent code is read back from the server's record, keyed by
 * country code and number, and the final login must give uid 1001.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.next;
import static com.ximalaya.ting.himalaya.AccountTestSupport.type;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J23: a forgotten password is reset by the code sent to the phone; the new one then logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() {
        // Shared account setup runs before every test and is paired with AppHost.reset in
        // tearDown.
        AccountTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void forgottenPasswordIsResetByPhone() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.tv_phone_code)).setText("+1");
        type(login, R.id.et_phone_input, "5550100");
        click(login, R.id.tv_next);
        // The next activity starts asynchronously, so the test polls until one is queued before
        // next reads it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        PasswordInputActivity password = next(login, PasswordInputActivity.class);
        click(password, R.id.tv_forget_password);

        // the number comes along; its check finds the account, so the code is for a reset
        final PhoneNumInputActivity phone = next(password, PhoneNumInputActivity.class);
        assertEquals("5550100", ((TextView) phone.findViewById(R.id.et_phone_input)).getText().toString());
        click(phone, R.id.tv_next);
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        final VerifyCodeInputActivity verify = next(phone, VerifyCodeInputActivity.class);
        // The code is sent after the screen opens, so the test waits until one is recorded for
        // this number before typing it.
        waitFor(() -> StandInServer.lastVerifyCode("1-5550100") != null);
        // The code view is a container, so editTextOf finds its input child.
        editTextOf((ViewGroup) verify.findViewById(R.id.view_num_input)).setText(StandInServer.lastVerifyCode("1-5550100"));
        click(verify, R.id.tv_next);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);

        final PasswordResetActivity reset = next(verify, PasswordResetActivity.class);
        type(reset, R.id.et_password_input, "fresh123");
        click(reset, R.id.tv_next);
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        final PasswordInputActivity again = next(reset, PasswordInputActivity.class);
        type(again, R.id.et_password_input, "fresh123");
        click(again, R.id.tv_next);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        assertEquals(1001, LoginManager.getInstance().getUid());
        next(again, MainActivity.class);
    }

    /**
     * Returns the first direct EditText child of group, looking one level deep only, and fails the
     * test when there is none.
     */
    private static EditText editTextOf(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
        }
        throw new AssertionError("no EditText in " + group);
    }
}

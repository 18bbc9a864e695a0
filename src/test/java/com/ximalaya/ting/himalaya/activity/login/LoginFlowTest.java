/*
 * Each test builds one login screen on its own, fills fields and taps with AccountTestSupport's
 * type and click, and follows the chain by taking each started activity with next or by building
 * it from the captured intent. Pickers and sign-in screens are built from the request intent, and
 * their results are handed back by hand with receiveResult. Success is read from LoginManager and
 * SharedPrefUtil after waitFor polls the asynchronous steps.
 */
package com.ximalaya.ting.himalaya.activity.login;

import com.ximalaya.ting.himalaya.AppHost;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.widget.CharsInputView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StandInServer;

import static com.ximalaya.ting.himalaya.AccountTestSupport.next;
import static com.ximalaya.ting.himalaya.AccountTestSupport.type;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: logging in by phone and by a sign-in button, and signing up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @After
    public void tearDown() {
        // Runs after every test, passed or failed.
        AppHost.reset();
    }

    @Before
    public void setUp() {
        // Only AccountTestSupport's static helpers are imported, hence the full class name here.
        com.ximalaya.ting.himalaya.AccountTestSupport.setUp();
    }

    /** A seeded account: its phone number leads to the password, which logs it in. */
    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.tv_phone_code)).setText("+1");
        type(login, R.id.et_phone_input, "5550100");
        click(login, R.id.tv_next);
        // The phone check answers later, so the test waits for the password screen to be started.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        PasswordInputActivity password = next(login, PasswordInputActivity.class);
        type(password, R.id.et_password_input, "secret12");
        click(password, R.id.tv_next);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());

        assertEquals(1001, LoginManager.getInstance().getUid());
        assertFalse(LoginManager.getInstance().isGuest());
        // The number is kept as the code without the plus, a hyphen, then the number: +1 and
        // 5550100 give 1-5550100.
        assertEquals("1-5550100", SharedPrefUtil.getInstance().getString("last_login_phone_num"));
        next(password, MainActivity.class);
    }

    /** An e-mail address skips the phone check: its password logs the account in. */
    @Test
    public void emailAndPasswordLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The e-mail goes into the same field as a phone number.
        type(login, R.id.et_phone_input, "teller@example.com");
        click(login, R.id.tv_next);
        PasswordInputActivity password = next(login, PasswordInputActivity.class);
        type(password, R.id.et_password_input, "stories1");
        click(password, R.id.tv_next);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());

        assertEquals(1002, LoginManager.getInstance().getUid());
        // The e-mail is kept under the same key a phone number would use.
        assertEquals("teller@example.com", SharedPrefUtil.getInstance().getString("last_login_phone_num"));
    }

    /** A new number: country code from the list, the code the server sent, password, nickname. */
    @Test
    public void signUpChainCreatesTheAccount() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_phone_code);
        // Tapping the code label starts the country picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the same start, also queued as a plain one
        // The picker is built from the intent the login screen sent.
        final PhoneCodeListActivity codes = Robolectric.buildActivity(PhoneCodeListActivity.class, pick.intent).setup().get();
        final ListView list = (ListView) codes.findViewById(R.id.list_view);
        // The list fills later; three rows means the countries have loaded.
        waitFor(() -> list.getAdapter().getCount() == 3);
        clickRow(list, "United Kingdom");
        assertTrue(codes.isFinishing());
        Intent result = shadowOf(codes).getResultIntent();
        // The picker's result goes back by hand, paired with the original request intent, and the
        // label then shows the chosen code.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("+44", ((TextView) login.findViewById(R.id.tv_phone_code)).getText().toString());

        type(login, R.id.et_phone_input, "7700123");
        click(login, R.id.tv_next);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        final VerifyCodeInputActivity verify = next(login, VerifyCodeInputActivity.class);
        // The server keeps the code it sent under the same code-hyphen-number form, here 44 and
        // 7700123.
        String code = StandInServer.lastVerifyCode("44-7700123");
        assertNotNull(code);
        CharsInputView codeView = (CharsInputView) verify.findViewById(R.id.view_num_input);
        // CharsInputView is not typed into by id, so its EditText child is set directly.
        editTextOf(codeView).setText(code);
        click(verify, R.id.tv_next);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);

        final PasswordCreateActivity password = next(verify, PasswordCreateActivity.class);
        type(password, R.id.et_password_input, "abc12345");
        click(password, R.id.tv_next);
        waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);

        NicknameCreateActivity nickname = next(password, NicknameCreateActivity.class);
        type(nickname, R.id.et_nickname_input, "New Listener");
        click(nickname, R.id.tv_done);
        waitFor(() -> LoginManager.getInstance().isLoggedIn());

        assertEquals("New Listener", LoginManager.getInstance().getUserInfo().getNickname());
        assertEquals("phone", LoginManager.getInstance().getUserInfo().getLoginFrom());
        next(nickname, MainActivity.class);
    }

    /** Each sign-in button: its stand-in's token logs in through the server's third-party login. */
    @Test
    public void signInButtonsLogIn() throws Exception {
        // The three arrays run in step: button i should log in as from[i] and keep kept[i] as the
        // last login type.
        int[] buttons = {R.id.ib_facebook, R.id.ib_twitter, R.id.ib_line};
        String[] from = {"facebook", "twitter", "line"};
        int[] kept = {LoginActivity.LAST_LOGIN_WITH_FACEBOOK, LoginActivity.LAST_LOGIN_WITH_TWITTER,
                LoginActivity.LAST_LOGIN_WITH_LINE};
        for (int i = 0; i < buttons.length; i++) {
            // Logging out first keeps the isLoggedIn wait from passing on the previous button's
            // login.
            LoginManager.getInstance().logout();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, buttons[i]);
            ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
            assertNotNull(signIn);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(signIn.intent.getComponent().getClassName());
            Activity signInScreen = Robolectric.buildActivity(type, signIn.intent).setup().get();
            // Whatever result code and intent the sign-in screen set while being set up are
            // forwarded to the login screen as its answer.
            shadowOf(login).receiveResult(signIn.intent, shadowOf(signInScreen).getResultCode(),
                    shadowOf(signInScreen).getResultIntent());
            waitFor(() -> LoginManager.getInstance().isLoggedIn());
            assertEquals(from[i], LoginManager.getInstance().getUserInfo().getLoginFrom());
            assertEquals(kept[i], SharedPrefUtil.getInstance().getInt("last_login_type", 0));
        }
    }

    /** An empty phone number shows the error hint and asks the server nothing. */
    @Test
    public void emptyPhoneNumberShowsTheErrorHint() {
        PhoneNumInputActivity phone = Robolectric.buildActivity(PhoneNumInputActivity.class).setup().get();
        click(phone, R.id.tv_next);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.tv_error_hint).getVisibility());
        // No activity was started, so no later screen was reached.
        assertEquals(null, shadowOf(phone).peekNextStartedActivity());
    }

    /**
     * Looks a country up by its name label and taps that row's main item; getView is asked for a
     * fresh row at each index, and a name not in the list fails the test.
     */
    private static void clickRow(ListView list, String country) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (country.equals(((TextView) row.findViewById(R.id.tv_country)).getText().toString())) {
                click(row.findViewById(R.id.item_main));
                return;
            }
        }
        throw new AssertionError("no row " + country);
    }

    /**
     * Returns the first direct EditText child; nested ones are not searched, and a group with none
     * fails the test.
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

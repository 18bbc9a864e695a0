package com.ximalaya.ting.himalaya.fragment;

import com.ximalaya.ting.himalaya.AppHost;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.http.HttpManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;
import retrofit2.Response;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24: the account tab opens settings, whose button logs the account out on the server and here. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        Response<LoginModel> reply = HttpManager.getInstance().getService()
                .processMobileLogin(ApiConstants.getApiMobileLogin(), "1-5550100:secret12", null, null).execute();
        LoginManager.getInstance().login(UserInfo.from(reply.body(), "phone"));
    }

    @Test
    public void logoutFromSettings() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_tab_account);
        waitFor(() -> main.getTopFragment() instanceof AccountFragment);
        click(main.getTopFragment().getView().findViewById(R.id.rl_settings));
        waitFor(() -> main.getTopFragment() instanceof SettingsFragment);
        final SettingsFragment settings = (SettingsFragment) main.getTopFragment();
        assertEquals(main.getString(R.string.log_out),
                ((android.widget.TextView) settings.getView().findViewById(R.id.btn_log_out)).getText().toString());

        String oldCookie = LoginManager.getInstance().getCookie();
        click(settings.getView().findViewById(R.id.btn_log_out));
        waitFor(() -> !LoginManager.getInstance().isLoggedIn());
        waitFor(() -> main.getTopFragment() instanceof AccountFragment);

        // the server ended the session too
        okhttp3.Response check = HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .url(ApiConstants.url(ApiConstants.PATH_CHECK_TOKEN)).header("Cookie", oldCookie).build()).execute();
        assertTrue(check.body().string().contains("not logged in"));
    }
}

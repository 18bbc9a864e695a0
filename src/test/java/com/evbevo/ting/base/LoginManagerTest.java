/*
 * Checks that a login made through the shared LoginManager is visible to a freshly constructed
 * one, which shows the state is stored rather than held in memory. It also checks that logout
 * clears that state and that both changes post LoginStateChangeEvent on the RxBus. A guest login
 * must count as a session while UserManager still reports no account.
 */
package com.evbevo.ting.base;

import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginManagerTest {

    @Before
    public void setUp() {
        // Gives AppConfig.context the Robolectric application before each test, so code that reads
        // it has a context.
        AppConfig.context = RuntimeEnvironment.getApplication();
    }

    /**
     * The token embeds the uid, so uid 42 gives token42, which the cookie check looks for.
     */
    private static UserInfo user(long uid, boolean guest) {
        UserInfo info = new UserInfo();
        info.setUid(uid);
        info.setToken("token" + uid);
        info.setLoginFrom(guest ? UserInfo.LOGIN_FROM_GUEST : "phone");
        info.setGuest(guest);
        return info;
    }

    @Test
    public void loginSurvivesRestartAndIsPosted() {
        final List<Boolean> posted = new ArrayList<>();
        Subscription s = RxBus.getInstance().toObservable(LoginStateChangeEvent.class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent event) {
                        posted.add(event.isLoggedIn());
                    }
                });

        LoginManager.getInstance().login(user(42L, false));
        // A new instance rather than getInstance(), so it can only read back what login() stored.
        LoginManager restarted = new LoginManager();
        assertTrue(restarted.isLoggedIn());
        assertFalse(restarted.isLoggedOut());
        assertEquals(42L, restarted.getUid());
        assertTrue(restarted.getCookie().contains("token42"));

        LoginManager.getInstance().logout();
        assertFalse(new LoginManager().isLoggedIn());
        // -1 is the uid expected once logged out.
        assertEquals(-1L, new LoginManager().getUid());
        s.unsubscribe();
        // Both events, login then logout, must have arrived by the time of unsubscribing.
        assertEquals(2, posted.size());
        assertTrue(posted.get(0));
        assertFalse(posted.get(1));
    }

    @Test
    public void guestHasASessionButNoAccount() {
        LoginManager.getInstance().login(user(7L, true));
        LoginManager manager = new LoginManager();
        assertTrue(manager.isLoggedIn());
        assertTrue(manager.isGuest());
        assertTrue(manager.needLogin());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(UserManager.getInstance().getUserInfo());
        // Logs out at the end so the guest session does not carry over into other tests.
        LoginManager.getInstance().logout();
    }
}

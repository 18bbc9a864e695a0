/*
 * Binds the main side's MessengerManager and a hand-built player Messenger to one HubService. It
 * then logs in, asks for the account and logs out, checking after each step what the player's
 * handler received. Every send is delivered through the main looper, so each step idles the looper
 * before it asserts.
 */
package com.ximalaya.ting.amessenger;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Process;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.service.MainMessengerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main process's MessengerManager and a second process's Messenger, both bound to one
 * HubService: the hub carries the user between them (under Robolectric both run in this process,
 * so the second one registers under another pid, as a separate process would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessengerManagerTest {

    @Test
    public void loginAndRequestsReachThePlayerSideThroughTheHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test sets the context before LoginManager is used and logs out first. That way it
        // starts signed out and the login below counts as a change.
        AppConfig.context = app;
        LoginManager.getInstance().logout();
        HubService hub = Robolectric.buildService(HubService.class).create().get();
        IBinder binder = hub.onBind(new Intent(app, HubService.class));
        // Makes bindService for HubService return this same binder, so MessengerManager.init
        // connects to the hub the test talks to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HubService.class), binder);

        MessengerManager.getInstance().init(app);
        // Registers the main-side handler for code 3, the account request that the player side
        // sends further down.
        MessengerManager.getInstance().register(new MainMessengerHandler(), 3);

        final List<Message> playerGot = new ArrayList<>();
        Handler player = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original after
                // handleMessage returns.
                playerGot.add(Message.obtain(msg));
            }
        };
        // The player uses a pid one above this process's own, so the hub files it as a different
        // process from the main side.
        int playerPid = Process.myPid() + 1;
        // The registration message sends the codes 1 and 2 as "whats", the player's pid, and
        // replyTo as the way back. These are exactly the codes the player receives later on.
        Message register = Message.obtain(null, Integer.MIN_VALUE);
        register.getData().putIntArray("whats", new int[]{1, 2});
        register.getData().putInt("pid", playerPid);
        register.replyTo = new Messenger(player);
        new Messenger(binder).send(register);
        shadowOf(Looper.getMainLooper()).idle();

        UserInfo user = new UserInfo();
        user.setUid(42);
        user.setToken("t42");
        LoginManager.getInstance().login(user);
        shadowOf(Looper.getMainLooper()).idle();

        // Login reaches the player exactly once, as code 1, with the user stored as marshalled
        // Parcel bytes under "userInfo".
        assertEquals(1, playerGot.size());
        assertEquals(1, playerGot.get(0).what);
        assertEquals(42, unmarshall(playerGot.get(0).getData().getByteArray("userInfo")).getUid());

        // the player side asks for the account (code 3); the main side answers with it
        Message request = Message.obtain(null, 3);
        // The sending pid tells the main side whom to answer. The reply shows up as the player's
        // second message.
        request.getData().putInt("com.ximalaya.ting.amessenger_sendingPid", playerPid);
        new Messenger(binder).send(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, playerGot.size());
        assertEquals(42, unmarshall(playerGot.get(1).getData().getByteArray("userInfo")).getUid());

        LoginManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, playerGot.size());
        // Logout reaches the player as code 2, its third message in all.
        assertEquals(2, playerGot.get(2).what);
    }

    /**
     * Rebuilds a UserInfo from marshalled bytes. unmarshall leaves the position at the end, so it
     * is reset to 0 before reading. The parcel is recycled even if reading throws.
     */
    private static UserInfo unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return UserInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}

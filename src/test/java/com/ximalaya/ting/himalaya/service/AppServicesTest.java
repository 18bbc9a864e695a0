/*
 * Runs the app's services roughly as the running app starts them. Everything is in one test method
 * because the messenger link is made once per process. The test binds HubService and registers a
 * second messenger under a different pid, as the player process would. It then logs in and out and
 * waits for the stored user to follow, queries the shared-data provider, and forces a new Firebase
 * token, checking it is recorded in the push preferences. Finally it starts the keep-alive service
 * and replays its last started intent into AssistService. tearDown resets AppHost so the next test
 * begins from a reset host.
 */
package com.ximalaya.ting.himalaya.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.api.RouterService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ximalaya.ting.amessenger.HubService;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.db.dao.UserInfoDao;
import com.ximalaya.ting.services.ServiceManager;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30: the app's services as the app starts them (one method: the messenger link is made once per
 * process). Robolectric binds the app's own services for real here, so HiApplication's
 * MessengerManager reaches the HubService; the player process, which runs apart on a phone, binds
 * the same hub under a pid of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @BeforeClass
    public static void bindRealServices() {
        // This is set in @BeforeClass, before any binding happens, so bindService creates the
        // app's own service classes and hands back their binders.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void servicesAnswerAsTheAppRunsThem() throws Exception {
        // AccountTestSupport.setUp supplies the application used for every binding, query and
        // preference read below.
        Application app = AccountTestSupport.setUp();
        final IBinder[] hub = new IBinder[1];
        app.bindService(new Intent(app, HubService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                hub[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // bindService connects asynchronously, so waitFor polls until onServiceConnected has
        // stored the binder.
        waitFor(() -> hub[0] != null);
        // what HiApplication does in the player process
        Message register = Message.obtain(null, Integer.MIN_VALUE);
        register.getData().putIntArray("whats", new int[]{1, 2, 4});
        register.getData().putInt("pid", Process.myPid() + 1);
        // Messages the hub sends back for the registered codes arrive at a PlayerMessengerHandler.
        register.replyTo = new Messenger(new PlayerMessengerHandler());
        new Messenger(hub[0]).send(register);

        // The login updates UserInfoDao's current uid asynchronously. The test waits for it to
        // match LoginManager's id before asking the router service.
        AccountTestSupport.logIn("1-5550100:secret12");
        final long uid = LoginManager.getInstance().getUserId();
        waitFor(() -> UserInfoDao.getCurrentUid() == uid);
        assertTrue(ServiceManager.<RouterService>getService(RouterService.class).isLoggedIn());

        LoginManager.getInstance().logout();
        // After logout the current uid must fall back to -1.
        waitFor(() -> UserInfoDao.getCurrentUid() == -1L);

        // another app's query of the shared data
        PreferenceHelper.getInstance().putString("ip_country_id", "44");
        // The value is written through PreferenceHelper and read back through a content resolver
        // query. try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.ximalaya.ting.himalaya.shareddata/data"),
                new String[]{"ip_country_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("44", cursor.getString(cursor.getColumnIndexOrThrow("ip_country_id")));
        }

        // Firebase issues a new push token
        String old = FirebaseInstanceId.getInstance().getToken();
        // Deleting the instance id makes the next getToken return a new token. The service is then
        // started with the INSTANCE_ID_EVENT action, the same action a token refresh carries.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(HiIterableFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        String registered = app.getSharedPreferences("com.iterable.iterableapi", Context.MODE_PRIVATE)
                .getString("itbl_registeredToken", null);
        // The token the service stored must be the current one and differ from the token held
        // before the delete.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registered);
        assertNotEquals(old, registered);

        // the keep-alive service stays in the foreground and has AssistService take the notification
        XiMaLaYaService keepAlive = Robolectric.buildService(XiMaLaYaService.class).create().get();
        assertNotNull(shadowOf(keepAlive).getLastForegroundNotification());
        // The last started service is the intent the keep-alive service sent to AssistService.
        // Running AssistService's start command with that intent must end its foreground state and
        // stop it.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        AssistService assist = Robolectric.buildService(AssistService.class,
                started.get(started.size() - 1)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(assist).isForegroundStopped() && shadowOf(assist).isStoppedBySelf());
    }
}

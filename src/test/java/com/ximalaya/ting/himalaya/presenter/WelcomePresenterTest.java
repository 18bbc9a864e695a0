/*
 * Checks that WelcomePresenter, once initialised, asks the server started by StandInServer for the
 * country of an IP address and passes the answer to its view as a CallNumModel. The view's
 * callback writes into a one-slot array. The test then pumps the main looper until that slot is
 * filled or about two seconds pass, and checks the calling code it holds.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.app.Application;
import android.os.Looper;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.contract.WelcomeView;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The legacy splash locates the device's country through the server before it picks a route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelcomePresenterTest {

    @BeforeClass
    public static void startServer() {
        // This runs once before any test, so the presenter's request has a server to answer it.
        StandInServer.start();
    }

    @Test
    public void locatesTheCountryOfTheAddress() throws Exception {
        // The shared static context is set before the presenter is built and initialised, so code
        // that reads AppConfig.context during init sees the Robolectric application.
        AppConfig.context = RuntimeEnvironment.getApplication();
        // An anonymous class can only capture effectively final locals, so a one-element array
        // carries the result out of the view callback.
        final CallNumModel[] located = new CallNumModel[1];
        WelcomePresenter presenter = new WelcomePresenter(RuntimeEnvironment.getApplication(), new WelcomeView() {
            @Override
            public void locationSuccess(CallNumModel model) {
                located[0] = model;
            }
        });
        presenter.init();
        // the stand-in store places 10.x addresses in the United Kingdom
        presenter.requestLocation("10.1.2.3");
        // The loop runs at most 200 rounds of 10 ms, about two seconds. The answer comes back off
        // the test thread, and the view callback runs only when idle() drains the main looper.
        for (int i = 0; i < 200 && located[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(located[0]);
        // The expected calling code for the country that the address maps to.
        assertEquals("44", located[0].getCallNum());
    }
}

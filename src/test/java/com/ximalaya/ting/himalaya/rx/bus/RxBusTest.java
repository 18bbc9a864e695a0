/*
 * Exercises RxBus's two ways of routing: by event class, and by an int code paired with a class.
 * It also covers per-owner subscription bookkeeping. Subscriptions are filed under an owner object
 * through addSubscription, bindSubscription or register, and unsubscribe(owner) ends only that
 * owner's subscriptions. Each test unsubscribes its owners before it finishes, so no subscriber
 * keeps receiving posts made later on the bus.
 */
package com.ximalaya.ting.himalaya.rx.bus;

import android.app.Application;

import com.ximalaya.ting.himalaya.data.event.BackToHomePageEvent;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxBusTest {

    @Test
    public void deliversByTypeAndCodeUntilTheOwnerIsUnsubscribed() {
        RxBus bus = RxBus.getInstance();
        Object owner = new Object();
        final List<Object> received = new ArrayList<>();
        Action1<Object> record = new Action1<Object>() {
            @Override
            public void call(Object o) {
                received.add(o);
            }
        };
        // Two different filing calls put both subscriptions under the same owner; the single
        // unsubscribe below must drop both.
        bus.addSubscription(owner, bus.toObservable(BackToHomePageEvent.class).subscribe(record));
        bus.bindSubscription(owner, bus.toObservable(2, String.class).subscribe(record));

        bus.post(new BackToHomePageEvent(7));
        bus.post(new LoginStateChangeEvent(true));   // other type: not delivered
        bus.post(2, "country");
        bus.post(3, "panel");                         // other code: not delivered
        bus.postWithCode(2, null);                    // a null object still reaches its code

        // Three arrivals, in posting order: the BackToHomePageEvent, "country", and the null sent
        // on code 2. The other event type and code 3 reach neither subscription.
        assertEquals(3, received.size());
        assertEquals(7, ((BackToHomePageEvent) received.get(0)).getTabId());
        assertEquals("country", received.get(1));
        assertNull(received.get(2));

        // After this, neither the class subscription nor the code subscription of owner receives
        // anything, so the count stays at 3.
        bus.unsubscribe(owner);
        bus.post(new BackToHomePageEvent(8));
        bus.post(2, "again");
        assertEquals(3, received.size());
    }

    @Test
    public void unsubscribingOneOwnerKeepsTheOthers() {
        RxBus bus = RxBus.getDefault();
        final List<Boolean> states = new ArrayList<>();
        Object page = new Object();
        Object other = new Object();
        bus.register(page, bus.observe(LoginStateChangeEvent.class).subscribe(new Action1<LoginStateChangeEvent>() {
            @Override
            public void call(LoginStateChangeEvent e) {
                states.add(e.isLoggedIn());
            }
        }));
        bus.addSubscription(other, bus.observe(LoginStateChangeEvent.class).subscribe(new Action1<LoginStateChangeEvent>() {
            @Override
            public void call(LoginStateChangeEvent e) {
                states.add(!e.isLoggedIn());
            }
        }));

        // Only page's subscription ends. Other's subscription still receives, and it records the
        // negation of isLoggedIn, so posting false leaves exactly one entry, true.
        bus.unsubscribe(page);
        bus.post(new LoginStateChangeEvent(false));

        assertEquals(1, states.size());
        assertTrue(states.get(0));
        // Drops the remaining subscription so it does not go on recording posts from other tests.
        bus.unsubscribe(other);
    }
}

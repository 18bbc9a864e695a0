/*
 * Checks the static listener list of SubscribeChangeManager: a listener added twice is told of a
 * change once, and after removal it hears nothing.
 */
package com.ximalaya.ting.himalaya.manager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SubscribeChangeManagerTest {

    @Test
    public void registeredListenersAreToldUntilRemoved() {
        final List<String> heard = new ArrayList<>();
        SubscribeChangeManager.SubscribeChangeListener listener = new SubscribeChangeManager.SubscribeChangeListener() {
            @Override
            public void onSubscribeStateChanged(boolean success, long albumId, boolean subscribe) {
                // Records each call as success:albumId:subscribe so the exact arguments can be
                // compared.
                heard.add(success + ":" + albumId + ":" + subscribe);
            }
        };
        SubscribeChangeManager.addSubscribeChangeListener(listener);
        // A second add of the same listener must not make it hear each change twice; only one
        // entry is expected below.
        SubscribeChangeManager.addSubscribeChangeListener(listener);
        SubscribeChangeManager.notifySubscribeChanged(true, 9L, true);
        SubscribeChangeManager.removeSubscribeChangeListener(listener);
        // After removal, this change must go unheard.
        SubscribeChangeManager.notifySubscribeChanged(true, 9L, false);

        assertEquals(1, heard.size());
        assertEquals("true:9:true", heard.get(0));
    }
}

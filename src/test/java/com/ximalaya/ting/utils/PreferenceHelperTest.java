/*
 * Checks under Robolectric that values written through PreferenceHelper, SharedPrefUtil and
 * PreferenceUtils are kept in shared preferences and can be read back, objects and lists of
 * objects included. The first test writes through the shared PreferenceHelper and through
 * SharedPrefUtil, then reads everything through a second PreferenceHelper opened on the same
 * prefs_test file, so it also requires SharedPrefUtil to write to that file.
 */
package com.ximalaya.ting.utils;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceHelperTest {

    /**
     * Small value type used both as a single stored object and as a list element; the tests read
     * its fields back directly.
     */
    public static class Order {
        String sku;
        long time;

        Order(String sku, long time) {
            this.sku = sku;
            this.time = time;
        }
    }

    @Test
    public void valuesSurviveAReopenedFileAndSettingsShareIt() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper helper = PreferenceHelper.getInstance();
        helper.init(context, "prefs_test");

        helper.putLong("first_active_timestamp", 123L);
        helper.putObjectList("orders", Arrays.asList(new Order("points_60", 5L)), Order.class);
        // What the settings screen saves through SharedPrefUtil is what the rest of the app reads.
        SharedPrefUtil.getInstance().saveBoolean("allow_use_3g", true);

        // A separate instance on the same file name shows that the values reached the preferences
        // and not just the first helper.
        PreferenceHelper reopened = new PreferenceHelper();
        reopened.init(context, "prefs_test");
        assertEquals(123L, reopened.getLong("first_active_timestamp", -1L));
        List<Order> orders = reopened.getObjectList("orders", Order.class);
        assertEquals("points_60", orders.get(0).sku);
        assertTrue(reopened.getBoolean("allow_use_3g", false));

        // Removing through the second instance must be visible through the first, since both read
        // the same file.
        reopened.removeByKey("first_active_timestamp");
        assertFalse(helper.contains("first_active_timestamp"));
        // A key that was never written gives null from the one-argument getString.
        assertNull(helper.getString("missing"));
    }

    @Test
    public void preferenceUtilsStoresObjectsAndRemovesKeys() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.putObject("last_view", new Order("episode", 9L));
        // The object must round-trip with its long field intact: 9 in, 9 out.
        assertEquals(9L, PreferenceUtils.getObject("last_view", Order.class).time);

        PreferenceUtils.putString("key_defer_schema_link", "scheme://album/1");
        PreferenceUtils.remove("key_defer_schema_link");
        assertFalse(PreferenceUtils.contains("key_defer_schema_link"));
        // key_is_first_launch is never written in this test, so the given default true must come
        // back.
        assertTrue(PreferenceUtils.getBoolean("key_is_first_launch", true));
    }
}

/*
 * Round-trips a ViewDataModel through a Parcel and then checks the map built by convertToMap on
 * the copy. One pass therefore covers both the parcel fields and the renaming of fields to
 * tracking keys.
 */
package com.evbevo.ting.datatrack;

import com.ximalaya.ting.himalaya.AppHost;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ViewDataModelTest {

    @After
    public void tearDown() {
        // Runs after every test, so whatever AppHost holds does not carry over into the next test.
        AppHost.reset();
    }

    @Test
    public void eventSurvivesParcelAndMapsToItsKeys() {
        ViewDataModel model = new ViewDataModel("album", "Album page", "42");
        // This field is expected back under the key "episode_favorite", not under a name derived
        // from the field.
        model.episodeListenLater = "true";
        // An empty itemName is the edge case: the assertion below expects no item_name key at all,
        // not a key with an empty value.
        model.itemName = "";
        model.addProperties("screen_id", "43");

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so the parcel must be rewound before
        // CREATOR reads it back.
        parcel.setDataPosition(0);
        ViewDataModel copy = ViewDataModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        TreeMap<String, Object> map = copy.convertToMap();
        assertEquals("album", map.get("screen_type"));
        assertEquals("true", map.get("episode_favorite"));
        assertFalse(map.containsKey("item_name"));
        assertEquals("43", map.get("screen_id"));
    }
}

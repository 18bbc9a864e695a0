/*
 * Opens the country picker, waits for the server's list of three countries, lays the list out so
 * its rows exist as children, then clicks the row named Indonesia and confirms. Done stays
 * disabled until a row is picked; after confirming, the stored country id is "3", a country counts
 * as selected and MainActivity is started next.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J25: the content country picked from the server's list is kept. */
@RunWith(RobolectricTestRunner.class)
public class CountryActivityTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void pickedCountryIsSaved() throws Exception {
        CountryActivity activity = Robolectric.buildActivity(CountryActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_common);
        // The list fills asynchronously; three is the number of countries the server returns here.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(activity.findViewById(R.id.tv_done).isEnabled());

        // Rows become child views only after measure and layout, so the test sizes the list itself
        // at an exact 1080 by 1920 before searching it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        // Only attached rows are scanned; if several match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if ("Indonesia".equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                row = child;
            }
        }
        click(row);
        assertTrue(activity.findViewById(R.id.tv_done).isEnabled());
        click(activity, R.id.tv_done);

        // The picked country's id is stored as a string.
        assertEquals("3", StringUtils.getCountryId());
        assertTrue(LocationUtils.isSelectedCountry());
        AccountTestSupport.next(activity, MainActivity.class);
    }
}

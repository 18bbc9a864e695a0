/*
 * Checks how EpisodesChooseLayout splits an episode total into pages and labels them, in ascending
 * and descending order, and how it handles an out-of-range selection.
 */
package com.ximalaya.ting.himalaya.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** J13: the episode list's page chooser numbers its pages in the list's order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpisodesChooseLayoutTest {

    @Test
    public void pagesFollowTheOrder() {
        EpisodesChooseLayout layout = new EpisodesChooseLayout(RuntimeEnvironment.getApplication());
        // 45 episodes give 3 pages, and the last page is 41-45, so pages hold 20 episodes and the
        // last one takes the remainder.
        layout.setTotalCount(45, true, 0);
        assertEquals(3, layout.getPageCount());
        assertEquals("41-45", layout.getLabel(2));

        // With false the labels run downward: page 0 covers 45 to 26 and page 2 covers 5 to 1, and
        // the selection goes back to index 0.
        layout.setTotalCount(45, false);
        assertEquals(0, layout.getSelectedIndex());
        assertEquals("45-26", layout.getLabel(0));
        assertEquals("5-1", layout.getLabel(2));

        // Index 3 is past the last page (0 to 2), so the layout reports no selection, -1.
        layout.setSelectedIndex(3);
        assertEquals(-1, layout.getSelectedIndex());
    }
}

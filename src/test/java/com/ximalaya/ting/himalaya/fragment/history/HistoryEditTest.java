/*
 * Checks that removing a checked episode in the history's manage screen drops it from
 * ListenHistoryManager and from the history list. Setup logs in through AccountTestSupport. The
 * case seeds two tracks straight into the history manager before MainActivity starts, so no
 * playback is involved. It opens the Library's history, switches to the manage screen, checks one
 * row, removes it and returns with done. It asserts both the manager's count and what the history
 * list shows.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.view.View;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.maintab.LibraryFragment;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ximalaya.ting.himalaya.AccountTestSupport.find;
import static com.ximalaya.ting.himalaya.AccountTestSupport.click;
import static com.ximalaya.ting.himalaya.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J21 edit: an episode checked in the history's edit screen is removed from the history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryEditTest {

    @After
    public void tearDown() {
        // Runs after every case, including failed ones.
        AppHost.reset();
    }

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.setUp();
        AccountTestSupport.logIn("1-5550100:secret12");
    }

    @Test
    public void checkedEpisodeIsRemoved() throws Exception {
        // what the player records as episodes start
        ListenHistoryManager.getInstance().addTrack(track(10402, "The moon and the owl"));
        // Both tracks are in the history before the activity is built, so the history screen has
        // two entries when it first loads.
        ListenHistoryManager.getInstance().addTrack(track(10101, "Starting a project"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rb_tab_library));
        waitFor(() -> main.getTopFragment() instanceof LibraryFragment);
        click(main.getTopFragment().getView().findViewById(R.id.ll_history));
        waitFor(() -> main.getTopFragment() instanceof HistoryFragment
                && find(main.getTopFragment().getView(), "The moon and the owl") != null);

        // The action-mode button swaps the history screen for TrackHistoryManageFragment, where
        // rows can be checked.
        click(main.findViewById(R.id.tv_action_mode));
        waitFor(() -> main.getTopFragment() instanceof TrackHistoryManageFragment);
        View row = find(main.getTopFragment().getView(), "The moon and the owl");
        // find returns the title's own view, so the walk climbs parents until it reaches the
        // clickable row that takes the check tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        click(row);
        click(main.getTopFragment().getView().findViewById(R.id.tv_remove));
        // Two tracks were seeded and one was removed, so one is left right after the remove tap,
        // before the done tap.
        assertEquals(1, ListenHistoryManager.getInstance().getTrackCount());

        // Done goes back to HistoryFragment. The remaining title must show and the removed one
        // must be gone.
        click(main.getTopFragment().getView().findViewById(R.id.tv_done));
        waitFor(() -> main.getTopFragment() instanceof HistoryFragment
                && find(main.getTopFragment().getView(), "Starting a project") != null);
        assertNull(find(main.getTopFragment().getView(), "The moon and the owl"));
    }

    /**
     * Builds a bare Track with only an id and a title, which is all the history screens here
     * display or match on.
     */
    private static Track track(long id, String title) {
        Track track = new Track();
        track.setDataId(id);
        track.setTrackTitle(title);
        return track;
    }

}

/*
 * Checks how BatchDownloadTrackAdapter derives its select status from the checked flags of its
 * tracks, and that checkAll reports the new status through the listener.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.app.Application;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchDownloadTrackAdapterTest {

    @Test
    public void selectStatusFollowsChecks() {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Track track = new Track();
            tracks.add(track);
        }
        // A one-slot array lets the anonymous listener record the last status; -1 means nothing
        // has been reported yet.
        final int[] reported = {-1};
        BatchDownloadTrackAdapter adapter = new BatchDownloadTrackAdapter(RuntimeEnvironment.application, tracks,
                new BatchDownloadTrackAdapter.IBatchDownloadSelectListener() {
                    @Override
                    public void onBatchDownloadSelectListener(int selectStatus) {
                        reported[0] = selectStatus;
                    }
                });
        assertEquals(BatchDownloadTrackAdapter.STATUS_NONE_CHECKED, adapter.getTracksCheckStatus());

        adapter.checkAll(true);
        assertEquals(BatchDownloadTrackAdapter.STATUS_ALL_CHECKED, reported[0]);
        assertEquals(3, adapter.getCheckedTracks().size());

        // The track is unchecked on the shared list without going through the adapter, and the
        // assertion expects the status to follow, so the status is computed from the tracks on
        // each call.
        tracks.get(1).setChecked(false);
        assertEquals(BatchDownloadTrackAdapter.STATUS_SOME_CHECKED, adapter.getTracksCheckStatus());
        assertEquals(2, adapter.getCheckedTracks().size());

        // An empty list gives the separate none-selectable status, not none-checked.
        adapter.setData(new ArrayList<Track>());
        assertEquals(BatchDownloadTrackAdapter.STATUS_NONE_SELECTABLE, adapter.getTracksCheckStatus());
    }
}

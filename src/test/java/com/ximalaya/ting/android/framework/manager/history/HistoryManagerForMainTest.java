/*
 * Registers HistoryManagerForMain as the MainHistoryManager service and writes a track into the
 * player's HistoryManager store. It then reads, sorts, marks and clears that track through the
 * main-side interface, showing that both sides work on one store.
 */
package com.ximalaya.ting.android.framework.manager.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.a.a.IHistoryManagerForMain;
import com.ximalaya.ting.android.routeservice.service.history.HistoryManager;
import com.ximalaya.ting.android.routeservice.service.history.MainHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryManagerForMainTest {

    @Test
    public void mainProcessReadsAndEditsThePlayersHistoryStore() {
        ServiceRouter router = ServiceRouter.getInstance();
        router.init(RuntimeEnvironment.getApplication());
        // Registration must come before getService, and the cast below relies on the registered
        // class implementing IHistoryManagerForMain.
        router.registerService(MainHistoryManager.class, HistoryManagerForMain.class);
        IHistoryManagerForMain main = (IHistoryManagerForMain) router.getService(MainHistoryManager.class);
        assertEquals(0, main.getTrackList().size());

        // The player runs in this process, so its store was made on the first history call.
        HistoryManager playerStore = router.getService(HistoryManager.class);
        Track track = new Track();
        track.setDataId(501);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(77);
        track.setAlbum(album);
        // Track 501 belongs to album 77, which is why the main side can look it up by album id
        // below.
        playerStore.putSound(track);

        assertEquals(1, main.getHistoryTrackListSize());
        assertEquals(501, main.getTrackByHistory(77).getDataId());
        // The per-album sort value is kept and read back by album id: 1 in, 1 out.
        main.putAlbumSortByAlbumId(77, 1);
        assertEquals(1, main.getAlbumSortByAlbumId(77));

        // With false, the entry stays in the list but is flagged deleted; clearAllLocalHistory
        // then removes it altogether.
        main.markAllHistoryDeleted(false);
        assertTrue(main.getTrackList().get(0).isDeleted());
        main.clearAllLocalHistory();
        assertEquals(0, main.getHistoryTrackListSize());
    }
}

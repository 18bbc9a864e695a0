/*
 * Uses the app prepared by AccountTestSupport to check how putAlbum and deleteAlbum keep the
 * collected list. The list is checked both in the ting_data preferences, as JSON, and through the
 * manager's own queries.
 */
package com.ximalaya.ting.android.framework.manager;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.himalaya.AccountTestSupport;
import com.ximalaya.ting.himalaya.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J34: AlbumCollectManager keeps the collected albums, newest first, in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class AlbumCollectManagerTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void collectedAlbumsAreKeptNewestFirst() {
        Application app = AccountTestSupport.setUp();
        AlbumCollectManager manager = AlbumCollectManager.getInstance(app);
        manager.putAlbum(album(1));
        manager.putAlbum(album(2));
        // Putting album 1 a second time changes nothing. Trace: 1, then 2 in front of 1, and the
        // repeat leaves [2, 1], as the stored JSON shows.
        manager.putAlbum(album(1));
        assertEquals("[{\"id\":2},{\"id\":1}]", app.getSharedPreferences("ting_data", Context.MODE_PRIVATE)
                .getString("COLLECT_ALLBUM", null));

        // Deleting 2 must clear both isCollect and the list, leaving album 1 alone at index 0.
        manager.deleteAlbum(album(2));
        assertFalse(manager.isCollect(album(2)));
        assertEquals(1, manager.getAlbumList().get(0).getId());
    }

    private static Album album(long id) {
        Album album = new Album();
        album.setId(id);
        return album;
    }
}

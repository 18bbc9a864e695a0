/*
 * Exercises the album database through SubscribeManager and AlbumDao, switching databases with
 * DbManager.switchDatabase to check that follow state and per-album switches belong to one
 * database. The first test follows album 9 in the null database, finds it absent in database 42
 * and present again after switching back, then unfollows it. The second checks the defaults for an
 * album never stored and that changed switches survive switching away and back.
 */
package com.ximalaya.ting.himalaya.db.manager;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.db.dao.DbManager;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubscribeManagerTest {

    @Before
    public void setUp() {
        // Set before each test so the database classes use the Robolectric application as context.
        AppConfig.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void followedAlbumsAreStoredPerUser() {
        // Passing null selects one database and a number another; follow state is compared across
        // them.
        DbManager.switchDatabase(null);
        AlbumEntity album = new AlbumEntity();
        album.setId(9L);
        album.setTitle("Morning news");
        SubscribeManager.getInstance().insertAlbums(Collections.singletonList(album));
        AlbumDao.getInstance().setDescending(9L, true);

        assertEquals(1, SubscribeManager.getInstance().getCount());
        assertEquals(9L, SubscribeManager.getInstance().queryAll().get(0).getAlbumId());
        AlbumEntity stored = AlbumDao.getInstance().getAlbum(9L);
        assertEquals("Morning news", stored.getTitle());
        // Inserting through SubscribeManager stores the album with its subscribed flag set to 1.
        assertEquals(1, stored.getIsSubscribed());

        DbManager.switchDatabase(42L);
        // Database 42 has no follow record for album 9.
        assertFalse(AlbumDao.getInstance().isSubscribed(9L));

        DbManager.switchDatabase(null);
        assertTrue(AlbumDao.getInstance().isSubscribed(9L));
        assertTrue(AlbumDao.getInstance().isDescending(9L));
        assertTrue(SubscribeManager.getInstance().removeSubscribe(9L));
        // Unsubscribing keeps the album row but sets its flag to 0.
        assertEquals(0, AlbumDao.getInstance().getAlbum(9L).getIsSubscribed());
    }

    @Test
    public void albumSwitchesDefaultAndPersist() {
        DbManager.switchDatabase(5L);
        // Album 11 was never stored in database 5, so these are the defaults: notifications on,
        // auto-download off.
        assertTrue(AlbumDao.getInstance().isNotificationEnabled(11L));
        assertFalse(AlbumDao.getInstance().isAutoDownloadEnabled(11L));

        AlbumDao.getInstance().setAutoDownloadEnabled(11L, true);
        AlbumDao.getInstance().setNotificationEnabled(11L, false);
        // The values set above must survive switching to another database and back.
        DbManager.switchDatabase(null);
        DbManager.switchDatabase(5L);
        assertTrue(AlbumDao.getInstance().isAutoDownloadEnabled(11L));
        // The notification switch set with setNotificationEnabled is read back through
        // isAlbumNotifyEnabled.
        assertFalse(AlbumDao.getInstance().isAlbumNotifyEnabled(11L));
    }
}

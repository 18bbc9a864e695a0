/*
 * Offers a single album lookup through a singleton by delegating to AlbumDao; it keeps no state of
 * its own.
 */
package com.ximalaya.ting.himalaya.db.manager;

import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;

/**
 * Album rows of the current user's database, under the name the legacy player screens use.
 */
public class AlbumDbManager {

    private static final AlbumDbManager INSTANCE = new AlbumDbManager();

    public static AlbumDbManager getInstance() {
        return INSTANCE;
    }

    public AlbumEntity getAlbum(long albumId) {
        // Delegates on every call; nothing is cached here.
        return AlbumDao.getInstance().getAlbum(albumId);
    }
}

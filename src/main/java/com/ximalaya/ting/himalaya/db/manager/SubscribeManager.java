/*
 * Manages followed albums as a stateless singleton on the current session's DAOs and keeps two
 * places in step: the follow rows and the isSubscribed flag on album rows. addSubscribe and
 * removeSubscribe change both. insertAlbums writes the album info with the flag already set and
 * then adds the follow row. deleteAll goes through removeSubscribe, so each album's flag is
 * cleared as well.
 */
package com.ximalaya.ting.himalaya.db.manager;

import com.ximalaya.ting.himalaya.db.dao.AlbumEntityDao;
import com.ximalaya.ting.himalaya.db.dao.DbManager;
import com.ximalaya.ting.himalaya.db.dao.SubscribeEntityDao;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.entity.SubscribeEntity;

import java.util.List;

/**
 * The followed albums in the current user's database.
 */
public class SubscribeManager {

    private static final SubscribeManager INSTANCE = new SubscribeManager();

    public static SubscribeManager getInstance() {
        return INSTANCE;
    }

    private SubscribeEntityDao dao() {
        return DbManager.getDaoSession().getSubscribeEntityDao();
    }

    private AlbumEntityDao albumDao() {
        return DbManager.getDaoSession().getAlbumEntityDao();
    }

    public long getCount() {
        return dao().count();
    }

    /** Followed albums, oldest first. */
    public List<SubscribeEntity> queryAll() {
        return dao().queryBuilder().orderAsc(SubscribeEntityDao.Properties.Id).list();
    }

    public boolean isSubscribed(long albumId) {
        return find(albumId) != null;
    }

    /** Follows an album; returns false when it was followed already. */
    public boolean addSubscribe(long albumId) {
        if (isSubscribed(albumId)) {
            return false;
        }
        dao().insert(new SubscribeEntity(null, albumId, System.currentTimeMillis()));
        AlbumEntity album = albumDao().load(albumId);
        // With no album row, only the follow row is written. The update is skipped when the flag
        // is already 1, as after insertAlbums.
        if (album != null && album.getIsSubscribed() != 1) {
            album.setIsSubscribed(1);
            albumDao().update(album);
        }
        return true;
    }

    /** Unfollows an album; returns false when it was not followed. */
    public boolean removeSubscribe(long albumId) {
        SubscribeEntity entity = find(albumId);
        if (entity == null) {
            return false;
        }
        dao().delete(entity);
        AlbumEntity album = albumDao().load(albumId);
        // The flag is cleared whenever the row exists; the album row itself is kept.
        if (album != null) {
            album.setIsSubscribed(0);
            albumDao().update(album);
        }
        return true;
    }

    /** Stores the albums' info and follows each of them, in list order. */
    public void insertAlbums(List<AlbumEntity> albums) {
        for (AlbumEntity album : albums) {
            // Loaded first because insertOrReplace writes the whole row; without this the incoming
            // object's reversed flag and filter would replace the stored ones.
            AlbumEntity old = albumDao().load(album.getAlbumId());
            if (old != null) {
                // the listener's own sort choices outlive a refresh of the album's info
                album.setLocalTracksReversed(old.isLocalTracksReversed());
                album.setFilter(old.getFilter());
            }
            // Set before saving, so addSubscribe finds the flag already at 1 and skips its own
            // update. For an album that is already followed, addSubscribe returns false, but the
            // info is still refreshed.
            album.setIsSubscribed(1);
            albumDao().insertOrReplace(album);
            addSubscribe(album.getAlbumId());
        }
    }

    /** Unfollows every album. */
    public void deleteAll() {
        // Iterates the list that queryAll returned, so rows removed during the loop do not disturb
        // the iteration.
        for (SubscribeEntity entity : queryAll()) {
            removeSubscribe(entity.getAlbumId());
        }
    }

    private SubscribeEntity find(long albumId) {
        // Returns null when the album is not followed; addSubscribe's check keeps matches to at
        // most one.
        return dao().queryBuilder().where(SubscribeEntityDao.Properties.AlbumId.eq(albumId)).unique();
    }
}

/*
 * Manages the favourites list as a stateless singleton. Each call asks DbManager for the session
 * anew instead of holding a DAO. Favourite rows hold only track ids, so addFavorite(Track) and
 * insertTracks write the episode info to the track table first and then add the link. A lookup by
 * track id before each insert keeps one row per episode.
 */
package com.ximalaya.ting.himalaya.db.manager;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.db.dao.DbManager;
import com.ximalaya.ting.himalaya.db.dao.FavoriteEntityDao;
import com.ximalaya.ting.himalaya.db.dao.TrackEntityDao;
import com.ximalaya.ting.himalaya.db.entity.EntityConverter;
import com.ximalaya.ting.himalaya.db.entity.FavoriteEntity;
import com.ximalaya.ting.himalaya.db.entity.TrackEntity;

import java.util.List;

/**
 * The favourite episodes in the current user's database.
 */
public class FavoriteManager {

    private static final FavoriteManager INSTANCE = new FavoriteManager();

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on each call instead of cached, so the DAO comes from whatever session DbManager
     * holds at that moment.
     */
    private FavoriteEntityDao dao() {
        return DbManager.getDaoSession().getFavoriteEntityDao();
    }

    private TrackEntityDao trackDao() {
        return DbManager.getDaoSession().getTrackEntityDao();
    }

    public long getCount() {
        return dao().count();
    }

    /** Favourite episodes, oldest first. */
    public List<FavoriteEntity> queryAll() {
        return dao().queryBuilder().orderAsc(FavoriteEntityDao.Properties.Id).list();
    }

    public boolean isFavorite(long trackId) {
        return find(trackId) != null;
    }

    /** Adds an episode to the favourites; returns false when it was there already. */
    public boolean addFavorite(long trackId) {
        // Example: adding track 42 twice returns true, then false, and leaves one row.
        if (isFavorite(trackId)) {
            return false;
        }
        dao().insert(new FavoriteEntity(null, trackId, System.currentTimeMillis()));
        return true;
    }

    /** Stores the episode's info and adds it to the favourites. */
    public boolean addFavorite(Track track) {
        // The episode info is replaced even when the episode is already a favourite; the return
        // value only reflects whether the link was new.
        trackDao().insertOrReplace(EntityConverter.toTrackEntity(track));
        return addFavorite(track.getDataId());
    }

    /** Removes an episode from the favourites; returns false when it was not there. */
    public boolean removeFavorite(long trackId) {
        FavoriteEntity entity = find(trackId);
        if (entity == null) {
            return false;
        }
        dao().delete(entity);
        return true;
    }

    /** Stores the episodes' info and adds each to the favourites, in list order. */
    public void insertTracks(List<TrackEntity> tracks) {
        for (TrackEntity track : tracks) {
            trackDao().insertOrReplace(track);
            // Duplicate ids in the list are skipped by addFavorite, while their track info is
            // still rewritten.
            addFavorite(track.getId());
        }
    }

    private FavoriteEntity find(long trackId) {
        // Returns null when no row matches, which isFavorite and removeFavorite rely on;
        // addFavorite's check keeps matches to at most one.
        return dao().queryBuilder().where(FavoriteEntityDao.Properties.TrackId.eq(trackId)).unique();
    }
}

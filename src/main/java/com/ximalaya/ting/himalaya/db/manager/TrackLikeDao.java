/*
 * Writes the like flag for one episode into the track table of the current session, creating a
 * bare row when the episode has none.
 */
package com.ximalaya.ting.himalaya.db.manager;

import com.ximalaya.ting.himalaya.db.dao.DbManager;
import com.ximalaya.ting.himalaya.db.dao.TrackEntityDao;
import com.ximalaya.ting.himalaya.db.entity.TrackEntity;

/**
 * The user's like state of episodes, kept in the track table of the current user's database.
 */
public class TrackLikeDao {

    private static final TrackLikeDao INSTANCE = new TrackLikeDao();

    public static TrackLikeDao getInstance() {
        return INSTANCE;
    }

    /** Stores 1 (liked) or 0 for an episode, adding its row when it has none. */
    public void updateLikeState(long trackId, int state) {
        TrackEntityDao dao = DbManager.getDaoSession().getTrackEntityDao();
        // Loaded first because insertOrReplace writes the whole row; a fresh entity would wipe the
        // stored title, covers and URL.
        TrackEntity entity = dao.load(trackId);
        if (entity == null) {
            entity = new TrackEntity();
            entity.setId(trackId);
        }
        // The state is stored exactly as given, with no range check.
        entity.setIsLike(state);
        dao.insertOrReplace(entity);
    }
}

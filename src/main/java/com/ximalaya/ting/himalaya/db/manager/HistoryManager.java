/*
 * Keeps one history row per episode as a stateless singleton over the current session's history
 * DAO. insert looks up the stored row by track id, drops a stale record, and otherwise rewrites
 * that row in place. queryAll returns the rows newest first.
 */
package com.ximalaya.ting.himalaya.db.manager;

import com.ximalaya.ting.himalaya.db.dao.DbManager;
import com.ximalaya.ting.himalaya.db.dao.HistoryEntityDao;
import com.ximalaya.ting.himalaya.db.entity.HistoryEntity;

import java.util.List;

/**
 * The play history in the current user's database, one row per episode.
 */
public class HistoryManager {

    private static final HistoryManager INSTANCE = new HistoryManager();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    private HistoryEntityDao dao() {
        return DbManager.getDaoSession().getHistoryEntityDao();
    }

    public long getCount() {
        return dao().count();
    }

    /** Played episodes, most recent first. */
    public List<HistoryEntity> queryAll() {
        return dao().queryBuilder().orderDesc(HistoryEntityDao.Properties.UpdatedAt).list();
    }

    /**
     * Records a played episode; an episode played before keeps one row, with the newer progress
     * (an older record does not overwrite a newer one).
     */
    public void insert(HistoryEntity record) {
        HistoryEntity old = dao().queryBuilder()
                .where(HistoryEntityDao.Properties.TrackId.eq(record.getTrackId())).unique();
        // Equal timestamps pass. Example: with 2000 stored, a record at 1500 is ignored, while one
        // at 2000 or 2500 replaces it.
        if (old != null && old.getUpdatedAt() > record.getUpdatedAt()) {
            return;
        }
        // Copying into a new object leaves the caller's record untouched, and reusing old's id
        // makes insertOrReplace overwrite the stored row instead of adding a second one.
        HistoryEntity row = new HistoryEntity(old != null ? old.getId() : null, record.getTrackId(),
                record.getAlbumId(), record.getProgress(), record.getDuration(), record.getUpdatedAt());
        dao().insertOrReplace(row);
    }
}

/*
 * Per-database session built by DaoMaster.newSession. It clones each registered DaoConfig, gives
 * each clone its own identity scope of the requested type, constructs the five DAOs on those
 * clones and registers them by entity class. DbManager keeps one session for the open file and
 * calls clear before closing it.
 */
package com.ximalaya.ting.himalaya.db.dao;

import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.entity.FavoriteEntity;
import com.ximalaya.ting.himalaya.db.entity.HistoryEntity;
import com.ximalaya.ting.himalaya.db.entity.SubscribeEntity;
import com.ximalaya.ting.himalaya.db.entity.TrackEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one user's database.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones of the master's configs; their identity scopes are what clear empties.
     */
    private final DaoConfig albumEntityDaoConfig;
    private final DaoConfig subscribeEntityDaoConfig;
    private final DaoConfig favoriteEntityDaoConfig;
    private final DaoConfig historyEntityDaoConfig;
    private final DaoConfig trackEntityDaoConfig;

    private final AlbumEntityDao albumEntityDao;
    private final SubscribeEntityDao subscribeEntityDao;
    private final FavoriteEntityDao favoriteEntityDao;
    private final HistoryEntityDao historyEntityDao;
    private final TrackEntityDao trackEntityDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up next belongs to this session rather than to the
        // shared config in daoConfigMap. get returns null for a class DaoMaster did not register,
        // and clone on it then throws a NullPointerException.
        albumEntityDaoConfig = daoConfigMap.get(AlbumEntityDao.class).clone();
        albumEntityDaoConfig.initIdentityScope(type);
        subscribeEntityDaoConfig = daoConfigMap.get(SubscribeEntityDao.class).clone();
        subscribeEntityDaoConfig.initIdentityScope(type);
        favoriteEntityDaoConfig = daoConfigMap.get(FavoriteEntityDao.class).clone();
        favoriteEntityDaoConfig.initIdentityScope(type);
        historyEntityDaoConfig = daoConfigMap.get(HistoryEntityDao.class).clone();
        historyEntityDaoConfig.initIdentityScope(type);
        trackEntityDaoConfig = daoConfigMap.get(TrackEntityDao.class).clone();
        trackEntityDaoConfig.initIdentityScope(type);

        // Each DAO is built on its cloned config, so it reads and writes through this session's
        // identity scope.
        albumEntityDao = new AlbumEntityDao(albumEntityDaoConfig, this);
        subscribeEntityDao = new SubscribeEntityDao(subscribeEntityDaoConfig, this);
        favoriteEntityDao = new FavoriteEntityDao(favoriteEntityDaoConfig, this);
        historyEntityDao = new HistoryEntityDao(historyEntityDaoConfig, this);
        trackEntityDao = new TrackEntityDao(trackEntityDaoConfig, this);

        // Registering by entity class lets the session's generic methods, such as insert or load
        // on an entity, find the right DAO.
        registerDao(AlbumEntity.class, albumEntityDao);
        registerDao(SubscribeEntity.class, subscribeEntityDao);
        registerDao(FavoriteEntity.class, favoriteEntityDao);
        registerDao(HistoryEntity.class, historyEntityDao);
        registerDao(TrackEntity.class, trackEntityDao);
    }

    /**
     * Empties every identity scope so cached entities are dropped. The DAOs stay usable, and later
     * loads read from the database again.
     */
    public void clear() {
        albumEntityDaoConfig.clearIdentityScope();
        subscribeEntityDaoConfig.clearIdentityScope();
        favoriteEntityDaoConfig.clearIdentityScope();
        historyEntityDaoConfig.clearIdentityScope();
        trackEntityDaoConfig.clearIdentityScope();
    }

    /**
     * One DAO instance per session; callers such as AlbumDao fetch it through DbManager on each
     * use.
     */
    public AlbumEntityDao getAlbumEntityDao() {
        return albumEntityDao;
    }

    public SubscribeEntityDao getSubscribeEntityDao() {
        return subscribeEntityDao;
    }

    public FavoriteEntityDao getFavoriteEntityDao() {
        return favoriteEntityDao;
    }

    public HistoryEntityDao getHistoryEntityDao() {
        return historyEntityDao;
    }

    public TrackEntityDao getTrackEntityDao() {
        return trackEntityDao;
    }
}

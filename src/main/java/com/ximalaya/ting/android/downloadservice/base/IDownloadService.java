/*
 * Extends the download contract into the routable service that BaseApplication looks up through
 * ServiceRouter, combining IDownload, IUserStateChanged and IService. On top of per-track control
 * it adds bulk adding of tracks, registration of IDownloadCallback and OnDataChangedListener
 * subscribers, and dispatch methods: dispatchDownloadEvent takes an IDownloadCallback.EVENT_* code
 * with its Track, and dispatchDataChangeEvent passes a ready flag on to onReady. It also exposes
 * the Context, the SQLite database, a cache lookup by track id and hooks that check images when
 * tasks are removed.
 */
package com.ximalaya.ting.android.downloadservice.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;

import java.util.List;

/**
 * 下载模块
 *
 */
public interface IDownloadService extends IDownload, IUserStateChanged,IService {


    /**
     * Together with setFetchDataBase, this is a flag recording whether the database has already
     * been read.
     */
    boolean isFetchDataBase();// 是否已经读取过数据库

    void setFetchDataBase(boolean fetch);// 是否已经读取过数据库

    void notifyContentObserver();
	/**
	 * 取消所有下载异常观察器
	 *
	 */
	void unRegisterAllCallback();

    /**
     * 向参数数组集合中添加多个下载任务
     * @param t
     */
	void addTasks(List<Track> t);

    /**
     * Overload of addTasks that reports the outcome through an IDataCallBack.
     */
    void addTasks(List<Track> t, IDataCallBack callBack);
    /**
     * 下载后数据发生改变的接口
     */
    public interface OnDataChangedListener {
        /**
         * Receives the boolean passed to dispatchDataChangeEvent.
         */
        void onReady(boolean success);
    }

    /**
     * 注册一个下载后的数据改变业务逻辑
     * @param l
     */
    void registerDataChangeListener(OnDataChangedListener l);

    /**
     * 取消注册一个下载业务逻辑
     * @param l
     */
    void unRegisterDataChangeListener(OnDataChangedListener l);

    /**
     * 将所有的下载业务逻辑取消订阅
     */
    void unRegisterAllDataChangeListener();
    /**
     * 显示错误信息
     */
    void showErrorTips(DownLoadTipsMsg msg);

    /**
     * 分发正在下载的信息传递
     * @param arg0 event
     * @param track data
     */
    void dispatchDownloadEvent(int arg0, Track track);

    /**
     * 分发下载数据发生改变的信宿
     * @param ready
     */
    void dispatchDataChangeEvent(boolean ready);

    /***
     * 获取Context对象的方法
     * @return
     */
    Context getContext();

    /**
     * Exposes the SQLite database behind the download records.
     */
    SQLiteDatabase getDatabase();

    /**
     * Returns a Track here. IDownloadTaskManager's method of the same name returns a
     * BaseDownloadTask.
     */
    Track queryTaskFromCacheById(long trackId);

    /**
     * One-argument overload of addTask(Track, boolean show).
     */
    boolean addTask(Track c);

	/**
	 * 添加一个下载任务
	 *
	 * @param track
	 * @return 是否添加成功
	 */
	boolean addTask(Track track , boolean show);

    /**
     * Image-check hooks for removing a single track, a whole album or everything, and an old task
     * list replaced by a new one.
     */
    void checkUnUseImgAtRemoveOneTrack(Track track , List<BaseDownloadTask> tasks);

    /**
     * Switches the download data to the given user id.
     */
    void changeDownloadDataByUserId(long newId);

    void checkUnUseImgAtRemoveAlbumOrRemoveAll(List<BaseDownloadTask> tasks);

    void checkUnUseImgAtRemoveList(List<BaseDownloadTask> oldTasks, List<BaseDownloadTask> newTasks);

    /***
     * 注册一个下载事件订阅信宿者
     * @param mCallback
     */
    void registerDownloadCallback(IDownloadCallback mCallback);

    /***
     * 取消一个事件订阅
     * @param cb
     */
    void unRegisterDownloadCallback(IDownloadCallback cb);
}

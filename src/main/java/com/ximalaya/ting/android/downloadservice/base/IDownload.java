/*
 * Declares the download module's outward contract, keyed throughout by Track: adding, pausing,
 * prioritising, resuming, restarting and deleting tasks, querying status as IDownloadStatus codes,
 * and listing downloading, finished and unfinished BaseDownloadTask objects, downloaded albums and
 * sorted downloaded tracks. Progress, start, completion, track updates, cancel, error and delete
 * events reach listeners through the nested IDownloadCallback. BaseApplication reaches the
 * implementation through ServiceRouter as IDownloadService and calls destroy() on it from
 * onLowMemory.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.downloadservice.DownloadedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;

import java.util.List;

/**
 * 类简介 下载模块提供的对外接口
 *
 */
public interface IDownload {

	/**
	 * 获取指定Track保存在本地的真实路径，若没有下载到本地，则返回null
	 * 
	 * @param track
	 * @return
	 */
	String getDownloadSavePath(Track track);

	/**
	 * 添加一个下载任务
	 */
	void startTask(Track track);

	/**
	 * 暂停一个正在下载的任务
	 */
	void pauseTask(Track track);
	/**
	 * 将任务置于优先级队列最前面
	 */
	public void priorityTask(Track track);

    /**
     * 恢复一个已经暂停的任务
     */
    void resumeTask(Track track);

    /**
     * 重新下载一个已经结束的任务
     */
    void restartTask(Track track);

    /**
     * 获取下载完成后的文件大小
     */
    long getDownloadedFileSize();

	/**
	 * 获取指定track的下载状态
	 *
	 * @param track
	 * @return 下载状态
	 *
	 * @see com.ximalaya.ting.android.downloadservice.base.IDownloadStatus
	 */
	int getDownloadStatus(Track track);

	/**
	 * 判断一个Track是否已经下载
	 *
	 * @param track
	 * @return 是否已经下载
	 */
	boolean isDownloaded(Track track);

    /**
     * 判断一个Track是否已经下载，并且文件真实存在
     * @param track
     * @return
     */
    boolean isDownloadedAndFileExist(Track track);

    /**
     * 判断该track是否已经添加了下载任务
     * @param track
     * @return
     */
    boolean isAddToDownload(Track track);

    /**
	 * 返回所有正在下载的任务
	 *
	 * @see IDownloadStatus
	 */
	List<BaseDownloadTask> getAllDownloadingTask();

	/**
	 * 返回下载完成的任务
	 *
	 */
	List<BaseDownloadTask> getFinishedTasks();

	/**
	 * 返回未完成的任务
	 *
	 */
	List<BaseDownloadTask> getUnfinishedTasks();

	/**
	 * 布尔返回是否有未完成的任务
	 *
	 * @return
	 */
	boolean hasUnFinishDownload();

	/**
	 * Bulk pause. The two flags select whether running tasks are included and whether tasks are
	 * marked as waiting for the network.
	 */
	void pauseAllTask(boolean pauseRunningTask,boolean waitingForNetwork);

	/**
	 * Same bulk pause, limited to the tasks of the given uid. BaseDownloadTask also carries a uid.
	 */
	void pauseAllTaskWithUid(boolean pauseRunningTask,boolean waitingForNetwork,long uid);

	void resumeAllTask(boolean notify);

	/**
	 * No-argument overload of resumeAllTask(boolean notify).
	 */
	void resumeAllTask();

    /**
	 * 获取下载的专辑信息
	 *
	 */
	List<DownloadedAlbum> getDownLoadedAlbumList();

	/**
	 * 查询专辑的某些集数是否在下载的列表中
	 *
	 * @param albumId
	 * @return
	 */
	List<Track> getDownloadedTrackListInAlbum(long albumId);

	/**
	 * 删除所有的下载任务, 下载队列和下载完成队列
	 *
	 */
	void deleteAllTask();

	/**
	 * 删除所有的下载中任务
	 *
	 */
	void deleteAllDownloadingTask(IDbDataCallBack<Integer> callBack);

	/**
	 * 删除所有的下载完成任务
	 */
	void deleteAllDownloadedTask();

    /**
     * 删除该专辑在数据库中的，不在队列中的任务
     * @param trackId
     * @param needNotifyChange
     */
    void removeAllTrackListInAlbum(long trackId, boolean needNotifyChange);

    /**
     * Overload without needNotifyChange. The parameter is named trackId, although the documented
     * target is an album.
     */
    void removeAllTrackListInAlbum(long trackId);

    /**
     * 删除正在下载中的任务
     *
     * @param track
     */
    void deleteDownloadingTask(Track track);

	/**
	 * 删除单个任务,正在下载和下载完成队列都有机会删除
	 *
	 * @param track
	 */
	void deleteTask(Track track);

    /**
     * Single-track and list overloads of deleteDownloadedTasks.
     */
    void deleteDownloadedTasks(Track track);

    void deleteDownloadedTasks(List<Track> tracks);

    /**
     * Updates the favourite flag for an album. notifyChange selects whether listeners are told.
     */
    void updateFavorState(long albumId,boolean isFavor,boolean notifyChange);
	// 获取有声书的排好序的下载列表

	List<Track> getSortedDownloadedTrack();

	// 获取免费专辑下有声书的排好序的下载列表

	List<Track> getSortedDownloadedFreeTrack();

	/**
	 * 下载过程中的回调
	 *
	 */
	interface IDownloadCallback {

		/**
		 * These are interface fields, so they are implicitly final constants. Each one pairs with
		 * one callback method below, and 2 is not among the values.
		 * IDownloadService.dispatchDownloadEvent takes one of these as its int event.
		 */
		public static int EVENT_PROGRESS = 1;
		public static int EVENT_START_NEW_TASK = 3;
		public static int EVENT_COMPLETE = 4;
		public static int EVENT_UPDATE_TRACK = 5;
		public static int EVENT_CANCEL = 6;
		public static int EVENT_ERROR = 7;
		public static int EVENT_DELETE = 8;

		void onDownloadProgress(Track track);

		void onStartNewTask(Track track);

		void onComplete(Track track);

		void onUpdateTrack(Track track);

		void onCancel(Track track);

		void onError(Track track);

		void onDelete();
	}

    /**
     * Resets the stored save path for one track. getDownloadSavePath reads that path back.
     */
    void resetDownloadSavePath(Track track);
    /***
     * 销毁下载模块
     */
    void destroy();
}

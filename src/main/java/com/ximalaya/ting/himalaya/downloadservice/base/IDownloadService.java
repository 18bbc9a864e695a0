/*
 * The download service as screens and workers see it: adding, pausing, resuming and deleting
 * tasks, queries by status and album, event dispatch to registered callbacks, and cover clean-up
 * after removals. DownloadTaskManager calls back into it for dispatchDownloadEvent, showErrorTips
 * and the cover checks, so the manager and an implementation depend on each other.
 */
package com.ximalaya.ting.himalaya.downloadservice.base;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.downloadservice.DownloadAlbum;

import java.util.List;

/**
 * The app's download service: a queue of track downloads kept in the database, with listeners
 * told of every change. Statuses are those of Track.getDownloadStatus(): -1 not added, 0 waiting,
 * 1 downloading, 2 paused, 3 failed, 4 finished.
 */
public interface IDownloadService extends DownloadServiceKey {

    Context getContext();

    void registerDownloadCallback(DownloadEvents.Callback callBack);

    void unRegisterDownloadCallback(DownloadEvents.Callback callBack);

    boolean addTask(Track track, IDataCallBack callback);

    void addTasks(List<Track> tracks, IDataCallBack callback);

    IDownloadTask createTask(Track track);

    void resumeTask(Track track);

    void resumeAllTask();

    /**
     * Pauses every waiting or running task. autoResume marks them for resuming by itself when the
     * cause is gone (network back, space freed); fromUser is false when a download thread itself
     * asks, having already paused its own task.
     */
    void pauseAllTask(boolean autoResume, boolean fromUser);

    void deleteTask(Track track);

    void deleteDownloadedTask(Track track);

    void deleteTasks(List<Track> tracks);

    void deleteAllTask();

    void deleteAllDownloadedTask();

    boolean isAddToDownload(Track track);

    boolean isDownloaded(Track track);

    List<IDownloadTask> getAllDownloadingTask();

    List<IDownloadTask> getUnfinishedTasks();

    List<IDownloadTask> getFinishedTasks();

    List<IDownloadTask> getAllTasks();

    List<DownloadAlbum> getDownloadAlbumList();

    List<Track> getDownloadedTrackListInAlbum(long albumId);

    List<Track> getDownloadTrackListInAlbum(long albumId);

    List<Track> getCanAutoDownloadTracksInAlbum(long albumId, List<Track> currentTrackList);

    void removeUnusedAutoDownloadTrack(long albumId);

    void removeAllTrackListInAlbum(long albumId, boolean deleteFile, boolean updateFavorState);

    boolean hasUnFinishDownload();

    boolean hasPausedTasks();

    String getDownloadSavePath(Track track);

    int getDownloadStatus(Track track);

    void updateFavorState(long albumId, boolean isFavorite);

    long getDownloadedFileSize();

    /**
     * status is one of the DownloadEvents codes; track is null for bulk deletes.
     */
    void dispatchDownloadEvent(int status, Track track);

    void showErrorTips(int errorType);

    /**
     * Three cover clean-ups for three kinds of removal: a list of removed tasks, one removed
     * track, and whole albums or everything. DownloadTaskManager passes the tasks that remain
     * after removal as the second list.
     */
    void checkUnUseImgAtRemoveList(List<IDownloadTask> removeList, List<IDownloadTask> oldDownloadList);

    void checkUnUseImgAtRemoveOneTrack(Track removeTrack, List<IDownloadTask> oldDownloadList);

    void checkUnUseImgAtRemoveAlbumOrRemoveAll(List<IDownloadTask> removeList);
}

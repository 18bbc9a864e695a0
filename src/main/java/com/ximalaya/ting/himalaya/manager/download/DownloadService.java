/*
 * Wraps a DownloadTaskManager behind the IDownloadService interface and passes most queue, delete
 * and query calls straight through to it. Construction runs init, which builds a main-looper
 * Handler, the manager and an ExecutorDelivery on that handler, records the user id, and loads
 * saved tracks from the database into the manager through an asynchronous callback. Adding tracks
 * builds DownloadTask objects, hands them to the manager and logs one "Download Flow" analytics
 * event per track. Events passed to dispatchDownloadEvent go to every registered callback through
 * ExecutorDelivery, and a delete also removes cover images from the download image cache when no
 * listed task still uses them.
 */
package com.ximalaya.ting.himalaya.manager.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.downloadservice.DownloadAlbum;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTask;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTaskManager;
import com.ximalaya.ting.himalaya.downloadservice.ExecutorDelivery;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadService;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadTask;
import com.ximalaya.ting.himalaya.downloadservice.database.DBConnector;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadTrackDao;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.android.framework.manager.ImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService implements IDownloadService {
    /**
     * Built in init with this service passed in, and it holds the task state that nearly every
     * public method here reads or changes.
     */
    private DownloadTaskManager downloadTaskManager;
    private ExecutorDelivery executorDelivery;
    /**
     * A copy-on-write list lets dispatchDownloadEvent iterate while callbacks are registered or
     * removed on other threads, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DownloadEvents.Callback> downloadCallBacks = new CopyOnWriteArrayList<>();
    private Handler handler;
    private Context context;
    private long currentUid = 0l;

    public DownloadService(Context context) {
        init(context);
    }

    /**
     * The order matters: the handler must exist before ExecutorDelivery is built on it, and the
     * manager must exist before initTasksFromDB, whose callback restores tasks into it. Calling
     * init again replaces the handler, the manager and the delivery object.
     */
    public void init(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        downloadTaskManager = new DownloadTaskManager(this);
        executorDelivery = new ExecutorDelivery(handler);
        currentUid = UserManager.getInstance().getUid();
        initTasksFromDB();
    }

    /**
     * Returns the shared connection from DBConnector; this class opens no database of its own.
     */
    public SQLiteDatabase getDatabase() {
        return DBConnector.getDatabase();
    }

    @Override
    public Context getContext() {
        return context;
    }


    /**
     * Looks only at tasks the manager holds in memory, not at the database, so a track that is
     * stored but not yet restored gives null.
     */
    public Track queryTaskFromCacheById(long trackId) {
        IDownloadTask task = downloadTaskManager.getTaskById(trackId);
        if (task != null) {
            return task.getTrack();
        }
        return null;
    }

    @Override
    public void registerDownloadCallback(DownloadEvents.Callback callBack) {
        // Null and duplicate registrations are ignored, so a callback receives each event once per
        // dispatch.
        if (callBack != null && !downloadCallBacks.contains(callBack)) {
            downloadCallBacks.add(callBack);
        }
    }

    @Override
    public void unRegisterDownloadCallback(DownloadEvents.Callback downloadCallBack) {
        if (downloadCallBack != null) {
            downloadCallBacks.remove(downloadCallBack);
        }
    }


    public void unRegisterAllCallback() {
        downloadCallBacks.clear();
    }


    @Override
    public boolean addTask(Track track, IDataCallBack callback) {
        if (track == null) {
            return false;
        }
        IDownloadTask task = createTask(track);
        downloadTaskManager.addTask(task);
        ViewDataModel viewDataModel = new ViewDataModel();
        viewDataModel.episodeId = String.valueOf(track.getDataId());
        if (track.getAlbum() != null) {
            viewDataModel.properties.put("channel_id", String.valueOf(track.getAlbum().getAlbumId()));
        }
        viewDataModel.properties.put("state_type", "waiting");
        viewDataModel.properties.put("triggered_by", track.isAutoDownload() ? "auto" : "manual");
        new DataTrack.Builder().event("Download Flow").viewDataModel(viewDataModel).build();
        if (callback != null) {
            callback.onSuccess(null);
        }
        return true;
    }


    @Override
    public synchronized void addTasks(List<Track> tracks, IDataCallBack callback) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        List<IDownloadTask> tasks = new ArrayList<>(tracks.size());
        for (Track track : tracks) {
            if (track != null && track.getAnnouncer() != null && track.getAlbum() != null) {
                IDownloadTask task = createTask(track);
                tasks.add(task);
                ViewDataModel viewDataModel = new ViewDataModel();
                viewDataModel.episodeId = String.valueOf(track.getDataId());
                if (track.getAlbum() != null) {
                    viewDataModel.properties.put("channel_id", String.valueOf(track.getAlbum().getAlbumId()));
                }
                viewDataModel.properties.put("state_type", "waiting");
                viewDataModel.properties.put("triggered_by", track.isAutoDownload() ? "auto" : "manual");
                new DataTrack.Builder().event("Download Flow").viewDataModel(viewDataModel).build();
            }
        }
        downloadTaskManager.addTasks(tasks);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }


    @Override
    public IDownloadTask createTask(Track track) {
        return new DownloadTask(this.downloadTaskManager, context, track, new DownloadFreeTrackProviderFactory());
    }

    @Override
    public void resumeTask(Track track) {
        downloadTaskManager.resumeTask(track);
    }

    @Override
    public void resumeAllTask() {
        downloadTaskManager.resumeAllTask();
    }

    @Override
    public void pauseAllTask(boolean autoResume, boolean fromUser) {
        downloadTaskManager.pauseAllTask(autoResume, fromUser);
    }

    @Override
    public void deleteTask(Track track) {
        downloadTaskManager.deleteTask(track);
    }

    @Override
    public void deleteDownloadedTask(Track track) {
        downloadTaskManager.deleteDownloadedTask(track);
    }

    @Override
    public void deleteTasks(List<Track> tracks) {
        downloadTaskManager.deleteTasks(tracks);
    }

    @Override
    public void deleteAllTask() {
        downloadTaskManager.deleteAllTask();
    }

    @Override
    public void deleteAllDownloadedTask() {
        downloadTaskManager.deleteAllDownloadedTask();
    }

    @Override
    public boolean isAddToDownload(Track track) {
        return downloadTaskManager.isAddToDownload(track);
    }

    @Override
    public boolean isDownloaded(Track track) {
        return downloadTaskManager.isDownloaded(track);
    }

    /**
     * Unlike isDownloaded, this asks the manager whether the file exists, so a finished track
     * whose file is gone can give a different answer.
     */
    public boolean isDownloadedAndFileExist(Track track) {
        return downloadTaskManager.isFileExist(track);
    }

    @Override
    public List<IDownloadTask> getAllDownloadingTask() {
        return downloadTaskManager.getAllDownloadingTask();
    }

    @Override
    public List<IDownloadTask> getUnfinishedTasks() {
        return downloadTaskManager.getUnfinishedTasks();
    }

    @Override
    public List<IDownloadTask> getFinishedTasks() {
        return downloadTaskManager.getFinishedTasks();
    }

    @Override
    public List<IDownloadTask> getAllTasks() {
        return downloadTaskManager.getAllTasks();
    }

    @Override
    public List<DownloadAlbum> getDownloadAlbumList() {
        return downloadTaskManager.getDownloadAlbumList();
    }

    public List<Track> getSortedDownloadedTrack() {
        return downloadTaskManager.getSortedDownloadedTracks();
    }

    @Override
    public List<Track> getDownloadedTrackListInAlbum(long albumId) {
        return downloadTaskManager.getDownloadedTrackListInAlbum(albumId);
    }


    @Override
    public List<Track> getDownloadTrackListInAlbum(long albumId) {
        return downloadTaskManager.getDownloadTrackListInAlbum(albumId);
    }

    @Override
    public List<Track> getCanAutoDownloadTracksInAlbum(long albumId, List<Track> currentTrackList) {
        return downloadTaskManager.getCanAutoDownloadTracksInAlbum(albumId, currentTrackList);
    }

    @Override
    public void removeUnusedAutoDownloadTrack(long albumId) {
        downloadTaskManager.removeUnusedAutoDownloadTrack(albumId);
    }

    public List<Track> getSortedDownloadedFreeTrack() {
        return downloadTaskManager.getSortedDownloadedFreeTracks();
    }


    @Override
    public void removeAllTrackListInAlbum(long albumId, boolean deleteFile, boolean updateFavorState) {
        downloadTaskManager.removeAllTrackListInAlbum(albumId, deleteFile, updateFavorState);
    }

    @Override
    public boolean hasUnFinishDownload() {
        return downloadTaskManager.hasUnFinishDownload();
    }

    @Override
    public boolean hasPausedTasks() {
        return downloadTaskManager.hasPausedTasks();
    }

    @Override
    public String getDownloadSavePath(Track track) {
        return downloadTaskManager.getDownloadSavePath(track);
    }

    @Override
    public int getDownloadStatus(Track track) {
        return downloadTaskManager.getDownloadStatus(track);
    }

    @Override
    public void updateFavorState(long albumId, boolean isFavorite) {
        downloadTaskManager.updateFavorState(albumId, isFavorite);
    }


    public void resetDownloadSavePath(Track track) {
        downloadTaskManager.resetSavePath(track);
    }


    @Override
    public long getDownloadedFileSize() {
       return downloadTaskManager.getDownloadedFileSize();
    }


    /**
     * The manager is destroyed first and the callbacks cleared after it. A later init builds a new
     * manager, but listeners have to register again.
     */
    public void destroy() {
        downloadTaskManager.destroy();
        downloadCallBacks.clear();
    }

    @Override
    public void dispatchDownloadEvent(int status, Track track) {
        // Each registered callback gets its own delivery, in the order the callbacks were
        // registered.
        for (DownloadEvents.Callback callBack : downloadCallBacks) {
            executorDelivery.deliver(callBack, track, status);
        }
        // A delete is the one event that also prunes cover images, checked against the manager's
        // current task list. Listeners are queued before the prune runs; delivery goes through
        // executorDelivery on the main-looper handler, not on the caller's thread.
        if (status == DownloadEvents.EVENT_DELETE) {
            checkUnUseImgAtRemoveOneTrack(track, downloadTaskManager.getAllTasks());
        }
    }

    @Override
    public void showErrorTips(int errorType) {
        // Codes other than the three handled here leave hintResId at 0, so nothing is shown for
        // them.
        int hintResId = 0;
        switch (errorType) {
            case 1001:
                hintResId = R.string.toast_save_error;
                break;

            case 1002:
                hintResId = R.string.toast_no_network;
                break;
            case 1003:
                hintResId = R.string.delete_failed;
                break;
        }
        if (hintResId != 0) {
            SnackbarUtils.showToast(null, hintResId);
        }
    }

    @Override
    public void checkUnUseImgAtRemoveList(List<IDownloadTask> removelist, List<IDownloadTask> oldDownloadList) {
        if (removelist != null && !removelist.isEmpty()) {
            for (int i = 0; i < removelist.size(); i++) {
                IDownloadTask task = removelist.get(i);
                if (task != null) {
                    checkUnUseImgAtRemoveOneTrack(task.getTrack(), oldDownloadList);
                }
            }
        }
    }

    private void initTasksFromDB() {
        // The query finishes asynchronously, so right after construction the manager may not hold
        // the stored tasks yet. A null or empty result restores nothing.
        DownloadTrackDao.queryAllTracks(new IDbDataCallBack<List<Track>>() {
            @Override
            public void onResult(List<Track> tracks) {
                if (tracks != null && tracks.size() != 0) {
                    List<IDownloadTask> localTasks = new ArrayList<>(tracks.size());
                    for (Track track : tracks) {
                        IDownloadTask task = createTask(track);
                        if (track.getDownloadStatus() != IDownloadStatus.DOWNLOAD_FINISH) {
                            task.setAutoResume(false);//下载未完成的需要手动操作恢复下载
                            // A track saved while downloading or waiting is restored as paused, so
                            // it does not show as active after restart when nothing is running.
                            // Tracks that are already paused or failed keep their stored status.
                            if (track.getDownloadStatus() == IDownloadStatus.DOWNLOADING || track.getDownloadStatus() == IDownloadStatus.DOWNLOAD_WAITING) {
                                task.getTrack().setDownloadStatus(IDownloadStatus.DOWNLOAD_PAUSE);
                            }
                        }
                        localTasks.add(task);
                    }

                    // Newest download first (larger getDownloadCreated sorts earlier); on equal
                    // create times the smaller getOrderPositon goes first. Null tasks or tracks
                    // compare as equal. Equal positions also compare as equal, so such a pair
                    // keeps its input order.
                    Collections.sort(localTasks, new Comparator<IDownloadTask>() {
                        @Override
                        public int compare(IDownloadTask a1, IDownloadTask a2) {
                            if (a1 == null || a2 == null || a1.getTrack() == null || a2.getTrack() == null) {
                                return 0;
                            }
                            //任务的排序规则： createtime越大越靠前， createtime相同的情况下positionInQueue小的靠前
                            long createTime1 = a1.getTrack().getDownloadCreated();
                            long createTime2 = a2.getTrack().getDownloadCreated();
                            if (createTime1 != createTime2) {
                                // 比较createtime
                                if (a1.getTrack().getDownloadCreated() < a2.getTrack().getDownloadCreated()) {
                                    return 1;
                                }
                                return -1;
                            } else {
                                // 比较positionInQueue
                                if (a1.getTrack().getOrderPositon() > a2.getTrack().getOrderPositon()) {
                                    return 1;
                                }
                                if (a1.getTrack().getOrderPositon() < a2.getTrack().getOrderPositon()) {
                                    return -1;
                                }
                                return 0;
                            }
                        }
                    });
                    // The manager receives the list already sorted, newest first.
                    downloadTaskManager.restoreTasks(localTasks);
                    Utils.identify();
                }
            }
        });
    }

    @Override
    public void checkUnUseImgAtRemoveOneTrack(Track removeTrack, List<IDownloadTask> oldDownloadList) {
        if (removeTrack != null) {
            boolean isTrackHangImageSUnUsed = true;
            boolean isTrackHangImageLUnUsed = true;
            boolean isAlbumHangImageUnUsed = true;
            IDownloadTask oldTask = null;
            // Null tasks and tasks with null tracks are skipped, so they never protect a cover.
            for (int j = 0; j < oldDownloadList.size(); j++) {
                oldTask = oldDownloadList.get(j);
                if (oldTask == null) {
                    continue;
                }
                Track oldTrack = oldTask.getTrack();
                if (oldTrack == null) {
                    continue;
                }
                // An empty URL on the removed track never matches, so its flag stays true. The
                // flag test comes first, so once a match is found, no further comparisons run for
                // that URL.
                if (isTrackHangImageSUnUsed && !TextUtils.isEmpty(removeTrack.getCoverUrlSmall()) && removeTrack.getCoverUrlSmall().equals(oldTrack.getCoverUrlSmall())) {
                    isTrackHangImageSUnUsed = false;
                }
                if (isTrackHangImageLUnUsed && !TextUtils.isEmpty(removeTrack.getCoverUrlLarge()) && removeTrack.getCoverUrlLarge().equals(oldTrack.getCoverUrlLarge())) {
                    isTrackHangImageLUnUsed = false;
                }
                // For album covers only the small album cover is compared, and both tracks need an
                // album before equals is called.
                if (isAlbumHangImageUnUsed && removeTrack.getAlbum() != null && !TextUtils.isEmpty(removeTrack.getAlbum().getCoverUrlSmall()) && oldTrack.getAlbum() != null && removeTrack.getAlbum().getCoverUrlSmall().equals(oldTrack.getAlbum().getCoverUrlSmall())) {
                    isAlbumHangImageUnUsed = false;
                }
            }

            // Deletion happens after the whole loop, so a match anywhere in the list prevents it.
            if (isTrackHangImageSUnUsed) {
                ImageManager.from(context).deleteBitmapFromDownloadCache(removeTrack.getCoverUrlSmall());
            }
            if (isTrackHangImageLUnUsed) {
                ImageManager.from(context).deleteBitmapFromDownloadCache(removeTrack.getCoverUrlLarge());
            }
            // Checking getAlbum again keeps a track without an album from dereferencing null here,
            // since the flag stays true in that case.
            if (isAlbumHangImageUnUsed && removeTrack.getAlbum() != null) {
                ImageManager.from(context).deleteBitmapFromDownloadCache(removeTrack.getAlbum().getCoverUrlSmall());
            }
        }
    }

    @Override
    public void checkUnUseImgAtRemoveAlbumOrRemoveAll(List<IDownloadTask> removeList) {
        if (removeList != null && !removeList.isEmpty()) {
            for (int i = 0; i < removeList.size(); i++) {
                IDownloadTask task = removeList.get(i);
                // Null tasks and null tracks are skipped, so one bad entry does not stop the rest
                // of the list.
                if (task == null) {
                    continue;
                }
                Track removeTrack = task.getTrack();
                if (removeTrack != null) {
                    ImageManager.from(context).deleteBitmapFromDownloadCache(removeTrack.getCoverUrlSmall());
                    ImageManager.from(context).deleteBitmapFromDownloadCache(removeTrack.getCoverUrlLarge());
                    if (removeTrack.getAlbum() != null) {
                        ImageManager.from(context).deleteBitmapFromDownloadCache(removeTrack.getAlbum().getCoverUrlSmall());
                    }
                }
            }
        }
    }

}

/*
 * Fronts the download service for screens through static helpers. Each service-backed method looks
 * the service up again through ServiceManager and, when none is registered or the input is null,
 * returns a neutral answer: nothing done, false, 0, an empty list or the DOWNLOAD_TODO status.
 * Manual adds go through NetworkUtils.confirmNetwork, and the service is only called from its OK
 * callback; auto-download adds skip that step. Listeners in the SDK's IDownloadCallback form are
 * adapted to DownloadEvents.Callback, and a shared map pairs each one with its wrapper so that add
 * and remove match up.
 */
package com.ximalaya.ting.himalaya.utils;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.toast.ToastUtils;
import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadServiceKey;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadService;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadTask;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.services.ServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What screens call to use the download service registered with ServiceManager under
 * DownloadServiceKey. Without a registered service, reads answer "nothing downloaded" and
 * writes do nothing. Statuses: -1 not added, 0 waiting, 1 downloading, 2 paused, 3 failed,
 * 4 finished.
 */
public class DownloadTools {
    /** Listeners of the SDK form, each wrapped once so it can be removed again. */
    private static final Map<IDownload.IDownloadCallback, DownloadEvents.Callback> sWrappedCallbacks =
            new ConcurrentHashMap<>();

    private DownloadTools() {
    }

    /**
     * Looked up on every call, so a service registered or replaced later is picked up; the result
     * may be null, which every caller checks.
     */
    private static IDownloadService service() {
        return ServiceManager.getService(DownloadServiceKey.class);
    }

    // ------------------------------------------------------------------ adding

    /**
     * Adds one episode, asking first whether to use the mobile network when that is not allowed
     * yet. onAdded runs once the task is queued. showToast tells the user when it can't be
     * added for want of a network.
     */
    public static void addTask(final Track track, final boolean showToast, final Runnable onAdded) {
        // Fetched before the dialog, so the OK callback uses the service found when addTask was
        // called.
        final IDownloadService service = service();
        if (service == null || track == null) {
            return;
        }
        // The confirmation is only asked for when some network is up; with none, the method
        // returns before any dialog.
        if (!NetworkUtils.isNetworkAvailable(AppConfig.context)) {
            if (showToast) {
                ToastUtils.showToast(AppConfig.context, R.string.toast_no_network);
            }
            return;
        }
        // The track is queued only from onOkCallBack; cancelling leaves it not added and calls
        // nothing back.
        NetworkUtils.confirmNetwork(new NetworkUtils.ConfirmNetWorkClickCallBack() {
            @Override
            public void onOkCallBack() {
                service.addTask(track, new IDataCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        // onAdded runs only when the service reports success; an error is dropped
                        // without a toast.
                        if (onAdded != null) {
                            onAdded.run();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }

            @Override
            public void onCancelCallBack() {
            }
        }, true);
    }

    /** Adds several episodes, asking first about the mobile network as addTask does. */
    public static void addTaskList(final List<Track> tracks, final IDataCallBack callback) {
        final IDownloadService service = service();
        // Unlike addTask, there is no network-availability check, and the callback is never called
        // when there is no service or the list is null or empty.
        if (service == null || tracks == null || tracks.isEmpty()) {
            return;
        }
        NetworkUtils.confirmNetwork(new NetworkUtils.ConfirmNetWorkClickCallBack() {
            @Override
            public void onOkCallBack() {
                // Copied so that later changes to the caller's list do not reach the queued tasks.
                service.addTasks(new ArrayList<>(tracks), callback);
            }

            @Override
            public void onCancelCallBack() {
            }
        }, true);
    }

    /** Adds episodes without asking (auto-download, which runs on Wi-Fi). */
    public static void addTasksWithoutCheckWifi(List<Track> tracks) {
        IDownloadService service = service();
        if (service != null && tracks != null && !tracks.isEmpty()) {
            service.addTasks(new ArrayList<>(tracks), null);
        }
    }

    /** Asks the server for the episode's download address and size. */
    public static void getDownloadTrackInfoAsync(Track track, HttpCallback<DownloadTrackModel> callback) {
        // track must not be null; its data id builds the request path, and the answer goes
        // straight to the caller's callback.
        HttpManager.getInstance().getService()
                .getDownloadUrl(ApiConstants.getApiTrackDownloadUrl(track.getDataId()))
                .enqueue(callback);
    }

    // ------------------------------------------------------------------ pause, resume, remove

    public static void pause(Track track) {
        IDownloadService service = service();
        if (service == null || track == null) {
            return;
        }
        // Matches by data id rather than by reference, so a different Track object for the same
        // episode works; only the first match is paused, and no match does nothing.
        for (IDownloadTask task : service.getAllTasks()) {
            if (task.getTrack().getDataId() == track.getDataId()) {
                task.pause();
                return;
            }
        }
    }

    public static void resume(Track track) {
        IDownloadService service = service();
        if (service != null) {
            service.resumeTask(track);
        }
    }

    /** Pauses every waiting or running download; fromUser ones wait for the user to resume. */
    public static void pauseAll(boolean fromUser) {
        // pauseAll(true) passes autoResume false and fromUser true; pauseAll(false) passes
        // autoResume true and fromUser false.
        pauseAll(!fromUser, fromUser);
    }

    public static void pauseAll(boolean autoResume, boolean fromUser) {
        IDownloadService service = service();
        if (service != null) {
            service.pauseAllTask(autoResume, fromUser);
        }
    }

    public static void resumeAll() {
        IDownloadService service = service();
        if (service != null) {
            service.resumeAllTask();
        }
    }

    public static void removeTask(Track track) {
        IDownloadService service = service();
        if (service != null) {
            service.deleteTask(track);
        }
    }

    public static void removeTasks(List<Track> tracks) {
        IDownloadService service = service();
        if (service != null) {
            service.deleteTasks(tracks);
        }
    }

    public static void removeDownloadedTask(Track track) {
        IDownloadService service = service();
        if (service != null) {
            service.deleteDownloadedTask(track);
        }
    }

    public static void removeAllDownloadedTasks() {
        IDownloadService service = service();
        if (service != null) {
            service.deleteAllDownloadedTask();
        }
    }

    /** Cancels every download that has not finished. */
    public static void removeAllDownloadingTasks() {
        IDownloadService service = service();
        if (service != null) {
            // The unfinished tasks are turned into their tracks and deleted in one deleteTasks
            // call.
            service.deleteTasks(toTracks(service.getUnfinishedTasks()));
        }
    }

    public static void removeDownloadedTracksInAlbum(long albumId) {
        // Defaults updateFavorState to true.
        removeDownloadedTracksInAlbum(albumId, true);
    }

    /** Removes all the album's downloads with their files; see IDownloadService for the flag. */
    public static void removeDownloadedTracksInAlbum(long albumId, boolean updateFavorState) {
        IDownloadService service = service();
        if (service != null) {
            service.removeAllTrackListInAlbum(albumId, true, updateFavorState);
        }
    }

    // ------------------------------------------------------------------ reading

    public static int getDownloadStatus(Track track) {
        IDownloadService service = service();
        // A null track counts as not added, just as when there is no service.
        return service == null || track == null ? IDownloadStatus.DOWNLOAD_TODO : service.getDownloadStatus(track);
    }

    /** Queued or downloaded already. */
    public static boolean isAddToDownload(Track track) {
        IDownloadService service = service();
        return service != null && track != null && service.isAddToDownload(track);
    }

    public static boolean isTrackDownloaded(Track track) {
        IDownloadService service = service();
        return service != null && track != null && service.isDownloaded(track);
    }

    /** Some download is waiting or running. */
    public static boolean hasUnFinishDownloadTask() {
        IDownloadService service = service();
        return service != null && service.hasUnFinishDownload();
    }

    /** Some download was paused to be resumed when the network allows. */
    public static boolean hasPausedTasks() {
        IDownloadService service = service();
        return service != null && service.hasPausedTasks();
    }

    /** Some of the tracks is waiting or downloading. */
    public static boolean isDownloadingTrackExists(List<Track> tracks) {
        if (tracks == null) {
            return false;
        }
        for (Track track : tracks) {
            // Each call looks the service up again; a null element gets DOWNLOAD_TODO and so never
            // counts as downloading.
            int status = getDownloadStatus(track);
            if (status == IDownloadStatus.DOWNLOAD_WAITING || status == IDownloadStatus.DOWNLOADING) {
                return true;
            }
        }
        return false;
    }

    /** Episodes in the downloads, finished or not. */
    public static int getTaskCount() {
        IDownloadService service = service();
        // Counts every task, whatever its status.
        return service == null ? 0 : service.getAllTasks().size();
    }

    public static List<Track> getUnfinishedTasks() {
        IDownloadService service = service();
        // A fresh list is built on each call, so callers may change it.
        return service == null ? new ArrayList<Track>() : toTracks(service.getUnfinishedTasks());
    }

    public static List<Track> getDownloadedTracksInAlbum(long albumId) {
        IDownloadService service = service();
        return service == null ? new ArrayList<Track>() : service.getDownloadedTrackListInAlbum(albumId);
    }

    /** The album's episodes in the downloads, finished or not. */
    public static List<Track> getDownloadTracksInAlbum(long albumId) {
        IDownloadService service = service();
        return service == null ? new ArrayList<Track>() : service.getDownloadTrackListInAlbum(albumId);
    }

    public static List<Track> getCanAutoDownloadTracksInAlbum(long albumId, List<Track> tracks) {
        IDownloadService service = service();
        return service == null ? new ArrayList<Track>() : service.getCanAutoDownloadTracksInAlbum(albumId, tracks);
    }

    /** Bytes on disk of the finished downloads. */
    public static long getDownloadedFileSize() {
        IDownloadService service = service();
        return service == null ? 0 : service.getDownloadedFileSize();
    }

    /** Bytes of the finished auto-downloads. */
    public static long getAutoDownloadedFileSize() {
        IDownloadService service = service();
        if (service == null) {
            return 0;
        }
        long size = 0;
        // Only finished tasks whose track is flagged as auto-downloaded count. For example,
        // finished auto tasks of 10 MB and 20 MB plus a manual one of 5 MB give 30 MB.
        for (IDownloadTask task : service.getFinishedTasks()) {
            if (task.getTrack().isAutoDownload()) {
                size += task.getTrack().getDownloadedSize();
            }
        }
        return size;
    }

    /** Some episode has no order number in its album yet (0), so the numbers need fetching. */
    public static boolean shouldUpdateTrackOrderNum(List<Track> tracks) {
        if (tracks == null) {
            return false;
        }
        for (Track track : tracks) {
            // Zero or negative both mean the number is missing; a null element in the list would
            // throw.
            if (track.getOrderNum() <= 0) {
                return true;
            }
        }
        return false;
    }

    /** Sorts by order number in the album, first episode first. */
    public static void sortTrackListByOrderNum(List<Track> tracks) {
        if (tracks == null || tracks.size() < 2) {
            return;
        }
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track a, Track b) {
                // Integer.compare cannot overflow the way subtraction could. Missing numbers (0)
                // sort first, and because Collections.sort is stable, equal numbers keep their
                // earlier order.
                return Integer.compare(a.getOrderNum(), b.getOrderNum());
            }
        });
    }

    // ------------------------------------------------------------------ listeners

    public static void addDownloadListener(DownloadEvents.Callback callback) {
        IDownloadService service = service();
        if (service != null && callback != null) {
            service.registerDownloadCallback(callback);
        }
    }

    public static void removeDownloadListener(DownloadEvents.Callback callback) {
        IDownloadService service = service();
        if (service != null && callback != null) {
            service.unRegisterDownloadCallback(callback);
        }
    }

    /**
     * Listens with the SDK's callback form: a deleted episode comes as onCancel(track) followed
     * by onDelete(), a bulk delete as onDelete() alone.
     */
    public static void addDownloadListener(final IDownload.IDownloadCallback callback) {
        // Each listener is wrapped once: adding the same listener again, as judged by its equals,
        // is ignored.
        if (callback == null || sWrappedCallbacks.containsKey(callback)) {
            return;
        }
        DownloadEvents.Callback wrapper = new DownloadEvents.Callback() {
            @Override
            public void onDownloadProgress(Track track) {
                callback.onDownloadProgress(track);
            }

            @Override
            public void onStartNewTask(Track track) {
                callback.onStartNewTask(track);
            }

            @Override
            public void onComplete(Track track) {
                callback.onComplete(track);
            }

            @Override
            public void onUpdateTrack(Track track) {
                // Updates without a track are not passed on, since the SDK callback is not given
                // null.
                if (track != null) {
                    callback.onUpdateTrack(track);
                }
            }

            @Override
            public void onError(Track track) {
                callback.onError(track);
            }

            @Override
            public void onDelete(Track track) {
                // A single delete (track given) becomes onCancel(track) then onDelete(); a bulk
                // delete with a null track becomes onDelete() alone.
                if (track != null) {
                    callback.onCancel(track);
                }
                callback.onDelete();
            }
        };
        // Stored before registering, so removeDownloadListener can find the wrapper for this
        // listener.
        sWrappedCallbacks.put(callback, wrapper);
        addDownloadListener(wrapper);
    }

    public static void removeDownloadListener(IDownload.IDownloadCallback callback) {
        if (callback == null) {
            return;
        }
        // Taking the wrapper out of the map lets the same listener be added again later.
        DownloadEvents.Callback wrapper = sWrappedCallbacks.remove(callback);
        if (wrapper != null) {
            removeDownloadListener(wrapper);
        }
    }

    private static List<Track> toTracks(List<IDownloadTask> tasks) {
        // Keeps the tasks' order in the returned track list.
        List<Track> tracks = new ArrayList<>(tasks.size());
        for (IDownloadTask task : tasks) {
            tracks.add(task.getTrack());
        }
        return tracks;
    }
}

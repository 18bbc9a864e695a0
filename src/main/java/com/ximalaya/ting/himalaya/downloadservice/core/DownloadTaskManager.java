/*
 * Owns the task list and the single download thread, and is the one place that writes task changes
 * to the stored rows and raises events through the service. Public calls change task state through
 * DownloadTask's locked methods. Runs end on the download thread in DownloadTask.finishRun, which
 * calls back into submit, setCurrentTask and onDeletedTaskStopped. The copy-on-write list lets
 * both threads iterate while tasks are added or removed, and every query filters or copies it into
 * a new list.
 */
package com.ximalaya.ting.himalaya.downloadservice.core;

import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.downloadservice.DownloadAlbum;
import com.ximalaya.ting.himalaya.downloadservice.DownloadServiceUtils;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadService;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadTask;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadDatabase;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadTrackDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * The download queue: every task of the service (newest first, as the list screens show them),
 * one download thread that runs waiting tasks in the order they were queued, and the stored rows
 * kept in step with the tasks. Track download statuses: -1 not added, 0 waiting, 1 downloading,
 * 2 paused, 3 failed, 4 finished.
 */
public class DownloadTaskManager {
    /** How many finished auto-downloaded episodes of an album are kept when newer ones arrive. */
    static final int AUTO_DOWNLOAD_KEEP_COUNT = 3;

    /**
     * Listener form used by the library screens; the same events as DownloadEvents.Callback.
     */
    public interface DownloadListener extends DownloadEvents.Callback {
    }

    private final IDownloadService mService;
    /**
     * Newest first. Loops see a snapshot, so tasks can be added or removed on either thread while
     * pauseAllTask, destroy or a query walks the list.
     */
    private final List<IDownloadTask> mTasks = new CopyOnWriteArrayList<>();
    /**
     * A daemon thread, so it never keeps the VM from exiting on its own.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "track-download");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Volatile because the download thread clears it in finishRun and onDeletedTaskStopped while
     * other threads read it.
     */
    private volatile DownloadTask mCurrentTask;

    public DownloadTaskManager(IDownloadService service) {
        mService = service;
    }

    public IDownloadService getService() {
        return mService;
    }

    /** The task whose worker is transferring now, or null. */
    public DownloadTask getCurrentTask() {
        return mCurrentTask;
    }

    public void setCurrentTask(DownloadTask task) {
        mCurrentTask = task;
    }

    void submit(DownloadTask task) {
        try {
            mExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            // destroyed: the task stays waiting in the database and is restored paused next time
        }
    }

    /**
     * A linear scan that matches by track id, not by Track instance, so a new Track object for the
     * same episode finds the stored task and its status.
     */
    public IDownloadTask getTaskById(long trackId) {
        for (IDownloadTask task : mTasks) {
            if (task.getTrack() != null && task.getTrack().getDataId() == trackId) {
                return task;
            }
        }
        return null;
    }

    private IDownloadTask getTask(Track track) {
        return track == null ? null : getTaskById(track.getDataId());
    }

    /**
     * Takes the tasks read from the database as they are (finished, paused or failed); none is
     * started.
     */
    public void restoreTasks(List<IDownloadTask> tasks) {
        List<IDownloadTask> fresh = new ArrayList<>();
        for (IDownloadTask task : tasks) {
            // Skips nulls, trackless tasks and ids already listed, so restoring twice adds
            // nothing; restored tasks go after the ones already present.
            if (task != null && task.getTrack() != null && getTask(task.getTrack()) == null) {
                fresh.add(task);
            }
        }
        mTasks.addAll(fresh);
    }

    public void addTask(IDownloadTask task) {
        if (task == null) {
            return;
        }
        addTasks(Collections.singletonList(task));
    }

    /**
     * Stores and queues the tasks of tracks not yet in the downloads; a track already there that
     * is paused or failed is resumed instead. All tasks of one call share one creation time and
     * keep their order by position.
     */
    public void addTasks(List<IDownloadTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        // getSortedDownloadedTracks breaks ties of this time by ascending position.
        long now = System.currentTimeMillis();
        List<DownloadTask> added = new ArrayList<>();
        int position = 0;
        for (IDownloadTask task : tasks) {
            // Only DownloadTask instances can run, so other IDownloadTask kinds and tasks without
            // a track are skipped without notice.
            if (!(task instanceof DownloadTask) || task.getTrack() == null) {
                continue;
            }
            IDownloadTask existing = getTask(task.getTrack());
            // A track already in the downloads is never stored twice. Waiting, running and
            // finished ones are left as they are; only paused (2) and failed (3) ones are resumed.
            if (existing != null) {
                int status = existing.getTrack().getDownloadStatus();
                if (status == IDownloadStatus.DOWNLOAD_PAUSE || status == IDownloadStatus.DOWNLOAD_FAILED) {
                    resumeTask(existing.getTrack());
                }
                continue;
            }
            Track track = task.getTrack();
            // Size and path are reset so the new task starts an empty file, whatever the incoming
            // Track carried.
            track.setDownloadStatus(IDownloadStatus.DOWNLOAD_WAITING);
            track.setDownloadCreated(now);
            track.setOrderPositon(position++);
            track.setDownloadedSize(0);
            track.setDownloadedSaveFilePath(null);
            // If the row cannot be stored, an error tip is shown and the task is neither listed
            // nor started.
            if (!DownloadTrackDao.insertTrack(track)) {
                mService.showErrorTips(1001);
                continue;
            }
            added.add((DownloadTask) task);
        }
        // newest first, and within one call in queue order
        for (int i = added.size() - 1; i >= 0; i--) {
            mTasks.add(0, added.get(i));
        }
        // Each task is announced before it is started, and start submits in list order, so A runs
        // before B.
        for (DownloadTask task : added) {
            mService.dispatchDownloadEvent(DownloadEvents.EVENT_START_NEW_TASK, task.getTrack());
            task.start();
        }
    }

    /**
     * Queues a paused or failed task again (a failed one restarts from what its file holds).
     */
    public void resumeTask(Track track) {
        IDownloadTask task = getTask(track);
        if (!(task instanceof DownloadTask)) {
            return;
        }
        int status = task.getTrack().getDownloadStatus();
        // Finished tasks and ones already waiting or running are left alone, so a second resume
        // queues nothing more.
        if (status == IDownloadStatus.DOWNLOAD_FINISH || task.isActive()) {
            return;
        }
        // A resume always allows automatic resuming again, undoing the false that a user pause
        // left.
        task.setAutoResume(true);
        ((DownloadTask) task).start();
        // Stores the waiting status that start has just set.
        DownloadServiceUtils.updateTrack(task.getTrack());
        mService.dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, task.getTrack());
    }

    /** Queues every paused task again, oldest first. */
    public void resumeAllTask() {
        List<IDownloadTask> paused = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            // Failed tasks (3) are left for the user.
            if (task.getTrack().getDownloadStatus() == IDownloadStatus.DOWNLOAD_PAUSE) {
                paused.add(task);
            }
        }
        // mTasks is newest first, so reversing gives oldest first, and each resumeTask submits in
        // that order to the one thread.
        Collections.reverse(paused);
        for (IDownloadTask task : paused) {
            resumeTask(task.getTrack());
        }
    }

    /** Pauses one waiting or downloading task; the user resumes it. */
    public void pauseTask(Track track) {
        IDownloadTask task = getTask(track);
        // Passes false, so a task the user paused never counts for hasPausedTasks.
        if (task instanceof DownloadTask && task.isActive()) {
            pause((DownloadTask) task, false);
        }
    }

    /**
     * Pauses every waiting or downloading task. autoResume marks them to be resumed when the
     * cause is gone (see hasPausedTasks). fromUser is false when a download thread asks after it
     * has paused its own task already; the others are paused the same way.
     */
    public void pauseAllTask(boolean autoResume, boolean fromUser) {
        for (IDownloadTask task : mTasks) {
            if (task instanceof DownloadTask && task.isActive()) {
                pause((DownloadTask) task, autoResume);
            }
        }
    }

    private void pause(DownloadTask task, boolean autoResume) {
        // An event goes out only for a waiting task marked paused here; a running task's event
        // comes from finishRun once its worker returns.
        if (task.pause(autoResume)) {
            mService.dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, task.getTrack());
        }
    }

    public void deleteTask(Track track) {
        IDownloadTask task = getTask(track);
        if (task != null) {
            // The event carries the Track after remove has reset it to not added, with size 0.
            remove(task, true);
            mService.dispatchDownloadEvent(DownloadEvents.EVENT_DELETE, task.getTrack());
        }
    }

    public void deleteDownloadedTask(Track track) {
        // Same path as deleteTask, so a finished task loses its row and file.
        deleteTask(track);
    }

    public void deleteTasks(List<Track> tracks) {
        if (tracks == null) {
            return;
        }
        for (Track track : new ArrayList<>(tracks)) {
            deleteTask(track);
        }
    }

    public void deleteAllTask() {
        // A snapshot, because remove drops each task from mTasks as the loop goes.
        removeAll(new ArrayList<>(mTasks));
    }

    public void deleteAllDownloadedTask() {
        removeAll(getFinishedTasks());
    }

    private void removeAll(List<IDownloadTask> tasks) {
        if (tasks.isEmpty()) {
            return;
        }
        for (IDownloadTask task : tasks) {
            remove(task, true);
        }
        // covers still used by a remaining task are kept
        mService.checkUnUseImgAtRemoveList(tasks, getAllTasks());
        // One event with a null track for the whole batch, where deleteTask sends one per track.
        mService.dispatchDownloadEvent(DownloadEvents.EVENT_DELETE, null);
    }

    /**
     * Takes the task out of the queue and the database; a running worker is stopped and the file
     * is deleted once it has let go of it.
     */
    private void remove(IDownloadTask task, boolean deleteFile) {
        // Dropped from the list first, so the album check below no longer counts this track.
        mTasks.remove(task);
        Track track = task.getTrack();
        // True when a worker still holds the file; that file is then deleted by
        // onDeletedTaskStopped, whatever deleteFile says.
        boolean workerAlive = task instanceof DownloadTask && ((DownloadTask) task).delete();
        DownloadTrackDao.deleteTrack(track);
        // Auto-downloaded episodes are recorded as deleted, so getCanAutoDownloadTracksInAlbum
        // skips them from now on.
        if (track.isAutoDownload()) {
            DownloadTrackDao.recordDeletedTrack(track);
        }
        if (deleteFile && !workerAlive) {
            DownloadTrackDao.deleteTrackFile(track);
        }
        // When the album's last episode leaves the downloads, the album's stored record goes too.
        if (track.getAlbum() != null && getDownloadTrackListInAlbum(track.getAlbum().getAlbumId()).isEmpty()) {
            DownloadDatabase.deleteAlbum(track.getAlbum().getAlbumId());
        }
        // Resets the shared Track object, so screens still holding it see it as not added.
        track.setDownloadStatus(IDownloadStatus.DOWNLOAD_TODO);
        track.setDownloadedSize(0);
    }

    /** Called on the download thread when the worker of a deleted task has stopped. */
    void onDeletedTaskStopped(DownloadTask task) {
        // Runs on the download thread from finishRun, after the worker has stopped writing.
        DownloadTrackDao.deleteTrack(task.getTrack());
        DownloadTrackDao.deleteTrackFile(task.getTrack());
        task.getTrack().setDownloadStatus(IDownloadStatus.DOWNLOAD_TODO);
        task.getTrack().setDownloadedSize(0);
        // Cleared only when it still points at this task.
        if (mCurrentTask == task) {
            mCurrentTask = null;
        }
    }

    public boolean isAddToDownload(Track track) {
        // True for any status, finished or not; isDownloaded needs status 4.
        return getTask(track) != null;
    }

    public boolean isDownloaded(Track track) {
        IDownloadTask task = getTask(track);
        return task != null && task.getTrack().getDownloadStatus() == IDownloadStatus.DOWNLOAD_FINISH;
    }

    /** Finished, and its file is still there. */
    public boolean isFileExist(Track track) {
        IDownloadTask task = getTask(track);
        if (task == null || task.getTrack().getDownloadStatus() != IDownloadStatus.DOWNLOAD_FINISH) {
            return false;
        }
        String path = task.getTrack().getDownloadedSaveFilePath();
        // An empty path and a missing file both count as no file.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Tasks waiting or downloading. */
    public List<IDownloadTask> getAllDownloadingTask() {
        List<IDownloadTask> result = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            int status = task.getTrack().getDownloadStatus();
            // Paused and failed tasks are left out; hasUnFinishDownload reads this list.
            if (status == IDownloadStatus.DOWNLOAD_WAITING || status == IDownloadStatus.DOWNLOADING) {
                result.add(task);
            }
        }
        return result;
    }

    /** Tasks not finished: waiting, downloading, paused or failed. */
    public List<IDownloadTask> getUnfinishedTasks() {
        List<IDownloadTask> result = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            // Paused and failed tasks count here, unlike in getAllDownloadingTask.
            if (task.getTrack().getDownloadStatus() != IDownloadStatus.DOWNLOAD_FINISH) {
                result.add(task);
            }
        }
        return result;
    }

    public List<IDownloadTask> getFinishedTasks() {
        List<IDownloadTask> result = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            if (task.getTrack().getDownloadStatus() == IDownloadStatus.DOWNLOAD_FINISH) {
                result.add(task);
            }
        }
        return result;
    }

    public List<IDownloadTask> getAllTasks() {
        // A copy, so callers can keep or change it while tasks come and go.
        return new ArrayList<>(mTasks);
    }

    /**
     * The albums that have finished downloads, the one with the newest download first; each with
     * all its episodes in the downloads.
     */
    public List<DownloadAlbum> getDownloadAlbumList() {
        Map<Long, DownloadAlbum> albums = new LinkedHashMap<>();
        for (IDownloadTask task : mTasks) {
            Track track = task.getTrack();
            // Tracks without an album are grouped under id 0.
            long albumId = track.getAlbum() != null ? track.getAlbum().getAlbumId() : 0;
            DownloadAlbum album = albums.get(albumId);
            if (album == null) {
                album = new DownloadAlbum(albumId);
                albums.put(albumId, album);
            }
            album.addTrack(track);
        }
        List<DownloadAlbum> result = new ArrayList<>();
        for (DownloadAlbum album : albums.values()) {
            // An album with only unfinished tasks is left out. An album kept here still carries
            // its unfinished episodes, so its track count can exceed its downloaded count.
            if (album.getDownloadedCount() > 0) {
                result.add(album);
            }
        }
        Collections.sort(result, new Comparator<DownloadAlbum>() {
            @Override
            public int compare(DownloadAlbum a, DownloadAlbum b) {
                // Newest first by the latest creation time over all the album's tasks, unfinished
                // ones included.
                return Long.compare(b.getLastDownloadCreated(), a.getLastDownloadCreated());
            }
        });
        return result;
    }

    /** Finished episodes, the most recently added first. */
    public List<Track> getSortedDownloadedTracks() {
        List<Track> result = new ArrayList<>();
        for (IDownloadTask task : getFinishedTasks()) {
            result.add(task.getTrack());
        }
        Collections.sort(result, new Comparator<Track>() {
            @Override
            public int compare(Track a, Track b) {
                if (a.getDownloadCreated() != b.getDownloadCreated()) {
                    return Long.compare(b.getDownloadCreated(), a.getDownloadCreated());
                }
                // Within one addTasks batch the times are equal, so ascending position keeps queue
                // order.
                return Integer.compare(a.getOrderPositon(), b.getOrderPositon());
            }
        });
        return result;
    }

    /** As getSortedDownloadedTracks, without paid episodes that are not free. */
    public List<Track> getSortedDownloadedFreeTracks() {
        List<Track> result = new ArrayList<>();
        for (Track track : getSortedDownloadedTracks()) {
            // Filters the sorted list, so the order stays the same.
            if (track.isFree() || !track.isPaid()) {
                result.add(track);
            }
        }
        return result;
    }

    public List<Track> getDownloadedTrackListInAlbum(long albumId) {
        List<Track> result = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            Track track = task.getTrack();
            // Needs a non-null album, so tracks that getDownloadAlbumList grouped under id 0 are
            // not found by asking for 0.
            if (track.getDownloadStatus() == IDownloadStatus.DOWNLOAD_FINISH && track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                result.add(track);
            }
        }
        return result;
    }

    /** The album's episodes in the downloads, finished or not. */
    public List<Track> getDownloadTrackListInAlbum(long albumId) {
        List<Track> result = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            Track track = task.getTrack();
            if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * Of the album's newest episodes given, those auto-download should see through: not yet in
     * the downloads (status set to -1) or on their way (waiting or downloading, status copied
     * from the task). Finished, paused and failed ones are left out, and so are episodes the
     * user deleted after an earlier auto-download.
     */
    public List<Track> getCanAutoDownloadTracksInAlbum(long albumId, List<Track> currentTrackList) {
        List<Track> result = new ArrayList<>();
        if (currentTrackList == null) {
            return result;
        }
        // Ids that remove recorded for auto-downloads the user deleted; updateFavorState clears
        // them once the album is unfollowed.
        Set<Long> deleted = DownloadTrackDao.queryDeletedTrackIds(albumId);
        for (Track track : currentTrackList) {
            if (track == null || deleted.contains(track.getDataId())) {
                continue;
            }
            IDownloadTask task = getTask(track);
            int status = task == null ? IDownloadStatus.DOWNLOAD_TODO : task.getTrack().getDownloadStatus();
            if (status == IDownloadStatus.DOWNLOAD_TODO || status == IDownloadStatus.DOWNLOAD_WAITING || status == IDownloadStatus.DOWNLOADING) {
                // The caller's Track objects are changed in place. For example, given three
                // episodes (one with a finished task, one with a task at 1 and one with no task),
                // the result holds the second at status 1 and the third at -1.
                track.setDownloadStatus(status);
                result.add(track);
            }
        }
        return result;
    }

    /**
     * Keeps the newest AUTO_DOWNLOAD_KEEP_COUNT finished auto-downloads of the album and deletes
     * older ones that were never played.
     */
    public void removeUnusedAutoDownloadTrack(long albumId) {
        List<Track> auto = new ArrayList<>();
        for (Track track : getDownloadedTrackListInAlbum(albumId)) {
            if (track.isAutoDownload()) {
                auto.add(track);
            }
        }
        // With 3 or fewer finished auto-downloads nothing is removed.
        if (auto.size() <= AUTO_DOWNLOAD_KEEP_COUNT) {
            return;
        }
        Collections.sort(auto, new Comparator<Track>() {
            @Override
            public int compare(Track a, Track b) {
                // Newest first by getCreatedAt, not by download time; with 5 auto-downloads, the
                // last 2 after sorting are the candidates.
                return Long.compare(b.getCreatedAt(), a.getCreatedAt());
            }
        });
        for (Track track : auto.subList(AUTO_DOWNLOAD_KEEP_COUNT, auto.size())) {
            // A played episode (last played time above 0) is kept even beyond the limit, so more
            // than three can remain.
            if (track.getLastPlayedMills() <= 0) {
                IDownloadTask task = getTask(track);
                if (task != null) {
                    // not recorded as deleted by the user: it may be fetched again later
                    track.setAutoDownload(false);
                    remove(task, true);
                    mService.dispatchDownloadEvent(DownloadEvents.EVENT_DELETE, track);
                }
            }
        }
    }

    /**
     * Removes all the album's episodes from the downloads, with their files when deleteFile.
     * With updateFavorState the album also counts as no longer followed (see updateFavorState).
     */
    public void removeAllTrackListInAlbum(long albumId, boolean deleteFile, boolean updateFavorState) {
        List<IDownloadTask> removed = new ArrayList<>();
        for (IDownloadTask task : mTasks) {
            Track track = task.getTrack();
            if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                removed.add(task);
            }
        }
        for (IDownloadTask task : removed) {
            remove(task, deleteFile);
        }
        if (updateFavorState) {
            updateFavorState(albumId, false);
        }
        // The cover check and the bulk event run only when something was removed; the favor state
        // above is updated either way.
        if (!removed.isEmpty()) {
            mService.checkUnUseImgAtRemoveAlbumOrRemoveAll(removed);
            mService.dispatchDownloadEvent(DownloadEvents.EVENT_DELETE, null);
        }
    }

    /**
     * Follows the album's subscription: once it is no longer followed, the record of its
     * auto-downloads the user deleted is dropped, since it is only read for followed albums.
     */
    public void updateFavorState(long albumId, boolean isFavorite) {
        if (!isFavorite) {
            // Becoming followed changes nothing here.
            DownloadTrackDao.clearDeletedTracks(albumId);
        }
    }

    /** Some task is waiting or downloading. */
    public boolean hasUnFinishDownload() {
        return !getAllDownloadingTask().isEmpty();
    }

    /** Some task was paused to be resumed without the user (network lost, space ran out). */
    public boolean hasPausedTasks() {
        for (IDownloadTask task : mTasks) {
            // A user pause sets autoResume false, so only pauses such as pauseAllTask with
            // autoResume true make this true.
            if (task.getTrack().getDownloadStatus() == IDownloadStatus.DOWNLOAD_PAUSE && task.isAutoResume()) {
                return true;
            }
        }
        return false;
    }

    /** The file of a finished download, or null when there is none. */
    public String getDownloadSavePath(Track track) {
        // Null for a track that is not added, not finished, or finished with its file gone.
        return isFileExist(track) ? getTask(track).getTrack().getDownloadedSaveFilePath() : null;
    }

    public int getDownloadStatus(Track track) {
        IDownloadTask task = getTask(track);
        // -1 for a track with no task, the not-added status.
        return task == null ? -1 : task.getTrack().getDownloadStatus();
    }

    /**
     * For a download whose file has gone: forgets the path and progress so the next run starts
     * a new file. The task is left paused.
     */
    public void resetSavePath(Track track) {
        IDownloadTask task = getTask(track);
        // A waiting or running task is not touched; pause it first.
        if (task == null || task.isActive()) {
            return;
        }
        Track stored = task.getTrack();
        stored.setDownloadedSaveFilePath(null);
        stored.setDownloadedSize(0);
        // Paused even if it was finished or failed, so resumeTask, which refuses finished tasks,
        // can queue it again.
        stored.setDownloadStatus(IDownloadStatus.DOWNLOAD_PAUSE);
        DownloadServiceUtils.updateTrack(stored);
        mService.dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, stored);
    }

    /** Bytes on disk of the finished downloads. */
    public long getDownloadedFileSize() {
        long size = 0;
        for (IDownloadTask task : getFinishedTasks()) {
            String path = task.getTrack().getDownloadedSaveFilePath();
            if (!TextUtils.isEmpty(path)) {
                // Sizes come from the files on disk, not the recorded sizes; File.length gives 0
                // for a missing file.
                size += new File(path).length();
            }
        }
        return size;
    }

    /**
     * Stops the download thread. Waiting and running tasks stay in the database as they are and
     * come back paused with the next service.
     */
    public void destroy() {
        for (IDownloadTask task : mTasks) {
            // Paused with autoResume true and without any event, since the manager's own pause is
            // not used.
            if (task instanceof DownloadTask && task.isActive()) {
                ((DownloadTask) task).pause(true);
            }
        }
        // shutdownNow interrupts the running worker and drops queued tasks, which then never run
        // or reach finishRun.
        mExecutor.shutdownNow();
        // After this the list is empty and any later submit is rejected.
        mTasks.clear();
        mCurrentTask = null;
    }
}

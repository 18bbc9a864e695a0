/*
 * Keeps a task on the executor queue at most once, using three flags under the lock: mQueued while
 * submitted, mWorking while a worker runs, and mRequeue when the task was started again during
 * that run. finishRun then settles the final status. It either hands a deleted task back to the
 * manager, reports a pause or failure, or queues the task again.
 */
package com.ximalaya.ting.himalaya.downloadservice.core;

import android.content.Context;

import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.downloadservice.DownloadServiceUtils;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadTask;

/**
 * One track's download. The manager queues it on its download thread; each run asks the factory
 * for a fresh worker, which does the transfer and sets the track's status. The state fields are
 * changed under the task's lock, so a pause or a delete from the main thread and the end of a
 * run on the download thread do not cross.
 */
public class DownloadTask implements IDownloadTask {
    private final DownloadTaskManager mManager;
    private final Context mContext;
    private final Track mTrack;
    private final DownloadProviderFactory mFactory;
    /**
     * Volatile so other threads can read these without the lock; clearing mRunning is how a pause
     * or delete reaches a worker in mid-transfer.
     */
    private volatile boolean mActive;
    private volatile boolean mRunning;
    /**
     * Starts true, so a task that was never paused counts as resumable by itself.
     */
    private volatile boolean mAutoResume = true;
    private volatile boolean mDeleted;
    /** Submitted to the download thread and not started yet. */
    private boolean mQueued;
    /** A worker of this task is on the download thread now. */
    private boolean mWorking;
    /** Resumed while its last worker was still winding down: queue it again when that ends. */
    private boolean mRequeue;

    public DownloadTask(DownloadTaskManager manager, Context context, Track track, DownloadProviderFactory factory) {
        mManager = manager;
        mContext = context;
        mTrack = track;
        mFactory = factory;
    }

    @Override
    public Track getTrack() {
        return mTrack;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isAutoResume() {
        return mAutoResume;
    }

    @Override
    public void setAutoResume(boolean autoResume) {
        mAutoResume = autoResume;
    }

    @Override
    public boolean isActive() {
        return mActive && !mDeleted;
    }

    @Override
    public boolean isRunning() {
        return mRunning && !mDeleted;
    }

    boolean isDeleted() {
        return mDeleted;
    }

    @Override
    public void pause() {
        mManager.pauseTask(mTrack);
    }

    /**
     * Puts the task in the waiting state and queues it, unless it is queued already.
     */
    void start() {
        boolean submit = false;
        synchronized (this) {
            if (mDeleted) {
                return;
            }
            mActive = true;
            mTrack.setDownloadStatus(IDownloadStatus.DOWNLOAD_WAITING);
            // While a worker is still winding down, a second submit would queue another run behind
            // it, so finishRun resubmits instead. For example, pause and then resume before the
            // worker returns: mWorking is true, so only mRequeue is set and exactly one new run
            // follows.
            if (mWorking) {
                mRequeue = true;
            } else if (!mQueued) {
                mQueued = true;
                submit = true;
            }
        }
        if (submit) {
            mManager.submit(this);
        }
    }

    /**
     * Stops the task. A waiting task is marked paused here; a running one is marked by its worker
     * when the transfer loop sees the flag.
     *
     * @return true when the task was waiting and has been marked paused here
     */
    boolean pause(boolean autoResume) {
        synchronized (this) {
            // Overwritten on every pause, so a user pause (false) cancels an earlier automatic
            // one.
            mAutoResume = autoResume;
            mActive = false;
            mRequeue = false;
            // Only mRunning is cleared here; finishRun later turns a still waiting or downloading
            // status into paused, since mActive is now false.
            if (mWorking) {
                mRunning = false;
                return false;
            }
            mTrack.setDownloadStatus(IDownloadStatus.DOWNLOAD_PAUSE);
        }
        DownloadServiceUtils.updateTrack(mTrack);
        return true;
    }

    /**
     * Stops the task for good; the manager removes its row and file.
     *
     * @return true when a worker is still running and will stop by itself
     */
    synchronized boolean delete() {
        mDeleted = true;
        mActive = false;
        mRunning = false;
        mRequeue = false;
        // When false, the manager deletes the file at once; when true, finishRun hands the task to
        // onDeletedTaskStopped after the worker lets go.
        return mWorking;
    }

    @Override
    public void run() {
        synchronized (this) {
            // A task paused while still queued arrives here with mActive false and returns;
            // clearing mQueued first lets a later start submit it again.
            mQueued = false;
            if (!mActive || mDeleted) {
                return;
            }
            mWorking = true;
            mRunning = true;
        }
        boolean crashed = false;
        try {
            DownloadWorker worker = mFactory.createDownloadProvide(mManager, this);
            worker.run();
        } catch (RuntimeException e) {
            // A failure the worker did not handle ends the run as a failed download.
            crashed = true;
        } finally {
            // Runs on an Error too, clearing mWorking, but only a RuntimeException marks the run
            // crashed; the Error then propagates.
            finishRun(crashed);
        }
    }

    private void finishRun(boolean crashed) {
        boolean requeue;
        int event = 0;
        synchronized (this) {
            mWorking = false;
            mRunning = false;
            requeue = mRequeue && !mDeleted;
            mRequeue = false;
            int status = mTrack.getDownloadStatus();
            // Worked case: the user pauses mid-transfer and the worker returns with status still
            // 1. There is no requeue and mActive is false, so the status becomes 2 with an update
            // event. Had the stream ended early with mActive true, it would become 3 with an error
            // event.
            if (!requeue && !mDeleted && (crashed || status == IDownloadStatus.DOWNLOAD_WAITING || status == IDownloadStatus.DOWNLOADING)) {
                // The worker returned without finishing, pausing or failing (the stream ended
                // early, or it threw): a task stopped on request counts as paused, any other as
                // failed, rather than left downloading with no thread.
                if (mActive) {
                    mTrack.setDownloadStatus(IDownloadStatus.DOWNLOAD_FAILED);
                    event = DownloadEvents.EVENT_ERROR;
                } else {
                    mTrack.setDownloadStatus(IDownloadStatus.DOWNLOAD_PAUSE);
                    event = DownloadEvents.EVENT_UPDATE_TRACK;
                }
            }
            if (!requeue) {
                mActive = false;
            }
        }
        // No event for a deleted task; the delete call has sent it already.
        if (mDeleted) {
            mManager.onDeletedTaskStopped(this);
            return;
        }
        if (event != 0) {
            DownloadServiceUtils.updateTrack(mTrack);
            if (mManager.getCurrentTask() == this) {
                mManager.setCurrentTask(null);
            }
            mManager.getService().dispatchDownloadEvent(event, mTrack);
        }
        if (requeue) {
            // mWorking is false now, so start submits the task again to the same thread.
            start();
            mManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, mTrack);
        }
    }
}

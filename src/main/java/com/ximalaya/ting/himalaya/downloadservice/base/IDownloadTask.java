/*
 * A queued track download that the download thread runs as a Runnable; callers read its track and
 * flags to decide whether to pause, resume or show it.
 */
package com.ximalaya.ting.himalaya.downloadservice.base;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * One track's download in the queue.
 */
public interface IDownloadTask extends Runnable {

    Track getTrack();

    /** Whether the task may be resumed without the user (after a network loss, for instance). */
    boolean isAutoResume();

    void setAutoResume(boolean autoResume);

    /** Waiting or running: not paused, failed, finished or deleted. */
    boolean isActive();

    /** Its worker is transferring bytes right now and should go on. */
    boolean isRunning();

    /** Stops a waiting or running download until the user resumes it. */
    void pause();
}

/*
 * Integer codes for download events and the listener they map to. ExecutorDelivery switches on
 * these codes to pick the method, so a new code needs a constant here and a case there.
 */
package com.ximalaya.ting.himalaya.downloadservice.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Event codes the download engine passes to IDownloadService.dispatchDownloadEvent, and the
 * listener that receives them on the main thread.
 */
public final class DownloadEvents {
    /** Some more bytes of a running download were written. */
    public static final int EVENT_PROGRESS = 1;
    /** A task was added to the queue. */
    public static final int EVENT_START_NEW_TASK = 2;
    /** A download finished; the file is complete. */
    public static final int EVENT_COMPLETE = 3;
    /** A task changed state (started, paused, resumed, restarted). */
    public static final int EVENT_UPDATE_TRACK = 4;
    /** A download failed. */
    public static final int EVENT_ERROR = 5;
    /** A task was deleted; the track is null when several were deleted at once. */
    public static final int EVENT_DELETE = 6;

    private DownloadEvents() {
    }

    /**
     * Methods marked NonNull are only called with a track; onUpdateTrack and onDelete may get
     * null, as after a bulk delete.
     */
    public interface Callback {

        void onDownloadProgress(@NonNull Track track);

        void onStartNewTask(@NonNull Track track);

        void onComplete(@NonNull Track track);

        void onUpdateTrack(@Nullable Track track);

        void onError(@NonNull Track track);

        void onDelete(@Nullable Track track);
    }
}

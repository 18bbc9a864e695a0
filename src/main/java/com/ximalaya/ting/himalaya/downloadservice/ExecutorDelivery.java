/*
 * Moves download events off whatever thread raised them onto the given Handler's thread, and there
 * routes each event code to the matching Callback method. deliver only posts; the callback runs
 * later and reads the Track object as it is then, not as it was when the event was raised.
 */
package com.ximalaya.ting.himalaya.downloadservice;

import android.os.Handler;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;

/**
 * Hands download events to listeners on the handler's thread (the main thread), whatever thread
 * the download engine raised them on.
 */
public class ExecutorDelivery {
    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    public void deliver(final DownloadEvents.Callback callback, final Track track, final int status) {
        // A null callback is dropped before anything is posted.
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(callback, track, status);
            }
        });
    }

    private static void dispatch(DownloadEvents.Callback callback, Track track, int status) {
        switch (status) {
            case DownloadEvents.EVENT_PROGRESS:
                // Events whose callback requires a track are skipped when it is null; update and
                // delete pass null through.
                if (track != null) {
                    callback.onDownloadProgress(track);
                }
                break;
            case DownloadEvents.EVENT_START_NEW_TASK:
                if (track != null) {
                    callback.onStartNewTask(track);
                }
                break;
            case DownloadEvents.EVENT_COMPLETE:
                if (track != null) {
                    callback.onComplete(track);
                }
                break;
            case DownloadEvents.EVENT_UPDATE_TRACK:
                callback.onUpdateTrack(track);
                break;
            case DownloadEvents.EVENT_ERROR:
                if (track != null) {
                    callback.onError(track);
                }
                break;
            case DownloadEvents.EVENT_DELETE:
                callback.onDelete(track);
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}

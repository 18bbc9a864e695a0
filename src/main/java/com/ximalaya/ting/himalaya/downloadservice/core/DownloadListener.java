/*
 * Adds no methods, so any Callback here can be registered wherever a DownloadEvents.Callback is
 * taken.
 */
package com.ximalaya.ting.himalaya.downloadservice.core;

import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;

/**
 * Listener form used by the auto-download code; the same events as DownloadEvents.Callback.
 */
public final class DownloadListener {

    private DownloadListener() {
    }

    public interface Callback extends DownloadEvents.Callback {
    }
}

/*
 * A Runnable download job bound to one Track, carrying its Context, IDownloadProvider, save file
 * path, a uid and a running flag.
 */
package com.ximalaya.ting.android.downloadservice.base;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface BaseDownloadTask extends Runnable {
    Context getContext();

    Track getTrack();

    boolean isRunning();
    void setRunning(boolean run);

    IDownloadProvider getDownloadProvider();

    String getSaveFilePath();

    void setSaveFilePath(String downLoadPath);

    long getUid();

    void setUid(long uid);


}

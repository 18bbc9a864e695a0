/*
 * Five callbacks, each keyed by the download's URL; only success also receives the saved file's
 * path.
 */
package com.ximalaya.ting.android.framework.manager;

/**
 * Told about each download of the framework's DownloadService, by its address.
 */
public interface IDownloadServiceStatueListener {

    void onStartCallBack(String url);

    void onPauseCallBack(String url);

    void onRemoveCallBack(String url);

    void onDownloadErrorCallBack(String url);

    void onDownloadSuccessCallBack(String url, String filePath);
}

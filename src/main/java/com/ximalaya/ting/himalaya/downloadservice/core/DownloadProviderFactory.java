/*
 * DownloadTask calls it at the start of every run, passing itself and its manager.
 */
package com.ximalaya.ting.himalaya.downloadservice.core;

/**
 * Makes the worker that downloads one task.
 */
public interface DownloadProviderFactory {

    DownloadWorker createDownloadProvide(DownloadTaskManager downloadTaskManager, DownloadTask downloadTask);
}

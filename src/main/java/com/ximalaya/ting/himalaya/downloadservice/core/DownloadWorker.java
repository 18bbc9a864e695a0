package com.ximalaya.ting.himalaya.downloadservice.core;

/**
 * Does the transfer of one task when run on the download thread; made fresh for every run by
 * the task's DownloadProviderFactory.
 */
public interface DownloadWorker extends Runnable {
}

package com.ximalaya.ting.android.downloadservice.base;

/**
 * Does the transfer of one SDK download task when run.
 */
public interface IDownloadProvider extends Runnable {
}

/*
 * One factory method builds the runnable provider for a task, given the task manager passed
 * alongside it.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * Makes the provider that downloads one SDK task.
 */
public interface IDownloadProvideFactory {

    IDownloadProvider createDownloadProvide(IDownloadTaskManager downloadTaskManager, BaseDownloadTask task);
}

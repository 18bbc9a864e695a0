/*
 * Extends IDownload with task-object operations on BaseDownloadTask: cache lookup, the current
 * executing task, adding tasks, and a link back to IDownloadService.
 */
package com.ximalaya.ting.android.downloadservice.base;

import java.util.List;

public interface IDownloadTaskManager extends IDownload {
    BaseDownloadTask queryTaskFromCacheById(long trackId);
    BaseDownloadTask getCurrentExecutingTask();

    void setCurrentExecutingTask(BaseDownloadTask task);

    void addDownloadedTask(BaseDownloadTask task);

    void addTasks(List<BaseDownloadTask> tasks);

    void addTask(BaseDownloadTask task , boolean show);

    IDownloadService getDownloadService() ;
}

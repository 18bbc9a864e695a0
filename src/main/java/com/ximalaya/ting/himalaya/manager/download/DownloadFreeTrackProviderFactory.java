/*
 * Creates a DownloadFreeTrackProvider as the worker for each download task it is given.
 */
package com.ximalaya.ting.himalaya.manager.download;

import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTask;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadProviderFactory;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadWorker;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTaskManager;

public class DownloadFreeTrackProviderFactory implements DownloadProviderFactory {
    @Override
    public DownloadWorker createDownloadProvide(DownloadTaskManager downloadTaskManager, DownloadTask downloadTask) {
        // A new provider is built for every task, so per-task counters are never shared.
        return new DownloadFreeTrackProvider(downloadTaskManager, downloadTask);
    }
}

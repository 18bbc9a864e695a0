/*
 * Builds a fresh DownloadChargeTrackProvider for each task, passing the manager and task through
 * unchanged, so every download made through this factory uses the paid-track streaming and header
 * encryption.
 */
package com.ximalaya.ting.himalaya.manager.download;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvideFactory;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvider;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;

public class DownloadChargeTrackProviderFactory implements
		IDownloadProvideFactory {

	@Override
	public IDownloadProvider createDownloadProvide(
			IDownloadTaskManager downloadTaskManager, BaseDownloadTask task) {
		return new DownloadChargeTrackProvider(downloadTaskManager,
				task);
	}
}

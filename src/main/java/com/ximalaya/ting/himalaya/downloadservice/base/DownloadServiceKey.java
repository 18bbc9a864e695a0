package com.ximalaya.ting.himalaya.downloadservice.base;

/**
 * Key under which the app's download service is registered with ServiceManager; the registered
 * object implements IDownloadService, which extends this key.
 */
public interface DownloadServiceKey {
}

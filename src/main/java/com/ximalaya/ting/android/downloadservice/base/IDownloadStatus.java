package com.ximalaya.ting.android.downloadservice.base;

/**
 * 下载的状态
 *
 */
public interface IDownloadStatus {

    /**
     * 尚未任何动作,没有开启任务的状态
     */
    public static final int DOWNLOAD_TODO = -1;
    /**
     * 等待中的状态
     */
    public static final int DOWNLOAD_WAITING = 0;
    /**
     * 正在下载中的状态
     */
    public static final int DOWNLOADING = 1;
    /**
     * 暂停下载的状态
     */
    public static final int DOWNLOAD_PAUSE = 2;
    /**
     * 错误的状态
     */
    public static final int DOWNLOAD_FAILED = 3;
    /**
     * 下载完成
     */
    public static final int DOWNLOAD_FINISH = 4;

}

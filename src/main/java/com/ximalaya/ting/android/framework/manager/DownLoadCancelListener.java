/*
 * Callback interface that passes a message when a download is cancelled.
 */
package com.ximalaya.ting.android.framework.manager;

/**
 * 下载部分取消回调接口
 *
 */
public interface DownLoadCancelListener
{
	public void downloadCancel(String msg);
}

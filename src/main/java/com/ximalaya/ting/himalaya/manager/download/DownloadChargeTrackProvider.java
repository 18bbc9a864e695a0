/*
 * Downloads paid tracks for the shared download service, which drives each task through these
 * overrides: open the ranged request, discard partial files left in an older layout, choose the
 * .x2m save path and stream the body to disk. On a fresh download the first ENCRYPT_DATA_LENGTH
 * bytes are encrypted through MediadataCrytoUtil before the rest is appended as received. Progress
 * lives on the shared track object and is pushed to the download service as event 1.
 */
package com.ximalaya.ting.himalaya.manager.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sina.util.dnscache.XDCSEventUtil;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadTrackDao;
import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.framework.util.SerialInfo;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.HttpUrlUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.player.MediadataCrytoUtil;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

public class DownloadChargeTrackProvider extends ABDownloadProvider {
	public DownloadChargeTrackProvider(
			IDownloadTaskManager downloadTaskManager, BaseDownloadTask task) {
		super(downloadTaskManager, task);
	}
	
	@Override
	public void handleException(Throwable ex) {
		// The reporter is looked up on each failure and may be absent, in which case only the base
		// handling runs.
		ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
		if(errorReporter != null){
			errorReporter.reportError("download","method:charge:handleException:"+ex.toString());
		}
		super.handleException(ex);
	}

	@Override
	protected java.net.HttpURLConnection getConnectionUseDownloadUrl(
			Config downloadConfig, final String rangeStr,
			boolean shouldRetry, String connectFlag,
			Map<String, String> headerMap, String mContent) throws Exception 
	{
		// Opens a GET on the track's own download URL, with the RANGE header set to rangeStr
		// through the connection callback.
		HttpURLConnection connection = HttpUrlUtil
				.getHttpURLConnection(track.getDownloadUrl(), Config.getDownloadConfig(downloadConfig),
						"GET", new Config.ISetHttpUrlConnectAttribute() {

							@Override
							public void setHttpUrlConnectAttributes(
									@NonNull HttpURLConnection connection) {
								connection.setRequestProperty("RANGE",
										rangeStr);
							}
						});

		IOException ioException = null;
		long timestamp = System.currentTimeMillis();
		int responseCode = -1;
		try {
			// Reading the response code sends the request; a non-2xx code or an IOException is
			// only logged as an event and the connection is still returned, so the caller must
			// judge the response.
			responseCode = connection.getResponseCode();
			if (responseCode < 200 || responseCode >= 300) {
				XDCSEventUtil.sendNormalRequestEvent(track.getDownloadUrl(), SerialInfo.getUserAgent(context), timestamp 
						+ "", "response code is " + responseCode);
			}
		} catch (IOException e) {
			ioException = e;
		} 
		if (ioException != null) {
			XDCSEventUtil.sendNormalRequestEvent(track.getDownloadUrl(), SerialInfo.getUserAgent(context), timestamp 
					+ "", ioException.toString());
		}
		return connection;
	}
	
	@Override
	protected boolean getChargeTrackDownloadUrl() {
		return false;
	}
	
	/**
	 * Discards the partial file and resets progress when the saved path ends in .xm, a charge file
	 * size is recorded, or a non-empty URL lacks buy_key; e.g. a path a.xm forces a restart from
	 * zero, and the reset is written back through DownloadTrackDao.
	 */
	@Override
	protected void checkIsOlderDownloader(Track track) {
		boolean needRereadDb =  false;
		
		if (!TextUtils.isEmpty(track.getDownloadedSaveFilePath())
				&& track.getDownloadedSaveFilePath()
						.endsWith(".xm")) {
			needRereadDb = true;
		} else if (track.getChargeFileSize() > 0) {
			needRereadDb = true;
		} 
		if(!TextUtils.isEmpty(track.getDownloadUrl()) && !track.getDownloadUrl().contains(
				"buy_key")){
			needRereadDb = true;
		}
		
		if (needRereadDb) {
			DownloadTrackDao.deleteTrackFile(track);
			track.setDownloadedSaveFilePath("");
			track.setDownloadedSize(0);
			DownloadTrackDao.updateTrack(track);
		}
	}
	
	@Override
	public String getSaveDownloadFilePath(Context context, String downloadId) {
		// Null for an empty id; otherwise the DAO file name plus .x2m, placed under mSaveFilePath
		// when set (name 123 with /d gives /d/123.x2m) or in the DAO's default location.
		if (TextUtils.isEmpty(downloadId)) {
			return null;
		}
		String trackName = DownloadTrackDao.getFileName(downloadId);
		StringBuffer sb = new StringBuffer(trackName);
		sb.append(".x2m");
		String targetPath;
		if (TextUtils.isEmpty(mSaveFilePath)) {
			targetPath = DownloadTrackDao.getDownloadFilePath(context, sb.toString());
		} else {
			targetPath = mSaveFilePath + File.separator + sb.toString();
		}
		return targetPath;
	}

	@Override
	protected void fetchNetData(BufferedInputStream reader) throws Exception,
			Throwable {
		// 初始化saveFile, 如果有缓存继续缓存
		saveFile = new RandomAccessFile(
				track.getDownloadedSaveFilePath(), "rwd");
		// rwd mode writes content synchronously to storage, and seeking to the end appends to
		// whatever a previous run left.
		saveFile.seek(saveFile.length());
		byte[] buf = new byte[1024];

		int currentDownloadSize = 0; // 所下载的总大小
		long currentTempDownloadSize = 0; // 相对于上一次通知的下载大小
		boolean isBreak = false;

		if (track.getDownloadedSize() == 0) {
			byte[] tmp = new byte[MediadataCrytoUtil.ENCRYPT_DATA_LENGTH];
			// 循环读取，直到读满头部ENCRYPT_DATA_LENGTH字节后再加密；读不满则写入原始数据并停止下载
			int hasRead = 0;
			// read may return fewer bytes than asked, so this loops until the header is full or
			// the stream ends.
			while (hasRead < MediadataCrytoUtil.ENCRYPT_DATA_LENGTH) {
				int read = reader.read(tmp, hasRead, tmp.length - hasRead);
				if (read == -1) {
					break;
				}
				hasRead += read;
			}
			
			// Only a full header is encrypted; a short one is written raw and isBreak skips the
			// body loop.
			if(hasRead == MediadataCrytoUtil.ENCRYPT_DATA_LENGTH){
				tmp = MediadataCrytoUtil.getInstance().encryptData(tmp);
			}
			else{
				isBreak = true;
			}
			
			saveFile.write(tmp, 0, hasRead);
			currentDownloadSize += hasRead;
			track.setDownloadedSize(currentDownloadSize);

			downloadTaskManager.getDownloadService()
					.dispatchDownloadEvent(1, track);
			currentTempDownloadSize = 0;
		}

		// 直接从网络流读取剩余数据
		while (!isBreak && downloadTask.isRunning()) {
			int len = reader.read(buf, 0, 1024);
			if (len == -1) {
				break;
			}
			saveFile.write(buf, 0, len);
			downloaded = currentDownloadSize += len;

			currentTempDownloadSize += len;
			// Absolute progress adds startPos to the bytes written in this call.
			track.setDownloadedSize(startPos + currentDownloadSize);

			// Fires about once per 1% of getDownloadSize, e.g. every 10,000 bytes of a
			// 1,000,000-byte track, and on every chunk from 98% on; the counter resets only when
			// the status is 1, so otherwise the next chunk tries again.
			if (100 * currentTempDownloadSize >= track
					.getDownloadSize() || getDownloadPercent() >= 98) {
				// 每下载约1%或接近完成时，在下载中状态下回调一次
				if (track.getDownloadStatus() == 1) {
					downloadTaskManager.getDownloadService()
							.dispatchDownloadEvent(1, track);
					currentTempDownloadSize = 0;
				}
			}
		}

		// Hands only the bytes written in this call to the base class.
		setDownlaodedSNDData(currentDownloadSize);
	}
}

/*
 * Downloads one track over HTTP into a local file, resuming from a byte range. The save path comes
 * from the URL without its query string. Opening the connection sends a RANGE header and, on a
 * non-2xx, non-416 status or an exception, retries through a replacement host. The stream is then
 * appended to the file with progress events, and the download ends as completed or paused.
 * initParams resets the per-attempt fields, including the retry counter that limits those host
 * retries.
 */
package com.ximalaya.ting.himalaya.manager.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTask;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTaskManager;
import com.ximalaya.ting.himalaya.downloadservice.DownloadServiceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

public class DownloadFreeTrackProvider extends ABDownloadProvider {
    /**
     * Holds the status code and URL of the most recent connection attempt, overwritten on each
     * retry.
     */
    public int responseCodeForXDCS = 0;
    public String downloadUrlForXDCS = "";
    /**
     * Counts host-replacement retries for the current attempt and is reset in initParams; at 2 no
     * further retry is made.
     */
    public int count1 = 0;

    public DownloadFreeTrackProvider(DownloadTaskManager manager, DownloadTask downloadTask) {
        super(manager, downloadTask);
    }

    @Override
    protected void initParams() {
        super.initParams();
        responseCodeForXDCS = 0;
        downloadUrlForXDCS = "";
        count1 = 0;
    }

    @Override
    public String getSaveDownloadFilePath(Context mContext, String mDownloadTrack) {
        // An empty URL yields null, not a path.
        if (TextUtils.isEmpty(mDownloadTrack)) {
            return null;
        }

        // strip the query string before building the file name
        int lastIndex = mDownloadTrack.indexOf('?');
        if (lastIndex >= 0) {
            mDownloadTrack = mDownloadTrack.substring(0, lastIndex);
        }
        String fileName = DownloadServiceUtils.toFileName(mDownloadTrack);
        return mSaveDir + File.separator + fileName;
    }

    @Override
    public void handleException(Throwable exception) {
        super.handleException(exception);
    }

    @Override
    protected HttpURLConnection getConnectionUseDownloadUrl(final String rangeStr, final boolean isAddHttpDnsType, final String mainDomain, Map<String, String> hosts, final String url) {
        HttpURLConnection connection = null;
        try {
            connection = DownloadServiceUtils.openConnection(url, "GET", new DownloadServiceUtils.ConnectionConfigurer() {
                @Override
                public void setHttpUrlConnectAttributes(@NonNull HttpURLConnection httpURLConnection) {
                    httpURLConnection.setRequestProperty("RANGE", rangeStr);
                    if (isAddHttpDnsType) {
                        httpURLConnection.setRequestProperty("httpdnsType", "domain");
                    }
                }
            });

            int responseCode = connection.getResponseCode();

            downloadUrlForXDCS = url;
            responseCodeForXDCS = responseCode;
            // 416 (range not satisfiable) is returned without retry, just like any 2xx status.
            if (responseCode == 416) {
                return connection;
            }

            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                return connection;
            }

            // retry with the replacement host, at most twice
            if (hosts != null && hosts.containsKey(mainDomain)) {
                if (count1 == 2) {
                    return connection;
                }
                count1++;
                closeConnection(connection);
                return getConnectionUseDownloadUrl(rangeStr, isAddHttpDnsType, mainDomain, hosts, url.replace(mainDomain, hosts.get(mainDomain)));
            } else {
                return connection;
            }
        } catch (Exception e) {
            // An exception follows the same retry rule. connection is null here if opening failed
            // before it was assigned.
            if (hosts != null && hosts.containsKey(mainDomain)) {
                if (count1 == 2) {
                    return connection;
                }
                count1++;
                closeConnection(connection);
                return getConnectionUseDownloadUrl(rangeStr, isAddHttpDnsType, mainDomain, hosts, url.replace(mainDomain, hosts.get(mainDomain)));
            } else {
                return connection;
            }
        }
    }

    @Override
    protected void fetchNetData(BufferedInputStream bis) throws Throwable {
        // "rwd" mode writes file content through to the device on each write. Seeking to the
        // current length appends, so a partial file resumes where it stopped.
        saveFile = new RandomAccessFile(track.getDownloadedSaveFilePath(), "rwd");
        saveFile.seek(saveFile.length());
        int numread;
        byte[] buffer = new byte[64 * 1024];
        long size = 0;
        int total = 0;
        // Reads stop on end of stream or as soon as the task stops running; a stop takes effect
        // only between reads of up to 64 KB.
        while (downloadTask.isRunning() && ((numread = bis.read(buffer, 0, buffer.length)) != -1)) {
            saveFile.write(buffer, 0, numread);
            total += numread;
            size += numread;
            // downloaded counts bytes from this session only, so startPos is added to give the
            // track's total downloaded size.
            downloaded = total;
            track.setDownloadedSize(startPos + downloaded);
            // 计算相差了多少个百分点，一个百分点通知一次。
            if ((size * 100 >= track.getDownloadSize() || getDownloadPercent() >= 98) && track.getDownloadStatus() == IDownloadStatus.DOWNLOADING) {
                downloadTaskManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_PROGRESS, track);
                size = 0;
            }
        }

        // Completion requires a known positive size that exactly matches the bytes on disk. A
        // stream that ends short while the task is still running triggers neither completion nor
        // pause here.
        if (track.getDownloadSize() > 0 && track.getDownloadedSize() == track.getDownloadSize()) {
            handleDownloadCompleted();
        } else {
            if (!downloadTask.isRunning()) {
                handleDownloadPause();
            }
        }
    }
}

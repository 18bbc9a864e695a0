/*
 * Downloads one HLS resource over HTTP into a BufferItem, with up to three attempts, and builds a
 * CdnCollectDataForPlay record for each attempt when CdnUtil supplies a CDN config. Each attempt
 * opens a connection through PlayerUtil's DNS-cache helper with the URL in a one-element array,
 * and copies whatever URL the array holds afterwards back into mCurrentDownloadUrl, so later
 * attempts use it. A 200 or 206 reply whose length is between 1 and 262144 bytes is read in full
 * and passed to the buffer item, which ends the call. A missing connection or a length outside
 * that range moves on to the next attempt, and any other status is raised as an IOException.
 * Failures are sorted into error types, successful reads are checked against connect-time and
 * speed limits for the network type, and records that carry both an error type and a reason are
 * sent through CdnUtil.statDownLoadCDN.
 */
package com.ximalaya.ting.android.player;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.player.cdn.CdnCollectDataForPlay;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import com.ximalaya.ting.android.opensdk.util.Logger;

/**
 * One instance serves a download() call: the URL field is rewritten between attempts, so the
 * retries of that call share the latest working URL.
 */
public class HlsDownloadThread {
    private BufferItem mBufferItem;
    /**
     * Starts as the play URL and is replaced after each connection attempt by the URL the
     * connection helper leaves in its array.
     */
    private String mCurrentDownloadUrl;

    /**
     * Limits are copied from the CDN config in the finally block for the current network type. The
     * connect limit is in seconds, because it is multiplied by 1000 before being compared with
     * milliseconds, and the speed limit is in KB/s, matching the reason strings.
     */
    long mLimitConnectTime;
    long mLimitDownloadSpeed;

    /**
     * The buffer item may be null. Bytes are then still read and counted, but no copy is kept.
     */
    public HlsDownloadThread(String playUrl, BufferItem bufferItem) {
        mCurrentDownloadUrl = playUrl;
        mBufferItem = bufferItem;
    }

    /**
     * Returns the buffer item's data size after a full read, the byte count if there is no buffer
     * item, or -1 once all three attempts have failed.
     */
    public int download() {
        int downloadSize = 0;
        // 等待重试次数
        int times = 3;

        // With no CDN config, no statistics record is ever made, so every later use of data is
        // guarded by this flag or a null check.
        boolean disableCdn = false;
        Long beginDownload = 0L;
        long connectTime = 0;
        float downloadSpeed = 0;
        Long endDownload = 0L;
        float totalTime = 0;

        CdnConfigModel cdnConfigModel = CdnUtil.getCdnConfigModel();

        if (null == cdnConfigModel){
            disableCdn = true;
        }

        // This flag is set by every catch block and never cleared, so once any attempt throws, the
        // finally block stops running the slow-connect and slow-download checks for the rest of
        // the call.
        boolean bExcept = false;
        CdnCollectDataForPlay data = null;
        int statusCode = -1;
        // The post-decrement runs the body for times equal to 3, 2 and 1, which makes three
        // attempts; continue and caught exceptions both lead to the next one.
        while(times-- > 0){
            long timeBegin = System.currentTimeMillis();
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData start:" + timeBegin);
            Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData mCurrentDownloadUrl:" + mCurrentDownloadUrl);
            HttpURLConnection urlcon = null;
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            // A fresh record is made for each attempt, so one attempt's fields, such as an error
            // type, do not carry into the next report.
            if (!disableCdn)
                data = new CdnCollectDataForPlay();
            try {
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread mPlayUrl:" + mCurrentDownloadUrl);
                // The domain is taken from the URL before the helper can replace it, so the record
                // keeps the host that was asked for.
                String CDNDomain = "";
                if (!TextUtils.isEmpty(mCurrentDownloadUrl)) {
                    CDNDomain = Uri.parse(mCurrentDownloadUrl).getHost();
                }

                // The helper takes the URL through this array so it can hand back a different
                // working URL alongside the connection.
                String[] refCurrentWorkingUrl = new String[1];
                refCurrentWorkingUrl[0] = mCurrentDownloadUrl;
                urlcon = PlayerUtil.getConnectionUseDnsCache(refCurrentWorkingUrl, null, 4, false, "GET");
                mCurrentDownloadUrl = refCurrentWorkingUrl[0];
                if (urlcon != null) {
                    if (data != null) {
                        // The time until the connection object returns is recorded first, in case
                        // the status read below throws.
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                        data.setAudioUrl(mCurrentDownloadUrl);
                        String IP = CdnUtil.getUrlIp(mCurrentDownloadUrl);

                        data.setCdnIP(IP);
                        data.setCdnDomain(CDNDomain);
                        data.setType("play_hls");
                        data.setViaInfo(urlcon.getHeaderField("via"));

                    }
                    statusCode = urlcon.getResponseCode();
                    if (data != null) {
                        // The connect time is measured again after getResponseCode and overwrites
                        // the earlier value, so the final figure includes waiting for the response
                        // status.
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                        data.setViaInfo(urlcon.getHeaderField("via"));
                        data.setStatusCode(statusCode + "");
                    }
                    // For a header of "bytes 0-1023/4096", splitting on "/" gives "bytes 0-1023"
                    // and "4096". Splitting the first part on a space then gives start "0-1023",
                    // and fileSize becomes "4096". If either part is missing, its field stays
                    // empty.
                    String rangeStr = urlcon.getHeaderField("Content-Range");
                    if (!TextUtils.isEmpty(rangeStr)) {
                        String[] securityfileSize = rangeStr.split("/");
                        String start = "";
                        String fileSize = "";
                        if (securityfileSize.length >= 2) {
                            if (!TextUtils.isEmpty(securityfileSize[0])){
                                String[] rangeStartStr = securityfileSize[0].split(" ");
                                if (rangeStartStr.length >= 2) {
                                    start = rangeStartStr[1];
                                }
                            }
                            if (!TextUtils.isEmpty(securityfileSize[1])){
                                fileSize = securityfileSize[1];
                            }
                        }
                        if (data != null) {
                            data.setRange(start);
                            data.setFileSize(fileSize);
                        }
                    }
                    if (statusCode == HttpURLConnection.HTTP_OK
                                || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                        int fileSize = urlcon.getContentLength();
                        if (data != null){
                            data.setAudioBytes(fileSize);
                        }

                        // Only bodies between 1 and 262144 bytes (256 KiB) are read. An unknown
                        // length (-1), an empty body or a larger one uses up this attempt without
                        // reading anything.
                        if (fileSize > 0 && fileSize <= 262144) {
                            beginDownload = System.currentTimeMillis();
                            is = urlcon.getInputStream();
                            Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread 0");
                            if (mBufferItem != null) {
                                bos = new ByteArrayOutputStream();
                            }
                            byte[] buf = new byte[1024];
                            int len = 0;
                            downloadSize = 0;
                            // Reads 1 KiB at a time until end of stream. Because the loop ends
                            // normally only at end of stream, the success or failed mark below
                            // depends on whether at least one byte arrived.
                            while ((len = is.read(buf)) != -1) {
                                downloadSize += len;

                                if (bos != null) {
                                    bos.write(buf, 0, len);
                                }
                            }

                            //判断是否下载完成,比较简单，但是能覆盖大多数
                            if (downloadSize <= 0 || len != -1) {
                                if (data != null) {
                                    data.setDownloadResult("failed");
                                }
                            } else {
                                if (data != null) {
                                    data.setDownloadResult("success");
                                }
                            }

                            if (data != null) {
                                // For example, 204800 bytes read in 500 ms gives totalTime 0.5 s
                                // and speed 200 / 0.5 = 400 KB/s. When the elapsed time is 0 ms,
                                // the division is skipped and the earlier speed value, 0 at first,
                                // is kept.
                                endDownload = System.currentTimeMillis() - beginDownload;

                                if (endDownload != 0) {
                                    totalTime = (endDownload + 0.0f) / 1000.0f;
                                    downloadSpeed = (downloadSize + 0.0f) / 1024.0f / totalTime;
                                }

                                data.setDownloaded("" + downloadSize);
                                data.setDownloadTime("" + endDownload);
                                data.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadSpeed, true));
                            }
                            // With a buffer item, the return value is the size that item reports
                            // after setBuffer rather than the raw byte count.
                            if (bos != null && mBufferItem != null) {
                                byte[] dataBuffs = bos.toByteArray();
                                mBufferItem.setBuffer(dataBuffs);
                                downloadSize = mBufferItem.getDataSize();
                            }
                            return downloadSize;
                        } else {
                            // The continue still runs the finally block, which closes the
                            // connection and can report slow-connect stats for this attempt.
                            Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread fail contentLength:" + fileSize);
                            continue;
                        }
                    } else {
                        Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread fail responseCode:" + statusCode);
                        // This exception is caught by the IOException handler below, so an
                        // unexpected status is recorded as cdn_io_exception with the status code
                        // in the reason.
                        throw new IOException("HlsDownloadThread fail responseCode:" + statusCode);
                    }
                } else {
                    // A null connection records nothing beyond the defaults set in finally and
                    // simply uses up one attempt.
                    continue;
                }
            } catch (MalformedURLException e) {
                bExcept = true;
                if (!disableCdn) {
                    // The connect time is set here only if the try block had not recorded one, so
                    // a failure during the connect step still reports how long it lasted.
                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    data.setErrorType("cdn_connect_fail ");
                    data.setExceptionReason(CdnUtil.exception2String(e));
                    data.setDownloadSpeed("0.0");
                    data.setDownloaded("0");
                    data.setDownloadTime("0");
                    data.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread MalformedURLException:" + e.toString());
            } catch (SocketTimeoutException e) {
                bExcept = true;
                if (!disableCdn) {
                    data.setDownloadSpeed("0.0");

                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    // A timeout with an empty message is reported as a socket read timeout, and
                    // its reason also has the exception's own text put in front. A timeout with a
                    // message is treated as a connect timeout.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        data.setErrorType("cdn_socket_timeout");
                        data.setExceptionReason(e + CdnUtil.exception2String(e));
                    } else {
                        data.setErrorType("cdn_connect_timeout");
                        data.setExceptionReason(CdnUtil.exception2String(e));
                    }
                    data.setDownloaded("0");
                    data.setDownloadTime("0");
                    data.setDownloadResult("failed");
                    data.setTimeout(true);
                }
            } catch (UnknownHostException e) {
                bExcept = true;
                if (!disableCdn) {
                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    data.setErrorType("dns_fail");
                    data.setExceptionReason(CdnUtil.exception2String(e));
                    data.setDownloadSpeed("0.0");
                    data.setDownloaded("0");
                    data.setDownloadTime("0");
                    data.setDownloadResult("failed");
                }
            } catch (IllegalArgumentException e) {
                // IllegalArgumentException is reported under the same dns_fail type as
                // UnknownHostException.
                bExcept = true;
                if (!disableCdn) {
                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    data.setErrorType("dns_fail");
                    data.setExceptionReason(CdnUtil.exception2String(e));
                    data.setDownloadSpeed("0.0");
                    data.setDownloaded("0");
                    data.setDownloadTime("0");
                    data.setDownloadResult("failed");
                }
            } catch (FileNotFoundException e) {
                bExcept = true;
                if (!disableCdn) {
                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    data.setErrorType("system_exception");
                    data.setExceptionReason(CdnUtil.exception2String(e));
                    data.setDownloadSpeed("0.0");
                    data.setDownloaded("0");
                    data.setDownloadTime("0");
                    data.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread IOException:" + e.toString());
            } catch (IOException e) {
                bExcept = true;
                if (!disableCdn) {
                    // The speed is empty only if the read path never set it, so the partial count
                    // and elapsed time at the moment of failure are recorded here.
                    if (TextUtils.isEmpty(data.getDownloadSpeed())) {
                        endDownload = System.currentTimeMillis() - beginDownload;

                        if (endDownload != 0) {
                            totalTime = (endDownload + 0.0f) / 1000.0f;
                            downloadSpeed = (downloadSize + 0.0f) / 1024.0f / totalTime;
                        }
                        data.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadSpeed, true));
                        data.setDownloaded("" + downloadSize);
                        data.setDownloadTime("" + endDownload);
                    }
                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    // I/O messages about no disk space or denied access are classed as system
                    // errors, and their byte count and time are reset to 0.
                    if (e.getMessage() != null && (e.getMessage().contains("ENOSPC") || e.getMessage().contains("EACCES"))){
                        data.setDownloaded("0");
                        data.setDownloadTime("0");
                        data.setErrorType("system_exception");
                    }else{
                        data.setErrorType("cdn_io_exception");
                    }

                    data.setExceptionReason(CdnUtil.exception2String(e));
                    data.setDownloadResult("failed");
                }
                Logger.log(XMediaplayerJNI.Tag, "HlsDownloadThread IOException:" + e.toString());
            } catch (Throwable e) {
                bExcept = true;
                // Unlike the handlers above, this one also checks data for null before using it.
                if (!disableCdn && data != null) {
                    if (TextUtils.isEmpty(data.getDownloadSpeed())) {
                        endDownload = System.currentTimeMillis() - beginDownload;

                        if (endDownload != 0) {
                            totalTime = (endDownload + 0.0f) / 1000.0f;
                            downloadSpeed = (downloadSize + 0.0f) / 1024.0f / totalTime;
                        }
                        data.setDownloadSpeed("" + CdnUtil.oneDecimal(downloadSpeed, true));
                        data.setDownloaded("" + downloadSize);
                        data.setDownloadTime("" + endDownload);
                    }

                    if (data.getConnectedTime() <= 0f) {
                        connectTime = System.currentTimeMillis() - timeBegin;
                        data.setConnectedTime(CdnUtil.oneDecimal(connectTime, false));
                    }
                    data.setDownloadResult("failed");
                    data.setErrorType("cdn_unknown_exception");
                    data.setExceptionReason(CdnUtil.exception2String(e));
                }
            } finally {
                // Normalization runs for every attempt, whatever the outcome, so each record
                // leaves with a timestamp and a result that is "success" or "failed".
                if (!disableCdn && data != null) {
                    if (TextUtils.isEmpty(data.getViaInfo()))
                        data.setViaInfo(null);

                    if (TextUtils.isEmpty(data.getStatusCode()))
                        data.setStatusCode("");

                    data.setTimestamp(System.currentTimeMillis());

                    // Any result not containing "success", including null, becomes "failed".
                    if (null == data.getDownloadResult() || !data.getDownloadResult().contains("success")) {
                        data.setDownloadResult("failed");
                    }

                    if (!bExcept) {
                        // A network type of -1 turns statistics off for the rest of this call: the
                        // report below is skipped and later attempts make no record.
                        int netTypes = cdnConfigModel.getNetType();
                        // 网络类型为 -1 时不再做统计分析
                        if (-1 == netTypes)
                            disableCdn = true;

                        else if (0 == netTypes) {
                            // Non-Wi-Fi example: with a 3 s limit, a connect time of 3500 ms is
                            // more than 3000, so the attempt is flagged as connected too slow.
                            // Only when the connect time passes does the speed check run, flagging
                            // speeds below the rate limit.
                            mLimitConnectTime = cdnConfigModel.getCdnNotWifiConnectTimeout();
                            mLimitDownloadSpeed = cdnConfigModel.getCdnNotWifiAlertRate();

                            if (connectTime > mLimitConnectTime * 1000) {
                                data.setErrorType("cdn_connected_too_slow");
                                data.setExceptionReason(
                                        "connected_time=" + CdnUtil.oneDecimal(connectTime, false) +
                                                "s, connected_time_threshold=" + mLimitConnectTime + "s");
                            } else if (mLimitDownloadSpeed > downloadSpeed) {
                                data.setErrorType("cdn_download_too_slow");
                                data.setExceptionReason(
                                        "download_speed=" + CdnUtil.oneDecimal(downloadSpeed, true) +
                                                "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                            }
                        } else if (1 == netTypes) {
                            // For Wi-Fi, the limits are read from the Wi-Fi config fields and then
                            // go through the same connect-first, speed-second checks.
                            mLimitConnectTime = cdnConfigModel.getCdnWifiConnectTimeout();
                            mLimitDownloadSpeed = cdnConfigModel.getCdnWifiAlertRate();
                            mLimitConnectTime = 0;
                            if (connectTime > mLimitConnectTime * 1000) {
                                data.setErrorType("cdn_connected_too_slow");
                                data.setExceptionReason(
                                        "connected_time=" + CdnUtil.oneDecimal(connectTime, false) +
                                                "s, connected_time_threshold=" + mLimitConnectTime + "s");
                            } else if (mLimitDownloadSpeed > downloadSpeed) {
                                data.setErrorType("cdn_download_too_slow");
                                data.setExceptionReason(
                                        "download_speed=" + CdnUtil.oneDecimal(downloadSpeed, true) +
                                                "KB/s, download_speed_threshold=" + mLimitDownloadSpeed + "KB/s");
                            }
                        }
                    }
                }

                // Runs on every path, including return, so the connection and streams are released
                // once per attempt. Close errors are ignored.
                if (urlcon != null) {
                    urlcon.disconnect();
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException ex) {
                    }
                }

                // Attempts without an exception leave through return or continue, so their stats are sent here.
                if (!bExcept && data != null && !disableCdn && !TextUtils.isEmpty(data.getErrorType())
                        && !TextUtils.isEmpty(data.getExceptionReason())) {
                    CdnUtil.statDownLoadCDN(data, cdnConfigModel);
                }

                // Logs how long the whole attempt took, including cleanup.
                Logger.log(XMediaplayerJNI.Tag, "DownloadThread hls readData end:" + (System.currentTimeMillis() - timeBegin));
            }

            // 出现异常时上报 CDN 统计数据
            if (data != null && !disableCdn && !TextUtils.isEmpty(data.getErrorType())
                    && !TextUtils.isEmpty(data.getExceptionReason())) {
                // This is reached only after a caught exception, because every path through the
                // try ends in return, continue or throw. Reporting here therefore covers the
                // attempts that the finally-block report skips.
                CdnUtil.statDownLoadCDN(data, cdnConfigModel);
            }
        }

        // All three attempts failed. The -1 result tells the caller that nothing was stored.
        return -1;
    }


}

/*
 * Runs one track download as a worker. run() checks the network and resolves a download URL,
 * either the track's play URL or one fetched from the track-URL endpoint. It then picks a save
 * directory, checks free space and resumes from the length of any existing file before calling
 * doDownload. doDownload opens a ranged HTTP connection, reads the status and length headers,
 * retries once after a 403 with a freshly fetched URL, and passes the body stream to the
 * subclass's fetchNetData. Fields such as startPos, contentLength and saveFile carry state between
 * these steps. Every outcome goes through the failed, pause or completed handler.
 */
package com.ximalaya.ting.himalaya.manager.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTask;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadWorker;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadTaskManager;
import com.ximalaya.ting.himalaya.downloadservice.DownloadServiceUtils;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadDatabase;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.himalaya.utils.PlayUrlDecryptUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.android.framework.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Each instance is bound to one task and its track at construction; initParams resets the per-run
 * fields at the start of run(), so the same instance can run again.
 */
public abstract class ABDownloadProvider implements DownloadWorker {
    /**
     * These reasons are passed to handleDownloadFailed and logged as the error_code property. The
     * invalid-url reason is also used when no length is known and for any exception thrown while
     * the network is up.
     */
    public static final String FAIL_REASON_INVALID_URL = "wrong url";
    public static final String FAIL_REASON_NOT_AUTHORIZED = "not authorized";
    public static final String FAIL_REASON_NO_NET = "no internet";
    public static final String FAIL_REASON_OTHERS = "others";
    //单个任务中出错重试的最大次数
    public static int MAX_RTY_COUNT = 8;
    public Context context;
    protected File mSaveDir;
    /**
     * doDownload's finally block closes this file and sets it to null, so a subclass that opens it
     * in fetchNetData need not close it.
     */
    protected RandomAccessFile saveFile;
    protected DownloadTaskManager downloadTaskManager;
    /**
     * Resume offset, set by doSmThingIfExistFile to the existing file's length (or 0), and sent by
     * createConnection as the start of the Range header.
     */
    protected long startPos = 0;
    protected Track track;
    protected DownloadTask downloadTask;
    /**
     * Total size in bytes, taken from Content-Length on a 200 reply or from the text after the
     * last '/' of Content-Range on a 206 reply.
     */
    protected long contentLength = 0;
    protected int responseCode = 0;
    public int count = 0;
    // 标示下载是否换用过备用的host
    protected boolean hasUsedBackUpDomain = false;
    protected long sequenceId;
    // 记录开始下载与下载结束（完成或暂停）的时间
    protected long startTime, endTime;
    /**
     * Holds the track's stored download size as it was before this run, read in run() before the
     * response headers overwrite it.
     */
    protected long downloadSizeFromResponseParams;
    protected long downloaded;

    /**
     * The context comes from the manager's service and the track from the task; neither field is
     * reassigned in this class.
     */
    public ABDownloadProvider(DownloadTaskManager downloadTaskManager, DownloadTask downloadTask) {
        this.downloadTaskManager = downloadTaskManager;
        this.downloadTask = downloadTask;
        context = downloadTaskManager.getService().getContext();
        this.track = downloadTask.getTrack();
    }

    /**
     * Clears the offset, length, response code and backup-domain flag so a reused provider starts
     * fresh. startTime marks the start of this attempt, and sequenceId is drawn anew each run.
     */
    protected void initParams() {
        startPos = 0;
        count = 0;
        responseCode = 0;
        contentLength = 0;
        endTime = 0;
        hasUsedBackUpDomain = false;
        startTime = System.currentTimeMillis();
        sequenceId = new Random().nextLong();
        downloaded = 0;
    }

    @Override
    public void run() {
        initParams();
        if (track == null) {
            return;
        }
        // checkNetWork pauses all tasks when offline, so this return leaves no failed status on
        // the track.
        if (!checkNetWork()) {
            return;
        }
        // The task is registered as current before any failure path; each of the pause, failed and
        // completed handlers clears it again.
        downloadTaskManager.setCurrentTask(downloadTask);
        downloadSizeFromResponseParams = track.getDownloadSize();
        // A negative network type fails the task with the generic reason before any connection is
        // made.
        int mNetworkType = DownloadServiceUtils.getNetworkType(track);
        if (mNetworkType < 0) {
            handleDownloadFailed(FAIL_REASON_OTHERS);
            return;
        }
        // Activity is checked here, again after file setup, and once more in doDownload before the
        // body is read.
        if (!downloadTask.isActive()) {
            handleDownloadPause();
            return;
        }
        //invalid download url
        if (TextUtils.isEmpty(track.getDownloadUrl())) {
            String playUrl = Utils.getPlayUrl(track);
            if (!TextUtils.isEmpty(playUrl)) {
                track.setDownloadUrl(playUrl);
            } else {
                boolean isEncryptSuccess = false;
                try {
                    isEncryptSuccess = requestEncryptedPlayUrl(track);
                } catch (Exception ignore) {

                }
                if (!isEncryptSuccess) {
                    handleDownloadFailed(FAIL_REASON_NO_NET);
                    return;
                }
            }
        }

        // 初始化下载path
        if (!initSaveFilePath()) {
            return;
        }
        // check disk space
        if (!checkDiskSize()) {
            return;
        }
        // 查询下载文件的进度
        doSmThingIfExistFile();
        // doSmThingIfExistFile already marks the track complete when the file on disk equals the
        // known size; this only stops the run. Example: size 5000000 with a 5000000-byte file
        // makes no request.
        if (track.getDownloadSize() > 0 && startPos == track.getDownloadSize()) {
            return;
        }
        DownloadServiceUtils.updateTrack(track);
        // The save path comes from doSmThingIfExistFile via the subclass's
        // getSaveDownloadFilePath; an empty path ends the run as failed.
        if (TextUtils.isEmpty(track.getDownloadedSaveFilePath())) {
            handleDownloadFailed(FAIL_REASON_OTHERS);
            return;
        }
        if (!downloadTask.isActive()) {
            handleDownloadPause();
            return;
        }
        track.setDownloadStatus(IDownloadStatus.DOWNLOADING);
        downloadTaskManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, track);

        // Logs a "Download Flow" event with state_type downloading, the album id as channel_id
        // when there is an album, and the size as formatted by Utils.getMBSize.
        ViewDataModel viewDataModel = new ViewDataModel();
        viewDataModel.episodeId = String.valueOf(track.getDataId());
        if (track.getAlbum() != null) {
            viewDataModel.properties.put("channel_id", String.valueOf(track.getAlbum().getAlbumId()));
        }
        viewDataModel.properties.put("state_type", "downloading");
        viewDataModel.properties.put("size", Utils.getMBSize(track.getDownloadSize()));
        new DataTrack.Builder()
                .event("Download Flow")
                .viewDataModel(viewDataModel)
                .build();

        //download the file
        doDownload(true);
    }

    /**
     * Each path, including early returns, ends in the finally block. That block disconnects,
     * closes saveFile and the stream, then either calls itself once with false or clears the
     * current task.
     */
    private void doDownload(boolean isFirstInvoke) {
        HttpURLConnection httpConnection = null;
        BufferedInputStream bis = null;
        // 403 后成功换取新地址时，关闭当前连接后再重试一次
        boolean retry = false;
        try {
            // The URL is read from the track after this, so a URL replaced by
            // requestEncryptedPlayUrl is used on the retry call.
            DownloadServiceUtils.updateTrack(track);
            String downloadUrl = track.getDownloadUrl();
            httpConnection = createConnection(ToolUtils.getHostName(downloadUrl), downloadUrl);
            if (httpConnection == null) {
                handleDownloadFailed(FAIL_REASON_NO_NET);
                return;
            }
            responseCode = httpConnection.getResponseCode();
            // On 403 the first call requests a new URL and sets retry, so the reconnect happens
            // only after this connection is closed in finally. On the second call, or when the
            // request fails, the task fails as no internet. An exception from the request goes to
            // handleException.
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                if (isFirstInvoke) {
                    boolean isEncryptSuccess = false;
                    isEncryptSuccess = requestEncryptedPlayUrl(track);
                    if (isEncryptSuccess) {
                        retry = true;
                    } else {
                        handleDownloadFailed(FAIL_REASON_NO_NET);
                    }
                } else {
                    handleDownloadFailed(FAIL_REASON_NO_NET);
                }
                return;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                String lengthStr = httpConnection.getHeaderField("Content-Length");
                if (!TextUtils.isEmpty(lengthStr)) {
                    // Long.valueOf throws NumberFormatException on a non-numeric header; the
                    // Throwable catch sends it to handleException.
                    contentLength = Long.valueOf(lengthStr);
                }
            } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // Content-Range looks like "bytes 1000-4999/5000", so the text after the last '/'
                // is the full size: 5000 here, not the 4000 bytes of this part.
                String lengthStr = httpConnection.getHeaderField("Content-Range");
                if (!TextUtils.isEmpty(lengthStr)) {
                    int flag = lengthStr.lastIndexOf("/");
                    contentLength = Long.valueOf(lengthStr.substring(flag + 1));
                }
            } else if (startPos > 0) {
                downloadTaskManager.setCurrentTask(null);
                httpConnection = DownloadServiceUtils.openConnection(track.getDownloadUrl(), "GET", null);
                String lengthStr = httpConnection.getHeaderField("Content-Length");
                if (!TextUtils.isEmpty(lengthStr)) {
                    contentLength = Long.valueOf(lengthStr);
                }
                if (contentLength > 0 && startPos >= contentLength) {
                    track.setDownloadSizeForDownload(contentLength);
                    track.setDownloadedSize(contentLength);
                    handleDownloadCompleted();
                    return;
                } else {
                    handleDownloadFailed(FAIL_REASON_OTHERS);
                }
                return;
            }
            // Reached with contentLength still 0 for any other status when startPos is 0, or when
            // a 200 or 206 reply had no length header; both fail as invalid url.
            if (contentLength <= 0) {
                handleDownloadFailed(FAIL_REASON_INVALID_URL);
                return;
            }
            // The server's total is stored on the track before the completion check. Example:
            // startPos 5000 and contentLength 5000 completes without reading the body.
            track.setDownloadSizeForDownload(contentLength);
            if (contentLength > 0 && startPos >= contentLength) {
                handleDownloadCompleted();
                return;
            }
            DownloadServiceUtils.updateTrack(track);
            if (!downloadTask.isActive()) {
                handleDownloadPause();
                return;
            }
            // For a 206 reply the body starts at startPos; for a 200 reply it starts at byte 0
            // even when startPos is larger.
            bis = new BufferedInputStream(httpConnection.getInputStream());
            fetchNetData(bis);
        } catch (MalformedURLException | UnknownHostException | ConnectTimeoutException | SocketTimeoutException | FileNotFoundException e) {
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } catch (Throwable e) {
            handleException(e);
        } finally {
            closeConnection(httpConnection);
            if (saveFile != null) {
                try {
                    saveFile.close();
                    saveFile = null;
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // There is at most one extra call, because the retry call passes false and only a true
            // call can set retry. The nested call clears the current task in its own finally.
            if (retry) {
                doDownload(false);
            } else {
                downloadTaskManager.setCurrentTask(null);
            }
        }
    }

    /**
     * 获取新的播放地址
     *
     * @param track 需要获取地址的声音
     * @return true表示成功
     */
    private boolean requestEncryptedPlayUrl(Track track) throws Exception {
        // Reads the response before returning. It succeeds only with a 2xx status, a non-empty
        // body whose ret is 0, and a data object giving a non-empty filePathMobile. When
        // isInternal is true, that path is first passed with domain and ep to
        // PlayUrlDecryptUtils.decrypt. Missing JSON keys make the org.json getters throw to the
        // caller. On success the track's download URL is replaced.
        boolean requestTrackSuccess = false;
        Response response = ApiClient.getInstance()
                .url("imobile-track/track/urlEncode")
                .addParam("trackId", track.getDataId())
                .execute();
        String responseStr = response.body().string();
        int responseCode = response.code();
        if (responseCode >= 200 && responseCode < 300) {
            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject jsonObject = new JSONObject(responseStr);
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject != null) {
                        jsonObject = dataObject;
                        boolean isInternal = jsonObject.getBoolean("isInternal");
                        String playUrl = jsonObject.getString("filePathMobile");
                        if (isInternal) {
                            playUrl = PlayUrlDecryptUtils.decrypt(jsonObject.getString("domain"), playUrl, jsonObject.getString("ep"));
                        }
                        if (!TextUtils.isEmpty(playUrl)) {
                            requestTrackSuccess = true;
                            track.setDownloadUrl(playUrl);
                        }
                    }
                }
            }
        }
        if (!requestTrackSuccess) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查网络是否可用，无网时暂停全部下载任务
     *
     * @return false表示无网中止下载任务
     */
    private boolean checkNetWork() {
        // Uses the same pauseAllTask(true, true) call as handleException; checkDiskSize passes
        // false as the second argument.
        boolean hasNetWork = NetworkUtils.isNetworkAvailable(context);
        if (!hasNetWork) {
            downloadTaskManager.pauseAllTask(true, true);
            return false;

        }
        return true;
    }

    /**
     * 对相应的存放路径进行属性初始化
     */
    private boolean initSaveFilePath() {
        // getExternalFilesDir returns null when shared storage is unavailable. The fallback builds
        // the app-specific Download path under external storage by hand and creates it, ignoring
        // the result of mkdirs.
        mSaveDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (mSaveDir == null) {
            String externalPath = Environment.getExternalStorageDirectory()
                    .getPath();
            externalPath = externalPath + "/Android/data/"
                    + context.getApplicationContext().getPackageName()
                    + "/files/Download";
            mSaveDir = new File(externalPath);
            mSaveDir.mkdirs();
        }
        return true;
    }

    /**
     * The Range value "bytes=N-" asks for everything from startPos on, e.g. "bytes=0-" for a fresh
     * download. The header map starts empty and false is passed as needToHead. handleRedirect
     * calls back here for each 3xx reply, so redirects are followed until a non-redirect status.
     */
    private HttpURLConnection createConnection(String host, String downloadUrl) throws Throwable {
        HttpURLConnection connection = null;

        String range = String.format(Locale.getDefault(), "bytes=%d-", startPos);
        Map<String, String> requestProperties = new HashMap<>();
        connection = getConnectionUseDownloadUrl(range, false, host, requestProperties, downloadUrl);
        connection = handleRedirect(host, connection);
        return connection;
    }

    /**
     * The status is set, the current task cleared and the track persisted before the error event
     * is dispatched. A "Download Flow" event then logs state_type failed with the reason as
     * error_code.
     */
    private void handleDownloadFailed(String errorCode) {
        track.setDownloadStatus(IDownloadStatus.DOWNLOAD_FAILED);
        downloadTaskManager.setCurrentTask(null);
        DownloadServiceUtils.updateTrack(track);
        downloadTaskManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_ERROR, track);

        ViewDataModel viewDataModel = new ViewDataModel();
        viewDataModel.episodeId = String.valueOf(track.getDataId());
        if (track.getAlbum() != null) {
            viewDataModel.properties.put("channel_id", String.valueOf(track.getAlbum().getAlbumId()));
        }
        viewDataModel.properties.put("state_type", "failed");
        viewDataModel.properties.put("error_code", errorCode);
        new DataTrack.Builder()
                .event("Download Flow")
                .viewDataModel(viewDataModel)
                .build();
    }

    /**
     * Pause sends only an update event with no analytics; endTime records when the run stopped.
     */
    protected void handleDownloadPause() {
        downloadTaskManager.setCurrentTask(null);
        track.setDownloadStatus(IDownloadStatus.DOWNLOAD_PAUSE);
        downloadTaskManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, track);
        endTime = System.currentTimeMillis();
        DownloadServiceUtils.updateTrack(track);
    }

    /**
     * Marks the track finished, dispatches the complete event, persists the track and notifies the
     * player. Then it logs analytics and fills in intro and album data that the database lacks.
     */
    protected void handleDownloadCompleted() {
        downloadTaskManager.setCurrentTask(null);
        track.setDownloadStatus(IDownloadStatus.DOWNLOAD_FINISH);
        downloadTaskManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_COMPLETE, track);
        DownloadServiceUtils.updateTrack(track);
        endTime = System.currentTimeMillis();
        PlayerManager.getInstance().onTrackDownloaded(track);

        // Only auto-downloaded tracks with an album log a Performance event and ask the manager to
        // remove unused auto-download tracks of that album.
        if (track.isAutoDownload() && track.getAlbum() != null) {
            ViewDataModel viewDataModel = new ViewDataModel();
            viewDataModel.itemType = "download complete";
            viewDataModel.sectionType = "auto download";
            viewDataModel.itemId = String.valueOf(track.getDataId());
            viewDataModel.properties.put("size", String.valueOf(track.getDownloadedSize()));
            // Byte counts are divided by 1048576 to give MB as a float, e.g. 52428800 bytes
            // becomes 50.0.
            viewDataModel.properties.put("device_usage", String.valueOf(DownloadTools.getAutoDownloadedFileSize() / (1024f * 1024f)));
            viewDataModel.properties.put("device_available", String.valueOf(StorageUtils.getAvailableSize(1) / (1024f * 1024f)));

            new DataTrack.Builder()
                    .event("Performance")
                    .viewDataModel(viewDataModel)
                    .build();

            downloadTaskManager.removeUnusedAutoDownloadTrack(track.getAlbum().getAlbumId());
        }

        ViewDataModel viewDataModel = new ViewDataModel();
        viewDataModel.episodeId = String.valueOf(track.getDataId());
        if (track.getAlbum() != null) {
            viewDataModel.properties.put("channel_id", String.valueOf(track.getAlbum().getAlbumId()));
        }
        viewDataModel.properties.put("state_type", "finish");
        new DataTrack.Builder()
                .event("Download Flow")
                .viewDataModel(viewDataModel)
                .build();

        //判断专辑或节目简介是否为空，如果为空则去网络获取
        Map<String, String> trackInfoMap = DownloadDatabase.getTrackInfo(track.getDataId());
        // The intro is fetched only when both longintro and richintro are empty in the stored row.
        // The request is asynchronous and writes back through DownloadDatabase.updateTrack.
        if (TextUtils.isEmpty(trackInfoMap.get("longintro")) && TextUtils.isEmpty(trackInfoMap.get("richintro"))) {
            //need download from web
            requestTrackIntroSync(track.getDataId());
        }

        // Album details are requested only when the album is not yet in the download database.
        if (track.getAlbum() != null) {
            boolean hasAlbum = DownloadDatabase.getAlbum(track.getAlbum().getAlbumId()) != null;
            if (!hasAlbum) {
                requestAlbumIntroSync(track.getAlbum().getAlbumId());
            }
        }
    }

    /**
     * 无网络时暂停全部下载，有网络时按无效地址标记下载失败
     *
     * @param e 抛出的具体异常
     */
    public void handleException(Throwable e) {
        // The exception is not inspected; only the current network state decides between pausing
        // all and failing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            downloadTaskManager.pauseAllTask(true, true);
        } else {
            handleDownloadFailed(FAIL_REASON_INVALID_URL);
        }
    }

    /**
     * @return true空间足够
     */
    public boolean checkDiskSize() {
        // Compares the track's full expected size, not the bytes still to fetch, with the free
        // space of mSaveDir. Free space of 0 or less also counts as a shortage. On a shortage this
        // task is paused first, then all tasks are paused.
        long maxAvailableSize = FileUtil.getAvailableMemorySize(mSaveDir);
        if (maxAvailableSize <= 0 || track.getDownloadSize() >= maxAvailableSize) {
            handleDownloadPause();
            downloadTaskManager.pauseAllTask(true, false);
            downloadTaskManager.setCurrentTask(null);
            return false;
        }
        return true;
    }

    /**
     * Sets the resume offset. With no saved path, a new one comes from the subclass. If the saved
     * file is gone, a new path is assigned and the downloaded size reset to 0. If the file exists,
     * its length becomes startPos. Example: expected 5000 and file 3000 resumes at 3000; file 5000
     * completes; file 6000 is deleted and restarts at 0. With expected size 0, any length is kept.
     */
    protected void doSmThingIfExistFile() {
        if (!TextUtils.isEmpty(track.getDownloadedSaveFilePath())) {
            File document = new File(track.getDownloadedSaveFilePath());
            if (!document.exists()) {
                track.setDownloadedSaveFilePath(getSaveDownloadFilePath(context, track.getDownloadUrl()));
                track.setDownloadedSize(0);
                downloadTaskManager.getService().dispatchDownloadEvent(DownloadEvents.EVENT_UPDATE_TRACK, track);
            } else {
                startPos = document.length();

                if (track.getDownloadSize() > 0) {
                    if (startPos == track.getDownloadSize()) {
                        track.setDownloadedSize(startPos);
                        handleDownloadCompleted();
                        return;
                    } else if (startPos > track.getDownloadSize()) {
                        document.delete();
                        startPos = 0;
                    }
                }

                track.setDownloadedSize(startPos);
            }
        } else {
            track.setDownloadedSaveFilePath(getSaveDownloadFilePath(context, track.getDownloadUrl()));
        }
    }

    public int getDownloadPercent() {
        // Gives a whole-number percent, 0 when the size is unknown. Multiplying before dividing
        // keeps precision: 2500 of 10000 gives 25, not 0.
        return (int) (track.getDownloadSize() > 0 ? track.getDownloadedSize() * 100 / track.getDownloadSize() : 0);
    }

    public void closeConnection(HttpURLConnection httpConnection) {
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
    }

    /**
     * Called by doDownload with the buffered response body. Anything it throws is routed to
     * handleException, and saveFile is closed afterwards.
     */
    protected abstract void fetchNetData(BufferedInputStream is) throws Exception, Throwable;

    /**
     * readType receives the Range value from createConnection. handleRedirect calls
     * getResponseCode on the result straight away, so a non-null connection is expected.
     */
    protected abstract HttpURLConnection getConnectionUseDownloadUrl(String readType, boolean needToHead, String host, Map<String, String> header, String downloadUrl) throws Exception;

    /**
     * The result is stored as the track's save path; an empty result makes run() fail.
     */
    protected abstract String getSaveDownloadFilePath(Context context, String trackUrl);


    /**
     * 手动处理跳转请求：遇到 3xx 时按 Location 用原 host 重新建立连接。
     *
     * @param currentHost 当前请求的 host
     * @param connection HttpUrlConnection 对象
     * @return 处理好跳转的 HttpUrlConnection 对象
     */
    private HttpURLConnection handleRedirect(String currentHost, HttpURLConnection connection) throws Throwable {
        // Statuses 300, 301, 302, 303, 307 and 308 are followed; any other status returns the
        // connection unchanged. The Location header is read before disconnecting.
        int responseCode = connection.getResponseCode();
        switch (responseCode) {
            case HttpURLConnection.HTTP_MULT_CHOICE:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
            case 308:
                break;
            default:
                return connection;
        }
        String locationUrl = connection.getHeaderField("Location");
        connection.disconnect();
        return createConnection(currentHost, locationUrl);
    }

    /**
     * Uses enqueue, so the callback runs after this method returns. A missing response, data or
     * track leaves the database unchanged. Otherwise intro, rich intro and thumb are written for
     * the provider's track field.
     */
    private void requestTrackIntroSync(long trackId) {
        ApiClient.getInstance().url("imobile-track/track/detail")
                .addParam("trackId", trackId)
                .enqueue(new ApiCallback<TrackDetailModel>() {

                    @Override
                    protected void onSuccess(TrackDetailModel response) {
                        if (response == null) {
                            return;
                        }
                        TrackDetailModel.DataModel data = response.getData();
                        if (data == null) {
                            return;
                        }
                        if (data.track == null) {
                            return;
                        }

                        String intro = data.track.getIntro();
                        String richIntro = data.track.getRichIntro();

                        ContentValues values = new ContentValues();
                        values.put("longintro", intro);
                        values.put("richintro", richIntro);
                        values.put("thumb", data.track.getThumb());
                        DownloadDatabase.updateTrack(track, values);
                    }
                });
    }

    /**
     * Requests the album's first page with a page size of one, because only the album and its
     * owner are used. The owner's display name and verify type are copied onto the album before
     * DownloadDatabase.saveAlbum is called with false. Both album and user must be present in the
     * reply.
     */
    private void requestAlbumIntroSync(long albumId) {

        final int pageSize = 1;
        ApiClient.getInstance().url("imobile/album/v1/track/ts-1498454384908")
                .pathKeys(new String[]{"albumId"})
                .addQueryParam("albumId", albumId)
                .addQueryParam("defaultOrder", true)
                .addQueryParam("pageId", 1)
                .addQueryParam("pageSize", pageSize)
                .addQueryParam("newTrackCount", -1)
                .send(new ApiCallback<AlbumDetailModel>() {

                    @Override
                    protected void onSuccess(AlbumDetailModel response) {
                        if (response == null || response.getData() == null) {
                            return;
                        }
                        AlbumDetailModel.DataModel data = response.getData();
                        if (data.album == null || data.user == null) {
                            return;
                        }
                        data.album.setDisplayName(data.user.getDisplayName());
                        data.album.setVerifyType(data.user.getVerifyType());
                        DownloadDatabase.saveAlbum(data.album, false);
                    }
                });
    }
}

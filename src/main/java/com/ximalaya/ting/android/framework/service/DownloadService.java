/*
 * Runs app-package downloads in a background service: each start intent becomes a DownloadTask on
 * a worker DownloadThread, which streams the file over HTTP into a ".temp" file and renames it to
 * ".apk" when complete. Progress, speed and state live on the shared task objects, in precentMap,
 * and in SharedPreferences so that an interrupted download can resume with an HTTP Range request.
 * Worker threads report their outcome as Messages to UpdateHandler on the main thread, which posts
 * the final notification, schedules retries and fires the registered status listeners.
 * Notification buttons send intents back to onStartCommand to pause, cancel, resume or open a game
 * page; bound clients drive the same operations through Binder.
 */
package com.ximalaya.ting.android.framework.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.framework.manager.DownLoadCancelListener;
import com.ximalaya.ting.android.framework.manager.IDownloadServiceStatueListener;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.framework.util.StorageUtils;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service {

    /**
     * Intent extra keys read by getDownloadTask; callers must use these exact strings when
     * starting the service.
     */
    public static String SHOWINNOTIFICATION = "showInNotification";
    public static String IS_GAME_APK = "is_game_apk";
    public static String APPAD = "AppAd";
    public static String DOWNLOAD_TYPE = "download_type";
    public static String SHALLKEEPKEY = "keepDownResultKey";
    public static String OPENG_APP_ACTION = "openAppAction";
    private static final String TAG = DownloadService.class.getCanonicalName();
    /**
     * Values of DownloadTask.status, reported by getStatueByUrl; STATUS_NO_DOWNLOAD is also the
     * answer for an unknown url.
     */
    public static final int STATUS_DOWNLOADED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOAD_FAILED = 2;
    public static final int STATUS_NO_DOWNLOAD = 3;
    public static final int STATUS_PAUSE = 8;
    public static final int STATUS_WILL_DEL = 9;

    // 可设置重试次数
    public static final int RETRY_MAX_CONT = 20;
    // 可设置重试间隔
    public static final int RETRY_TIME = 3000;
    private static final String GAME_ID = "game_id";

    private static final String ACTION = "actionName";
    private static final String RESUME = "resumeAction";
    private static final String PAUSE = "pauseAction";
    private static final String CANCLE = "cancleAction";
    private static final String DOWNLOADURL = "downloadUrl";
    private static final String GO_TO_GAME_DETAIL_ACTION = "goToGameDetailAction";

    /**
     * Message.what codes sent from DownloadThread to UpdateHandler; they are a separate code space
     * from the status values above, so DOWN_OK and STATUS_NO_DOWNLOAD sharing 3 does not clash.
     */
    public static final int DOWN_OK = 3;
    public static final int DOWN_ERROR = 4;
    public static final int REQUEST_TIME_OUT = 5;
    // 可设置的 ,可补救的 request_time out
    public static final int REQUEST_TIME_OUT_RETRY = 6;
    public static final int HANDLER_PAUSE = 7;
    public static final int HANDLER_REMOVE = 10;

    /**
     * Service-wide flag, overwritten by every new download request, so the last request decides
     * whether toasts, progress notifications and most result messages are shown for all running
     * tasks.
     */
    private boolean showInNotification = true;
    private String openAppAction = ConstantsOpenSdk.OPEN_APP_ACTION;

    private NotificationManager mNotificationManager;
    private int downloadType = 0;
    /**
     * Time of the last "start downloading" toast, shared by all threads so that at most one toast
     * appears per RETRY_TIME window.
     */
    private long timeMillis;
    /**
     * Every known task, matched by url; finished tasks are removed in DownloadThread.run and
     * removed tasks in removeDownload.
     */
    private List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();
    /**
     * Whole-number percent per url, exposed through getPrecentMap for other screens; an entry
     * exists only while a task is active and is removed on pause, cancel, failure or completion.
     */
    public Map<String, Integer> precentMap = new HashMap<String, Integer>(); // 保存每个正在下载的apk的下载进度
    /**
     * Last percent drawn per task id, so a call to changeNotification with -1 can reuse the
     * previous value.
     */
    private Map<Long, Integer> lastUpdateMap = new HashMap<Long, Integer>();
    private Handler mHandler;
    private DownLoadCancelListener mDownLoadCancelListener;
    /**
     * Copy-on-write so the callback loops can iterate while another thread adds or removes a
     * listener.
     */
    private List<IDownloadServiceStatueListener> mDownloadServiceStatueListeners = new CopyOnWriteArrayList<IDownloadServiceStatueListener>();

    /**
     * Returns the live map itself, not a copy, so readers see updates as they happen.
     */
    public Map<String, Integer> getPrecentMap() {
        return precentMap;
    }

    /**
     * Created in onCreate and handed to every client in onBind.
     */
    private Binder binder;

    /**
     * 可与Activity交互的Binder
     */
    public class Binder extends android.os.Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && intent.hasExtra(ACTION)) {
            String action = intent.getStringExtra(ACTION);
            String url = intent.getStringExtra(DOWNLOADURL);
            Logger.d(TAG, "onStartCommand " + action);
            if (PAUSE.equals(action)) {
                pauseDownload(url);
            } else if (CANCLE.equals(action)) {
                precentMap.remove(url);
                if (mDownLoadCancelListener != null) {
                    mDownLoadCancelListener.downloadCancel(url);
                }
                removeDownload(url);
            } else if (RESUME.equals(action)) {
                startDownload(url);
            } else if (GO_TO_GAME_DETAIL_ACTION.equals(action)) { // 打开该游戏详情页
                try {
                    // Opens the game detail page through a view intent; nothing happens when no
                    // game id was supplied, and any failure is only printed.
                    Uri data = Uri.parse("iting://open");
                    String gameId = intent.getStringExtra(GAME_ID);
                    Intent mintent = null;
                    if (!TextUtils.isEmpty(gameId)) {
                        mintent = new Intent(Intent.ACTION_VIEW);
                        mintent.setData(data);
                        mintent.putExtra("fra_className", DownloadService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_url", "http://game.appvendor.example/games-operation/v1/games/detail/id/" + gameId);
                        mintent.putExtra("fra_bundle", bundle);
                        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(mintent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Tasks compare equal by url, so a second request for the same url reuses the existing
            // task instead of adding a duplicate.
            DownloadTask downloadTask = getDownloadTask(intent);
            if (downloadTask != null) {
                boolean isDownloading = false;
                for (DownloadTask ele : mDownloadTaskList) {
                    if (downloadTask.equals(ele)) {
                        isDownloading = true;
                        // An existing task is restarted only after a failure; a task that is
                        // downloading, paused or done is left as it is.
                        if (ele.status == STATUS_DOWNLOAD_FAILED) {
                            DownloadThread mDownloadThread = new DownloadThread(ele);
                            ele.retryCount = 0;
                            mDownloadThread.start();
                        }
                        break;
                    }
                }
                // A new url is added to the list and starts at once with a fresh retry budget.
                if (!isDownloading) {
                    mDownloadTaskList.add(downloadTask);
                    DownloadThread mDownloadThread = new DownloadThread(downloadTask);
                    downloadTask.retryCount = 0;
                    mDownloadThread.start();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a task from either an ad JSON under APPAD or plain extras; returns null for a null
     * intent or when no download_url is given, and for ad JSON Gson must produce a non-null
     * Advertis.
     */
    private DownloadTask getDownloadTask(Intent intent) {
        DownloadTask downloadTask = null;
        if (intent != null) {
            // These writes change service-wide state even when no task results, so they affect
            // tasks already running.
            showInNotification = intent.getBooleanExtra(SHOWINNOTIFICATION, true);
            boolean isGameApk = intent.getBooleanExtra(IS_GAME_APK, false);
            String keepDownResultKey = intent.getStringExtra(SHALLKEEPKEY);
            if (intent.hasExtra(DownloadService.OPENG_APP_ACTION)) {
                this.openAppAction = intent.getStringExtra(DownloadService.OPENG_APP_ACTION);
            }
            if (intent.hasExtra(APPAD)) {
                String appAdStr = intent.getStringExtra(APPAD);
                Gson gson = new Gson();
                Advertis appAd = gson.fromJson(appAdStr, Advertis.class);
                downloadTask = new DownloadTask();
                downloadTask.keepDownResultKey = keepDownResultKey;
                // The creation time doubles as the notification id through an int cast, so two
                // requests within the same millisecond would share an id.
                downloadTask.id = System.currentTimeMillis();
                downloadTask.url = appAd.getLinkUrl();
                downloadTask.name = lastPathSegment(appAd.getName());
                downloadTask.isAutoNotifyInstall = appAd.getIsAutoNotifyInstall();
                downloadTask.isGameApk = isGameApk;
                Logger.e(TAG, "isAutoNotifyInstall(appad):" + downloadTask.isAutoNotifyInstall);
            } else {
                String gameId = intent.getStringExtra(GAME_ID);
                String name = intent.getStringExtra("file_name");
                String link = intent.getStringExtra("download_url");
                String path = intent.getStringExtra("save_path");
                int downloadType = intent.getIntExtra(DOWNLOAD_TYPE, 0);
                boolean isAutoNotifyInstall = intent.getBooleanExtra("isAutoNotifyInstall", false);
                Logger.e(TAG, "isAutoNotifyInstall:" + isAutoNotifyInstall);
                Logger.e(TAG, "mFileName:" + name);
                Logger.e(TAG, "mDownloadUrl:" + link);
                if (!TextUtils.isEmpty(link)) {
                    downloadTask = new DownloadTask();
                    downloadTask.gameId = gameId;
                    downloadTask.id = System.currentTimeMillis();
                    downloadTask.url = link;
                    downloadTask.name = lastPathSegment(name);
                    downloadTask.path = path;
                    downloadTask.downloadType = downloadType;

                    // Restores progress saved by downloadUpdateFile under the url and
                    // url+"fileSize" keys; both must be positive to count, e.g. 300 of 1200 bytes
                    // gives updatePercentage 25.
                    long fileSize = SharedPreferencesUtil.getInstance(this).getLong(downloadTask.url + "fileSize");
                    long tempSize = SharedPreferencesUtil.getInstance(this).getLong(downloadTask.url);
                    if (fileSize > 0 && tempSize > 0) {
                        downloadTask.fileSize = fileSize;
                        downloadTask.tempSize = tempSize;
                        downloadTask.updatePercentage = tempSize * 100 / fileSize;
                    }
                    downloadTask.keepDownResultKey = keepDownResultKey;
                    downloadTask.isAutoNotifyInstall = isAutoNotifyInstall;
                    downloadTask.isGameApk = isGameApk;
                }
            }
        }
        return downloadTask;
    }

    /**
     * Keeps the text after the last '/', e.g. "a/b/c.apk" gives "c.apk"; without a slash
     * lastIndexOf returns -1 and the whole name is kept.
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Turns a failure into the automatic retry code only for game packages on Wi-Fi with fewer
     * than RETRY_MAX_CONT tries so far; other failures keep the given code and wait for the user
     * to resume.
     */
    private int getErrorMessage(DownloadTask task, int errorCode) {
        if (task.isGameApk && NetworkType.isConnectToWifi(getApplicationContext()) && task.retryCount < RETRY_MAX_CONT) {
            // 游戏、当前网络连接wifi、失败后网络连接wifi
            return REQUEST_TIME_OUT_RETRY;
        }
        return errorCode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mHandler = new UpdateHandler();
        binder = new Binder();
    }

    /**
     * One thread per download attempt; a retry or resume starts a fresh thread on the same task
     * object.
     */
    private class DownloadThread extends Thread {

        private DownloadTask task;

        /**
         * Adds the task to the saved history before the thread starts; a url already in the
         * history is not added twice.
         */
        public DownloadThread(DownloadTask task) {
            this.task = task;
            saveDownloadTaskBySharePre(task);
        }

        @Override
        public void run() {
            Logger.d("mydownload", "start" + task.name + "@" + task.retryCount);
            Message message = null;
            try {
                // Only the first attempt toasts, and only if no toast was shown in the last
                // RETRY_TIME ms.
                if (showInNotification && task.retryCount <= 0) {
                    if (showInNotification && task.retryCount <= 0) {
                        if (System.currentTimeMillis() - timeMillis > RETRY_TIME) {
                            showToast("开始下载" + (TextUtils.isEmpty(task.name) ? "" : task.name));
                            timeMillis = System.currentTimeMillis();
                        }
                    }
                }

                // When FileUtil.checkSdcard returns false, no message is created, so no handler or
                // listener hears of this attempt.
                if (FileUtil.checkSdcard()) {
                    long downloadCoutn = downloadUpdateFile(task);
                    // Long.MAX_VALUE means downloadUpdateFile stopped on purpose; the task's
                    // status picks between the remove and pause messages.
                    if (downloadCoutn == Long.MAX_VALUE) {
                        message = Message.obtain();
                        message.what = HANDLER_PAUSE;
                        if (task.status == STATUS_WILL_DEL) {
                            message.what = HANDLER_REMOVE;
                        } else {
                            message.what = HANDLER_PAUSE;
                            task.status = STATUS_PAUSE;
                        }
                        message.obj = task;
                    } else if (downloadCoutn > 0) {
                        // 下载成功
                        message = Message.obtain();
                        // A positive count is the full file size, so the file is finished and the
                        // optional result key is marked true.
                        message.what = DOWN_OK;
                        message.obj = task;
                        task.status = STATUS_DOWNLOADED;
                        precentMap.remove(task.url);
                        if (!TextUtils.isEmpty(task.keepDownResultKey)) {
                            SharedPreferencesUtil.getInstance(getApplicationContext()).saveBoolean(task.keepDownResultKey, true);
                        }
                    } else {
                        // Zero or -1 is treated as a failure, which may become an automatic retry
                        // through getErrorMessage.
                        task.status = STATUS_DOWNLOAD_FAILED;
                        message = Message.obtain();
                        message.what = getErrorMessage(task, DOWN_ERROR);
                        message.obj = task;
                        Logger.d("mydownload", "downloadCoutn" + downloadCoutn);
                    }
                }
            } catch (SocketTimeoutException e) {
                // The timeout and IO branches mirror the failure branch, so every failure path
                // sets STATUS_DOWNLOAD_FAILED before the handler looks at the task.
                message = Message.obtain();
                message.what = getErrorMessage(task, REQUEST_TIME_OUT);
                message.obj = task;
                task.status = STATUS_DOWNLOAD_FAILED;
            } catch (IOException e) {
                message = Message.obtain();
                message.what = getErrorMessage(task, DOWN_ERROR);
                message.obj = task;
                task.status = STATUS_DOWNLOAD_FAILED;
            } finally {
                Logger.d("mydownload", task.retryCount + ":finally" + (message == null ? "null" : message.what));
                // Result messages are dropped when the handler is missing, and non-retry results
                // are dropped when showInNotification is false.
                if (message != null) {
                    if (mHandler != null) {
                        if (message.what == REQUEST_TIME_OUT_RETRY) { // 可重试
                            // 重试次数大于标准值时，才开始指数增长
                            int retryDelay = task.retryCount > RETRY_MAX_CONT / 2 ? (int) Math.pow(2, task.retryCount - RETRY_MAX_CONT / 2) : RETRY_TIME;
                            // Retries at or below half of RETRY_MAX_CONT wait RETRY_TIME; above
                            // that the wait is 2^(retryCount-10) ms, e.g. retryCount 5 waits 3000
                            // ms and retryCount 15 waits 32 ms.
                            mHandler.sendMessageDelayed(message, retryDelay);
                        } else if (showInNotification) {
                            mHandler.sendMessage(message);
                        }
                    }
                }
                // Only finished tasks leave the list here; failed and paused tasks stay so they
                // can be resumed by url.
                if (task.status == STATUS_DOWNLOADED) {
                    mDownloadTaskList.remove(task);
                }
            }
        }
    }

    /**
     * The request code mixes url and action hashes so that the pause, cancel and resume intents of
     * one url, and those of different urls, are kept apart instead of sharing one PendingIntent.
     */
    private PendingIntent createPauseOrCanclePendingIntent(String action, String url) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra(ACTION, action);
        intent.putExtra(DOWNLOADURL, url);
        Logger.d(TAG, "createPauseOrCanclePendingIntent " + action);
        return PendingIntent.getService(this, url.hashCode() + action.hashCode(), intent, 0);
    }

    /**
     * Posts the ongoing progress notification under the task id and keeps the builder on the task
     * for changeNotification; a game task with downloadType 0 gets a tap action that opens its
     * detail page, others get no tap action.
     */
    public void createNotification(DownloadTask task) {
        if (task.downloadType == 0 && !TextUtils.isEmpty(task.gameId)) { // 下载手机游戏的通知栏处理
            Intent goToGameCenter = new Intent(this, DownloadService.class);
            goToGameCenter.putExtra(ACTION, GO_TO_GAME_DETAIL_ACTION);
            goToGameCenter.putExtra(GAME_ID, task.gameId);
            PendingIntent gotoGameDetailIntent = PendingIntent.getService(this, task.url.hashCode() + GO_TO_GAME_DETAIL_ACTION.hashCode(), goToGameCenter, 0);
            NotificationCompat.Builder mNotificationCompat = XmNotificationCreater.setSmallIcon(this, new NotificationCompat.Builder(this)).setWhen(System.currentTimeMillis())
                    .setContentTitle(task.name).setProgress(100, (int) task.updatePercentage, false)
                    .setContentText("正在下载... ").setContentInfo(BaseUtil.byteToMb(task.downloadSpeed))
                    .setTicker(task.name + "正在下载中").setContentIntent(gotoGameDetailIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(false);
            task.notification = mNotificationCompat.build();
            task.builder = mNotificationCompat;
            mNotificationManager.notify((int) task.id, task.notification);
        } else {
            NotificationCompat.Builder mNotificationCompat = XmNotificationCreater.setSmallIcon(this, new NotificationCompat.Builder(this)).setWhen(System.currentTimeMillis())
                    .setContentTitle(task.name).setProgress(100, (int) task.updatePercentage, false)
                    .setContentText("正在下载... ").setContentInfo(BaseUtil.byteToMb(task.downloadSpeed))
                    .setTicker(task.name + "正在下载中").setContentIntent(null).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(false);
            task.notification = mNotificationCompat.build();
            task.builder = mNotificationCompat;
            mNotificationManager.notify((int) task.id, task.notification);
        }
    }

    /**
     * percent -1 means "reuse the last value recorded for this task"; the bar itself is always
     * drawn from task.updatePercentage.
     */
    private void changeNotification(DownloadTask task, final int percent) {
        if (task != null) {
            if (lastUpdateMap == null) {
                lastUpdateMap = new HashMap<Long, Integer>();
            }
            int tempPercent = percent;
            if (tempPercent == -1) {
                Integer tp = lastUpdateMap.get(task.id);
                tempPercent = tp != null ? tp : 0;
            }
            if (percent != -1) {
                tempPercent = percent;
            }
            lastUpdateMap.put(task.id, tempPercent);
            // Only tasks whose notification was built by createNotification are updated; otherwise
            // the percent is just recorded.
            if (task.notification != null && task.notification.contentView != null) {
                task.builder.setProgress(100, (int) task.updatePercentage, false);
                if (task.isRunning) {
                    task.builder.setContentText("正在下载... ").setContentInfo(BaseUtil.byteToMb(task.downloadSpeed));
                } else {
                    task.builder.setContentText("下载暂停中").setContentInfo("");
                }
                mNotificationManager.notify((int) task.id, task.builder.build());
            }
        }
    }

    /**
     * Downloads one task on the calling thread; returns the file size on success, Long.MAX_VALUE
     * when stopped by pause, remove or size mismatch, -1 when the read loop throws, and 0 when any
     * other step fails, since those exceptions are caught below.
     */
    public long downloadUpdateFile(final DownloadTask task) throws IOException {
        long tempSize = task.tempSize;
        // A task paused before its thread got here ends at once and tells listeners directly on
        // this worker thread.
        if (!task.isRunning) {
            handlePause(task.url);
            return Long.MAX_VALUE;
        }
        task.status = STATUS_DOWNLOADING;
        // The start callback is posted to the main looper, so listeners see onStartCallBack on the
        // main thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleStart(task.url);
            }
        });

        // Captured before the Range check below, this is the offset where writing into the temp
        // file resumes.
        long downloadedSize = task.tempSize;
        long realSize = 0;
        URL url;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        RandomAccessFile fos = null;
        try {
            url = new URL(task.url);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36");

            httpConnection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            httpConnection.setRequestProperty("Accept-Language", "zh-CN");
            httpConnection.setRequestProperty("Charset", "UTF-8");
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.setConnectTimeout(20000);
            // Resumes with a Range header only when saved progress is below the known size, e.g.
            // 500 of 1000 bytes asks for "bytes=500-999"; otherwise progress is reset to 0.
            if (task.tempSize > 0) {
                if (task.tempSize > 0 && task.tempSize < task.fileSize) {
                    httpConnection.setRequestProperty("Range", String.format("bytes=%d-%d", task.tempSize, (task.fileSize) - 1));
                } else {
                    task.tempSize = 0;// 已下载长度无效，重新下载
                }
            }
            // 200 is a full response and 206 a partial one; both are written the same way starting
            // at downloadedSize.
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == 200 || responseCode == 206) {
                String contentLength = httpConnection.getHeaderField("Content-length");
                String contentRange = httpConnection.getHeaderField("Content-Range");
                long tempFileSize = 0;
                // The total size comes from after the last '/' of Content-Range, e.g. "bytes
                // 500-999/1000" gives 1000; without that header Content-length is used, which for
                // a partial reply would be only the remaining bytes.
                if (!TextUtils.isEmpty(contentRange)) {
                    tempFileSize = Long.valueOf(contentRange.substring(contentRange.lastIndexOf('/') + 1));
                } else
                    tempFileSize = Long.valueOf(contentLength);

                // A resumed download must report the same total as before, otherwise the throw is
                // caught below and the method returns 0; a fresh download saves the total for
                // later resumes.
                if (task.tempSize > 0) {
                    if (tempFileSize != task.fileSize) {
                        throw new Exception("file size error!try!");
                    }
                } else {
                    task.fileSize = tempFileSize;
                    SharedPreferencesUtil.getInstance(this).saveLong(task.url + "fileSize", task.fileSize);
                }
                // Without a given name, the last path segment of the final URL after redirects is
                // URL-decoded and cut again after any '/' that decoding produced.
                if (TextUtils.isEmpty(task.name)) {
                    String temp = httpConnection.getURL().toString();
                    task.name = URLDecoder.decode(temp.substring(temp.lastIndexOf("/") + 1, temp.length()), "utf-8");
                    task.name = task.name.substring(task.name.lastIndexOf("/") + 1, task.name.length());
                }

                // Save location falls back in order: first vold storage path, then the app's
                // external files dir, then internal files dir when external is empty or not
                // mounted, each with "/files/update" appended.
                if (TextUtils.isEmpty(task.path)) {
                    if (StorageUtils.getVoldFilePaths() != null && StorageUtils.getVoldFilePaths().size() > 0) {
                        task.path = StorageUtils.getVoldFilePaths().get(0);
                        if (!TextUtils.isEmpty(task.path))
                            task.path += "/files/update";
                    }
                    if (TextUtils.isEmpty(task.path)) {
                        task.path = getExternalFilesDir("").getAbsolutePath();
                        if (TextUtils.isEmpty(task.path) || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            task.path = getFilesDir().getAbsolutePath();
                        }
                        task.path += "/files/update";
                    }

                    Logger.d(TAG, "保存的地址是   " + task.path);
                }
                File dir = new File(task.path);

                // Returns 0 when the directory cannot be created; for non-game packages any
                // existing file with exactly the task name is deleted first.
                if (dir.exists() || dir.mkdirs()) {
                    // 删除目录下同名文件
                    if (dir.isDirectory() && !task.isGameApk) {
                        File fileList[] = dir.listFiles();
                        if (fileList != null && fileList.length > 0) {
                            for (File f : fileList) {
                                if (task.name.equals(f.getName())) {
                                    f.delete();
                                }
                            }
                        }
                    }

                    if (showInNotification) {
                        createNotification(task);
                    }
                } else {
                    return 0;
                }
                // Data goes into name + ".temp" and is renamed to ".apk" only after the full size
                // has arrived.
                File file = new File(task.path, task.name + ".temp");
                byte[] buffer = new byte[4096];
                int length = 0;
                int downPercent = 0;
                long lastTime = 0;
                long lastDownloadSize = tempSize;
                is = new BufferedInputStream(httpConnection.getInputStream());
                fos = new RandomAccessFile(file, "rw");
                // Seeking to the saved offset lets a resumed download append right after the bytes
                // written last time.
                fos.seek(downloadedSize);
                precentMap.put(task.url, (int) task.updatePercentage);
                try {
                    // isRunning is volatile, so a pause or remove from the main thread ends the
                    // loop at the next chunk.
                    while ((task.isRunning) && (length = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, length);
                        downloadedSize += length;
                        task.tempSize = downloadedSize;
                        long downloadCoutn = 100 * downloadedSize / task.fileSize;
                        if (showInNotification) {
                            // downPercent rises by at most one per 4096-byte read while it trails
                            // the real percent minus one, e.g. at 50 of 1000 bytes (5%) it keeps
                            // growing until it reaches 4; updatePercentage only moves up, so a
                            // resumed task never shows a lower value.
                            if (downPercent == 0 || (100 * downloadedSize / task.fileSize - 1) >= downPercent) {
                                downPercent++;
                                if (downPercent > task.updatePercentage) {
                                    task.updatePercentage = downPercent;
                                    precentMap.put(task.url, downPercent);
                                }
                            }
                            // About once a second the speed is computed in bytes per second, e.g.
                            // 512000 bytes over 1250 ms gives 409600, and the progress offset is
                            // saved for resuming; the first pass measures from time 0, so its
                            // speed is close to zero.
                            if ((System.currentTimeMillis() - lastTime) > 1000) {
                                task.downloadSpeed = (((downloadedSize - lastDownloadSize) * 1000)) / (System.currentTimeMillis() - lastTime);
                                changeNotification(task, downPercent);
                                SharedPreferencesUtil.getInstance(this).saveLong(task.url, task.tempSize);
                                lastTime = System.currentTimeMillis();
                                lastDownloadSize = downloadedSize;
                            }
                        }
                    }
                } catch (Exception e) {
                    // 网络异常没注意这个进入异常
                    precentMap.remove(task.url);
                    return -1L;
                }

                // Leaving the loop with isRunning false means pause or remove; the temp file and
                // saved offset are kept so the download can resume.
                if (!task.isRunning) {
                    changeNotification(task, downPercent);
                    task.status = STATUS_DOWNLOADED;
                    return Long.MAX_VALUE;
                } else if (task.fileSize != task.tempSize || task.fileSize == 0) {
                    precentMap.remove(task.url);
                    task.tempSize = 0;
                    task.fileSize = 0;
                    task.isRunning = false;
                    SharedPreferencesUtil.getInstance(this).removeByKey(task.url);
                    SharedPreferencesUtil.getInstance(this).removeByKey(task.url + "fileSize");
                    File[] fileList = dir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        for (File f : fileList) {
                            if ((task.name + ".temp").equals(f.getName())) {
                                f.delete();
                            }
                        }
                    }
                    startDownload(task.url);
                    return Long.MAX_VALUE;
                }

                // On success the temp file becomes the .apk, the resume keys are cleared and the
                // task is reset to not running with zero sizes.
                file.renameTo(new File(task.path, task.name + ".apk"));
                SharedPreferencesUtil.getInstance(this).removeByKey(task.url);
                SharedPreferencesUtil.getInstance(this).removeByKey(task.url + "fileSize");
                realSize = task.fileSize;
                task.tempSize = 0;
                task.fileSize = 0;
                task.isRunning = false;
                precentMap.remove(task.url);
            } else if (301 == responseCode || 303 == responseCode || 302 == responseCode) {
                throw new Exception("download url change!");
            } else {
                throw new Exception("network error!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // realSize is only set on the success path, so every caught exception leaves the result at
        // 0.
        return realSize;
    }

    public void setDownLoadCancelListener(DownLoadCancelListener downLoadCancelListener) {
        mDownLoadCancelListener = downLoadCancelListener;
    }

    /**
     * Builds a final, non-progress notification; callers pass giveUp false, so it stays after
     * being tapped.
     */
    private Notification setLastEventInfo(String contentTitle, String contentText, String ticker, PendingIntent contentIntent, boolean giveUp) {
        NotificationCompat.Builder mNotificationCompat = XmNotificationCreater.setSmallIcon(this, new NotificationCompat.Builder(this)).setContentTitle(contentTitle).setContentText(
                contentText).setContentIntent(contentIntent).setTicker(ticker).setWhen(System.currentTimeMillis()).setAutoCancel(giveUp);
        return mNotificationCompat.build();
    }

    /**
     * Runs on the main thread, so the notification, listener and install-intent work here is
     * serialised there.
     */
    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Notification noti = null;
            DownloadTask task = (DownloadTask) msg.obj;
            if (task == null) {
                return;
            }
            String name = null;
            if (TextUtils.isEmpty(task.name)) {
                name = task.url;
            } else {
                name = task.name;
            }

            // Unknown codes fall through with no notification; plain errors get a "tap to
            // continue" notification that sends RESUME back to onStartCommand.
            switch (msg.what) {
                case REQUEST_TIME_OUT:
                    handleError(task.url);
                    noti = setLastEventInfo(name, "下载中断，点击继续", null, createPauseOrCanclePendingIntent(RESUME, task.url), false);
                    break;
                case REQUEST_TIME_OUT_RETRY: // 请求超时可重试
                    handleError(task.url);
                    // The retry runs only if the task is still marked failed, so a pause or cancel
                    // during the delay stops the retry chain.
                    if (task.status == STATUS_DOWNLOAD_FAILED) {
                        task.retryCount++;
                        DownloadThread mDownloadThread = new DownloadThread(task);
                        mDownloadThread.start();
                    }
                    break;
                case DOWN_ERROR:
                    handleError(task.url);
                    noti = setLastEventInfo(name, "下载中断，点击继续", null, createPauseOrCanclePendingIntent(RESUME, task.url), false);
                    break;
                case DOWN_OK:
                    // 下载完成处理
                    File file = new File(task.getFilePath() + ".apk");
                    if (file != null) {
                        String fileName = file.getName().toUpperCase();
                        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".APK")) {
                            try {
                                Uri myUri = null;
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    myUri = FileProvider.getUriForFile(DownloadService.this, "com.ximalaya.ting.android.fileprovider", file);
                                } else {
                                    myUri = Uri.fromFile(file);
                                }
                                // The MIME type is worked out from the file extension; when it is
                                // unknown the intent gets no data and no automatic install is
                                // attempted.
                                String ext = MimeTypeMap.getFileExtensionFromUrl(myUri.toString());
                                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                                Intent contentIntent = new Intent(Intent.ACTION_VIEW);
                                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!TextUtils.isEmpty(type)) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                        contentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    contentIntent.setDataAndType(myUri, type);
                                    // With isAutoNotifyInstall the installer is launched right
                                    // away, but only if some activity can handle the intent.
                                    if (task.isAutoNotifyInstall) {
                                        Intent autoNotifyIntent = new Intent(Intent.ACTION_VIEW);
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                            autoNotifyIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        }
                                        autoNotifyIntent.setDataAndType(myUri, type);
                                        autoNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (autoNotifyIntent.resolveActivity(getPackageManager()) != null)
                                            startActivity(autoNotifyIntent);
                                    }
                                }

                                // The same view intent becomes the tap action of the success
                                // notification; then the result is stored and listeners are told.
                                PendingIntent contentIntet = PendingIntent.getActivity(DownloadService.this, 0, contentIntent, 0);

                                noti = setLastEventInfo(task.name, "下载成功 ,点击打开", task.name + "下载完成", contentIntet, false);
                                downloadSuccessSaveModle(task);
                            } catch (Exception e) {
                                Logger.d(TAG, "The selected file can't be shared: " + fileName);
                            }
                        }
                    }
                    break;
                case HANDLER_PAUSE:
                    handlePause(task.url);
                    break;
                case HANDLER_REMOVE:
                    handleRemove(task.url);
                    break;
            }
            // The old progress notification is cancelled before the final one is posted under the
            // same id.
            if (noti != null) {
                cancleNotification(task.id);
                mNotificationManager.notify((int) task.id, noti);
            }
        }
    }

    /**
     * Toasts must be shown from the main thread, so the call is posted through mHandler; this
     * needs onCreate to have run.
     */
    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(DownloadService.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the live list; changes made by the caller affect the service directly.
     */
    public List<DownloadTask> getTasks() {
        return mDownloadTaskList;
    }

    /**
     * 添加下载监听器，请在发起下载前务必添加
     */
    public void addDownloadStatueListener(IDownloadServiceStatueListener listener) {
        // The same listener object is never registered twice.
        if (!mDownloadServiceStatueListeners.contains(listener)) {
            mDownloadServiceStatueListeners.add(listener);
        }
    }

    /**
     * The null check never fails in practice because the list field is set where it is declared.
     */
    public void removeDownloadStatueListener(IDownloadServiceStatueListener listener) {
        if (mDownloadServiceStatueListeners != null) {
            mDownloadServiceStatueListeners.remove(listener);
        }
    }

    /**
     * These callbacks run on whatever thread calls them: the main thread for handler messages, the
     * worker thread for the early pause in downloadUpdateFile.
     */
    private void handlePause(String url) {
        for (IDownloadServiceStatueListener l : mDownloadServiceStatueListeners) {
            l.onPauseCallBack(url);
        }
        Logger.d(TAG, "handlePause   " + url);
    }

    private void handleStart(String url) {
        for (IDownloadServiceStatueListener l : mDownloadServiceStatueListeners) {
            l.onStartCallBack(url);
        }
        Logger.d(TAG, "handleStart   " + url);
    }

    private void handleRemove(String url) {
        for (IDownloadServiceStatueListener l : mDownloadServiceStatueListeners) {
            l.onRemoveCallBack(url);
        }
        Logger.d(TAG, "handleRemove   " + url);
    }

    private void handleError(String url) {
        for (IDownloadServiceStatueListener l : mDownloadServiceStatueListeners) {
            l.onDownloadErrorCallBack(url);
        }
        Logger.d(TAG, "handleError   " + url);
    }

    /**
     * filePath is the path without the ".apk" suffix that downloadSuccessSaveModle stores in its
     * map.
     */
    private void handleDownloadOK(String url, String filePath) {
        for (IDownloadServiceStatueListener l : mDownloadServiceStatueListeners) {
            l.onDownloadSuccessCallBack(url, filePath);
        }
        Logger.d(TAG, "handleDownloadOK   " + url + "    " + filePath);
    }

    /**
     * True only while the status is STATUS_DOWNLOADING; paused, failed and unknown urls give
     * false.
     */
    public boolean isDowning(String url) {
        DownloadTask task = getDownloadTrackByUrl(url);
        if (task == null || task.status != STATUS_DOWNLOADING) {
            return false;
        }
        return true;
    }

    /**
     * 删除下载任务及文件
     */
    public void removeDownload(String url) {
        // Setting STATUS_WILL_DEL and clearing isRunning is the signal for a running thread to
        // stop; the task leaves the list and history at once, without waiting for that thread.
        DownloadTask task = getDownloadTrackByUrl(url);
        if (task != null) {
            task.status = STATUS_WILL_DEL;
            task.isRunning = false;
            mDownloadTaskList.remove(task);
            removeDownloadTaskBySharePre(url);
            FileUtil.deleteDir(task.getFilePath());
            handleRemove(task.url);
            cancleNotification(task.id);
        }
    }

    /**
     * 暂停下载，等待其主动暂停
     */
    public void pauseDownload(String url) {
        // Only flags the task; the worker finishes its current chunk, sees isRunning false and
        // stops, while the notification switches to the paused text right away.
        precentMap.remove(url);
        DownloadTask task = getDownloadTrackByUrl(url);
        if (task != null) {
            task.isRunning = false;
            task.status = STATUS_PAUSE;
            changeNotification(task, -1);
        }
    }

    /**
     * 重新开始下载任务 game
     */
    public void startDownload(String url) {
        // A new thread is started only when the task is not already marked as downloading, so a
        // resume on an active task just refreshes its notification.
        DownloadTask task = getDownloadTrackByUrl(url);
        if (task != null) {
            precentMap.put(url, (int) task.updatePercentage);
            task = this.getDownloadTrackByUrl(url);
            if (task != null) {
                task.isRunning = true;
                if (task.status != STATUS_DOWNLOADING) {
                    task.status = STATUS_DOWNLOADING;
                    DownloadThread mDownloadThread = new DownloadThread(task);
                    task.retryCount = 0;
                    task.isRunning = true;
                    mDownloadThread.start();
                }
                changeNotification(task, -1);
            }
        }
    }

    /**
     * 获取下载任务的下载状态
     */
    public int getStatueByUrl(String url) {
        // Unknown urls give STATUS_NO_DOWNLOAD rather than an error.
        DownloadTask task = getDownloadTrackByUrl(url);
        if (task != null) {
            return task.status;
        }
        return STATUS_NO_DOWNLOAD;
    }

    /**
     * Linear search for the first task with this url; empty or null url gives null.
     */
    public DownloadTask getDownloadTrackByUrl(String url) {
        if (mDownloadTaskList == null || TextUtils.isEmpty(url))
            return null;
        for (int i = 0; i < mDownloadTaskList.size(); i++) {
            if (url.equals(mDownloadTaskList.get(i).url)) {
                return mDownloadTaskList.get(i);
            }
        }
        return null;
    }

    /**
     * Fetches the manager again instead of using the field, so it also works when the field has
     * not been set.
     */
    private void cancleNotification(long id) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel((int) id);
    }

    /**
     * Per-download state shared between the main thread and its worker thread, also stored as JSON
     * in the history list.
     */
    public class DownloadTask {

        public long id;

        public String name;

        public String url;

        public String path;

        public String fileName;

        /**
         * Written by both the worker thread and the main thread; UpdateHandler and startDownload
         * branch on it.
         */
        public int status = STATUS_NO_DOWNLOAD;

        public int retryCount = 0;

        /**
         * Whole percent 0 to 100, used for the progress bar and precentMap.
         */
        public long updatePercentage = 0;// 更新进度时使用

        public double downloadSpeed = 0;// 速度

        /**
         * Transient so Gson leaves the notification objects out of the saved history.
         */
        public transient Notification notification;

        public transient NotificationCompat.Builder builder;

        /**
         * Cleared by pause, remove and the end of a download; the read loop checks it for every
         * chunk.
         */
        public volatile boolean isRunning = true;

        /**
         * Bytes written so far, which is also the Range start offset when resuming.
         */
        public long tempSize;// 记录上次下载的长度

        public long fileSize;

        public int downloadType = 0;

        public boolean isAutoNotifyInstall;

        public boolean isGameApk;

        // 主要用于下载游戏使用
        public String gameId;

        /**
         * 保存结果用于键值
         */
        public String keepDownResultKey;

        /**
         * Path plus name without an extension; callers add ".apk" where they need the finished
         * file.
         */
        public String getFilePath() {
            return path + File.separator + name;
        }

        /**
         * Hash and equality use only the url, so list lookups, contains and remove treat two tasks
         * with the same url as one download.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            return result;
        }

        /**
         * Two tasks with null urls are not equal to each other.
         */
        @Override
        public boolean equals(Object obj) {
            boolean ret = false;
            if (obj != null && obj instanceof DownloadTask) {
                DownloadTask task = (DownloadTask) obj;
                if (url != null && task.url != null)
                    ret = url.equals(task.url);
            }
            return ret;
        }

    }

    /**
     * SharedPreferences keys: a JSON url-to-path map of finished downloads, and a JSON list of
     * started tasks.
     */
    private static final String DOWNLOADED_ALREADY = "downloaded_already";
    private static final String DOWNLOAD_TASKHIST = "download_task_his";
    /**
     * Synchronized because each DownloadThread constructor calls it; adds the task to the stored
     * JSON list unless a task with the same url is already there.
     */
    private synchronized void saveDownloadTaskBySharePre(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.url))
            return;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        final Gson gson = new Gson();

        // An empty or unreadable entry starts a new list, so the first task saved creates the
        // history.
        String tasksString = sp.getString(DOWNLOAD_TASKHIST);
        List<DownloadTask> tasks = null;
        if (!TextUtils.isEmpty(tasksString)) {
            Type type = new TypeToken<List<DownloadTask>>(){}.getType();
            tasks = gson.fromJson(tasksString, type);
            if (tasks == null || tasks.isEmpty()) {
                tasks = new ArrayList<DownloadTask>();
            } else {
                Iterator<DownloadTask> iter = tasks.iterator();
                while (iter.hasNext()) {
                    DownloadTask ta = iter.next();
                    // Returns without writing, so the stored copy keeps the state it had when
                    // first saved.
                    if (task.url.equals(ta.url)) {
                        return;
                    }
                }
            }
        }

        if (tasks == null) {
            tasks = new ArrayList<DownloadTask>();
        }
        tasks.add(task);
        try {
            sp.saveString(DOWNLOAD_TASKHIST, gson.toJson(tasks));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the first stored task with this url; nothing is written when no such task exists.
     */
    private void removeDownloadTaskBySharePre(String url) {
        if (TextUtils.isEmpty(url))
            return;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        String tasksString = sp.getString(DOWNLOAD_TASKHIST);
        List<DownloadTask> tasks = null;
        if (!TextUtils.isEmpty(tasksString)) {
            Type type = new TypeToken<List<DownloadTask>>(){}.getType();
            final Gson gson = new Gson();
            tasks = gson.fromJson(tasksString, type);
            if (tasks == null || tasks.isEmpty())
                return;

            Iterator<DownloadTask> iter = tasks.iterator();
            while (iter.hasNext()) {
                DownloadTask ta = iter.next();
                if (url.equals(ta.url)) {
                    // Returning straight after removing avoids moving the iterator again over the
                    // changed list.
                    tasks.remove(ta);
                    sp.saveString(DOWNLOAD_TASKHIST, gson.toJson(tasks));
                    return;
                }
            }
        }
    }

    /**
     * 下载完成后存储到map里面， 提供给其他界面显示已经下载完成的元素
     */
    private void downloadSuccessSaveModle(DownloadTask task) {
        // Moves the task from the pending history into the finished map, keyed by url with the
        // ".apk" path as value, so a later download of the same url replaces its entry.
        if (task != null) {
            removeDownloadTaskBySharePre(task.url);
            SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
            String apps = sp.getString(DOWNLOADED_ALREADY);
            final Gson gson = new Gson();
            Map<String, String> downedMap = null;
            if (!TextUtils.isEmpty(apps)) {
                Type type = new TypeToken<Map<String, String>>(){}.getType();
                downedMap = gson.fromJson(apps, type);
            }
            if (downedMap == null) {
                downedMap = new HashMap<String, String>();
            }
            // The finished map is read, changed and written back whole, so each call rewrites the
            // full JSON.
            downedMap.put(task.url, task.getFilePath() + ".apk");

            sp.saveString(DOWNLOADED_ALREADY, gson.toJson(downedMap));

            // 通过接口传递给其他界面
            handleDownloadOK(task.url, task.getFilePath());
        }
    }
}

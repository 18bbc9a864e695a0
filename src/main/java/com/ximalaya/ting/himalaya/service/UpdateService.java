/*
 * Downloads an update APK in the background as a started service, resuming partial downloads, then
 * offers it for install. onStartCommand reads the name and URL and queues download on MyAsyncTask;
 * download streams into name.temp, keeps a progress notification current, stores the total size
 * and resume offset in SharedPreferences under the URL plus fileSize and startPosition, and
 * renames the file to name.apk when the byte count matches. The worker reports success or failure
 * as message 3 or 4 to UPHandler, which posts an UpdateApkEvent and swaps the notification for an
 * install or failure prompt.
 */
package com.ximalaya.ting.himalaya.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.data.event.UpdateApkEvent;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.provider.FileUriProvider;
import com.ximalaya.ting.himalaya.utils.AppConfig;
import com.ximalaya.ting.himalaya.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getCanonicalName();
    private String mDownloadUrl;
    private String mApkName;
    private NotificationManager mNotificationManager;
    private PendingIntent mPendingIntent;
    /**
     * One id serves the progress, install and failure notifications, so each notify replaces the
     * one before.
     */
    private int mNotificationId = 0;
    private Intent mUpdateIntent;
    /**
     * Created by createNotification before the response is read, then reused for each progress
     * update in download.
     */
    public NotificationCompat.Builder builder;
    /**
     * Set on the worker only when external storage is mounted; UPHandler reads it to locate the
     * finished APK.
     */
    private String mDownloadPath;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A system restart may deliver a null intent, in which case no download starts and earlier
        // field values stay.
        if (intent != null) {
            mApkName = intent.getStringExtra("apk_name");
            mDownloadUrl = intent.getStringExtra("download_url");
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //创建下载线程
            createThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotification() {
        mUpdateIntent = new Intent(this, MainActivity.class);
        mUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the progress notification opens MainActivity, reusing an instance already on
        // top.
        mPendingIntent = PendingIntent.getActivity(this, 0, mUpdateIntent, PendingIntent.FLAG_IMMUTABLE);
        builder = XmNotificationCreater.setSmallIcon(this, new NotificationCompat.Builder(this))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.title_himalaya_update))
                .setProgress(100, 0, false).setContentText(getString(R.string.content_himalaya_update))
                .setContentInfo(BaseUtil.byteToMb(0.0))
                .setTicker(getString(R.string.ticker_himalaya_update))
                .setContentIntent(mPendingIntent).setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(false);  //点击后不自动取消

        Notification notification = builder.build();
        mNotificationManager.notify(mNotificationId, notification);
    }

    private void createThread() {
        // The handler binds to the calling thread's looper, the main thread for onStartCommand, so
        // notification changes run there while the download runs on MyAsyncTask.
        final Handler handler = new UPHandler(this);
        // One message object serves both outcomes; each run sends it at most once.
        final Message msg = new Message();
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If storage is not mounted mDownloadPath stays unset and download returns 0
                    // at once.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        mDownloadPath = AppConfig.APP_DOWNLOAD_DIR;
                    }
                    long downloadSize = download(mDownloadUrl, mDownloadPath);
                    // Only a positive size counts as success; a 0 return from a missing directory
                    // or a failed mkdirs sends no message at all.
                    if (downloadSize > 0 && downloadSize < Integer.MAX_VALUE) {
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) { // 如果下载文件过程中异常，发送消息
                    e.printStackTrace();
                    // Any thrown failure from download, including size checks and rename errors,
                    // becomes message 4.
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Synchronized on the service, so overlapping starts download one at a time; returns the final
     * byte count on success, 0 when there is no directory or it cannot be created, and throws on
     * every other failure.
     */
    private synchronized long download(String path, String downLoadDirPath) throws Exception {
        long downloadSize = 0;
        if (TextUtils.isEmpty(downLoadDirPath)) {
            return downloadSize;
        }
        // Rejects names that escape the directory through separators or dot segments before any
        // request or file is touched.
        if (!isInsideDir(downLoadDirPath, mApkName + ".temp") || !isInsideDir(downLoadDirPath, mApkName + ".apk")) {
            throw new Exception("file name error!");
        }
        RandomAccessFile tmpRandomFile = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");// 设置请求方法为GET
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36"); // 设置用户代理
            conn.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setInstanceFollowRedirects(true); // HTTP从302开始区分两个概念，
            // Redirection 与 Location。以前的HTTP定义是，如果返回码为 302，就自动转到 Location 所指定的地址，并改变请求的方法。
            conn.setConnectTimeout(20 * 1000); // 设置超时限制为20秒

            // Both values are keyed by the URL string, so progress saved for one URL is never used
            // for another.
            long targetFileSize = SharedPreferencesUtil.getInstance(this).getLong(path + "fileSize");
            long downloadStartPosition = SharedPreferencesUtil.getInstance(this).getLong(path + "startPosition");
            long nowTmpFileSize = FileUtil.getFileSize(downLoadDirPath + "/" + mApkName + ".temp");

            // Resume only when the saved offset lies inside the known size and the temp file
            // really holds that many bytes; e.g. size 1000 and offset 400 request bytes=400-999.
            if (downloadStartPosition > 0 && downloadStartPosition < targetFileSize && downloadStartPosition <= nowTmpFileSize) { // temp文件不一定完整，加此条件
                // 断点续传，但是temp文件是否完整还有待确定
                conn.setRequestProperty("Range", String.format("bytes=%d-%d", downloadStartPosition, targetFileSize - 1));
            } else {
                // Zeroing both makes the response branch treat this as a first download and write
                // from offset 0.
                downloadStartPosition = targetFileSize = 0;// 从新下载
            }
            // tmpTargetFileSize takes the size the server reports, which is then checked against
            // the stored one.
            long tmpTargetFileSize = targetFileSize;
            // 创建/更新我们的通知栏
            createNotification();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {// 从请求中获得长度
                String headerField = conn.getHeaderField("Content-length");
                String contentRange = conn.getHeaderField("Content-Range");
                // With Content-Range such as bytes 400-999/1000, the text after the last slash,
                // 1000, is the full file size.
                if (TextUtils.isEmpty(contentRange)) {// 如果不支持 断点续传
                    // Without Content-Range the Content-length header gives the size; if that
                    // header is missing parseLong throws and the download fails.
                    tmpTargetFileSize = Long.parseLong(headerField);
                } else
                    // 支持断点续传
                    tmpTargetFileSize = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
                if (downloadStartPosition > 0) {// 断点续传
                    // 走断点续传流程
                    if (targetFileSize != tmpTargetFileSize) {
                        // A size mismatch means the server file changed, so both keys and the temp
                        // file are removed and the next attempt starts fresh.
                        SharedPreferencesUtil.getInstance(this).removeByKey(path + "startPosition");
                        SharedPreferencesUtil.getInstance(this).removeByKey(path + "fileSize");
                        FileUtil.deleteDir(downLoadDirPath + "/" + mApkName + ".temp");
                        throw new Exception("file size error!");
                    }
                } else { // 第一次下载，记录文件大小
                    // Only the size is stored now; startPosition is first written by the progress
                    // loop.
                    SharedPreferencesUtil.getInstance(this).saveLong(path + "fileSize", tmpTargetFileSize);
                    targetFileSize = tmpTargetFileSize;
                }
            } else if ((301 == responseCode) || (303 == responseCode) || (302 == responseCode)) {
                throw new Exception("download url change!");
            } else {
                throw new Exception("network error!");
            }

            // 先创建下载目录
            File dirFile = new File(downLoadDirPath);
            // Returning 0 here exits quietly; the finally block still closes the connection.
            if (!dirFile.exists()) {
                boolean isSucces = dirFile.mkdirs();
                if (!isSucces) // 创建目录失败
                    return downloadSize;
            }
            File destinationFile = new File(downLoadDirPath, mApkName + ".temp");// 我们以.temp后缀的文件来缓存下载文件

            byte[] buffer = new byte[4096]; // 4K的buffer
            is = new BufferedInputStream(conn.getInputStream());
            tmpRandomFile = new RandomAccessFile(destinationFile, "rw");
            // rw mode keeps bytes before the offset and overwrites from it, which suits a saved
            // offset that can trail the file length.
            tmpRandomFile.seek(downloadStartPosition);// 跳转到指定位置
            downloadSize = downloadStartPosition; // 已下载位置从断点处开始计算
            long downloadUpdateSize = downloadStartPosition; // 距上次更新状态时位置的增量
            int len, downloadProgress;
            long currentTimeMillis = System.currentTimeMillis();// 记录爬取开始时间
            double downloadSpeed = 0;

            while ((len = is.read(buffer)) != -1) {
                tmpRandomFile.write(buffer, 0, len);
                downloadSize += len;
                downloadUpdateSize += len;
                // Progress, speed, the resume offset and the notification refresh at most about
                // once a second, so a resume restarts from the last saved tick.
                if (System.currentTimeMillis() - currentTimeMillis > 1000) { // 1s更新一次下载状态
                    // Percent divides by targetFileSize - 1, e.g. 500 bytes of 1001 gives 50000 /
                    // 1000 = 50; a zero result is raised to 1.
                    downloadProgress = (int) ((100 * downloadSize) / (targetFileSize - 1));
                    if (downloadProgress == 0) // 至少显示1%
                        downloadProgress = 1;
                    long timeSpentToDownload = System.currentTimeMillis() - currentTimeMillis;
                    currentTimeMillis = System.currentTimeMillis();// 更新计时器
                    // Speed is bytes since the last tick per second, e.g. 300000 bytes over 1500
                    // ms gives 200000, shown through BaseUtil.byteToMb.
                    downloadSpeed = downloadUpdateSize * 1000.0 / timeSpentToDownload;
                    downloadUpdateSize = 0; // 重置
                    // 更新下载进度到文件
                    SharedPreferencesUtil.getInstance(this).saveLong(path + "startPosition", downloadSize);
                    // 更新 Notification
                    builder.setProgress(100, downloadProgress, false);
                    builder.setContentText(getString(R.string.content_himalaya_update)).setContentInfo(BaseUtil.byteToMb(downloadSpeed));
                    mNotificationManager.notify(mNotificationId, builder.build());
                }
            }
            // A short or empty result discards the temp file and both keys, so a truncated body is
            // never renamed to .apk.
            if (downloadSize <= 0 || downloadSize != targetFileSize) { //如果已下载大小为0或不等于目标大小
                SharedPreferencesUtil.getInstance(this).removeByKey(path + "startPosition");
                SharedPreferencesUtil.getInstance(this).removeByKey(path + "fileSize");
                FileUtil.deleteDir(destinationFile);
                throw new Exception("file size error!");
            }
            // On success the resume keys are cleared first, so later downloads of this URL start
            // from zero.
            SharedPreferencesUtil.getInstance(this).removeByKey(path + "startPosition");
            SharedPreferencesUtil.getInstance(this).removeByKey(path + "fileSize");
            // renameTo can fail while the target exists, so any older APK is removed first and the
            // rename is retried once after a second delete.
            FileUtil.deleteDir(downLoadDirPath + "/" + mApkName + ".apk"); // 先删除旧的apk
            if (!destinationFile.renameTo(new File(downLoadDirPath, mApkName + ".apk"))) { // 如果重命名失败，remove重新重命名
                FileUtil.deleteDir(downLoadDirPath + "/" + mApkName + ".apk");
                if (!destinationFile.renameTo(new File(downLoadDirPath, mApkName + ".apk"))) { // 双次保障
                    // 如果失败
                    SharedPreferencesUtil.getInstance(this).removeByKey(path + "startPosition");
                    SharedPreferencesUtil.getInstance(this).removeByKey(path + "fileSize");
                    FileUtil.deleteDir(destinationFile);
                    throw new Exception("rename file error!");
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
            e.printStackTrace();
            // Rethrowing as a new Exception keeps only the message; the original trace is printed
            // just above.
            throw new Exception(e.getMessage());
        } finally {
            // Stream, file and connection are closed on every exit, and errors while closing are
            // only printed.
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (tmpRandomFile != null) {
                    tmpRandomFile.close();
                    tmpRandomFile = null;
                }
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return downloadSize;
    }

    /**
     * Canonical paths resolve dot segments and links, and the trailing separator stops a sibling
     * like /a/dirX passing for /a/dir; e.g. /a/dir with ../x.apk resolves to /a/x.apk and is
     * rejected.
     */
    private static boolean isInsideDir(String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath).getCanonicalFile();
        File file = new File(dir, fileName).getCanonicalFile();
        return file.getPath().startsWith(dir.getPath() + File.separator);
    }


    static class UPHandler extends Handler {
        /**
         * A soft reference lets the service be reclaimed; messages arriving after that are
         * dropped.
         */
        private SoftReference<UpdateService> mRef;

        UPHandler(UpdateService service) {
            mRef = new SoftReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRef != null) {
                UpdateService service = mRef.get();
                if (service != null) {
                    switch (msg.what) {
                        case 3: //下载完成，点击安装
                            // Posts UpdateApkEvent(1), then replaces the progress notification
                            // with one whose tap opens the installer, and also starts the
                            // installer at once.
                            RxBus.getInstance().post(new UpdateApkEvent(1));
                            // 当点击消息时安装 APK
                            try {
                                File file = new File(service.mDownloadPath + "/" + service.mApkName + ".apk");
                                // From Android N a file URI cannot be handed to another app, so a
                                // content URI from FileUriProvider is used with a read grant.
                                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                        FileUriProvider.getUriForFile(service, file) : Uri.fromFile(file);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                i.setDataAndType(uri, "application/vnd.android.package-archive");

                                // mPendingIntent now points at the installer, so any later
                                // notification built from it opens the installer too.
                                service.mPendingIntent = PendingIntent.getActivity(service, 0, i, PendingIntent.FLAG_IMMUTABLE);
                                NotificationCompat.Builder b = XmNotificationCreater.setSmallIcon(service, new NotificationCompat.Builder(service));
                                Notification n = b.setContentTitle(service.mApkName)
                                        .setContentText(service.getString(R.string.downloaded_install_now))
                                        .setContentIntent(service.mPendingIntent)
                                        .build();
                                service.mNotificationManager.notify(service.mNotificationId, n);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                TimeUtils.checkIntentAndStartActivity(service.getBaseContext(), i);
                            } catch (Exception ex) {
                                // Any exception while building or starting the install intent is
                                // only logged with the APK name.
                                Logger.d(TAG, "The selected file can't be shared: " + service.mApkName);
                            }

                            break;
                        case 4: //下载失败
                            // Posts UpdateApkEvent(3) and shows the failure text under the same
                            // id, tapping through whichever PendingIntent was stored last.
                            RxBus.getInstance().post(new UpdateApkEvent(3));
                            NotificationCompat.Builder b = XmNotificationCreater.setSmallIcon(service, new NotificationCompat.Builder(service));
                            Notification n = b.setContentTitle(service.mApkName)
                                    .setContentText(service.getString(R.string.downloade_failed))
                                    .setContentIntent(service.mPendingIntent)
                                    .build();
                            service.mNotificationManager.notify(service.mNotificationId, n);
                            break;
                        default:
                            // createThread sends only 3 and 4, so this branch runs only for other
                            // what values.
                            RxBus.getInstance().post(new UpdateApkEvent(2));
                            service.stopService(service.mUpdateIntent);
                            break;
                    }
                }
            }
        }
    }
}

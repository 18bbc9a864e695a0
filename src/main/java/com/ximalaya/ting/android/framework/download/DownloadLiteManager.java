/*
 * Downloads a URL into a file on a background thread, appending to any partial file already on
 * disk and asking the server only for the missing byte range. download() builds a task and its
 * thread and keeps the thread in a map keyed by URL. The thread runs doDownloadFile, which reports
 * progress in 5 percent steps to the thread's Handler and the optional callback, then posts
 * completion or error and drops the map entry. The expected size is first estimated from a
 * duration at 64 KiB per unit over 8. cancel() sets one flag shared by every download and
 * disconnects the most recently opened connection.
 */
package com.ximalaya.ting.android.framework.download;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.framework.util.StorageUtils;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * download manager for download lite
 */
public class DownloadLiteManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there sees a fully
     * built object.
     */
    private static volatile DownloadLiteManager downloadMgr;
    /**
     * Created on the first download() call; a later download of the same URL replaces the earlier
     * entry.
     */
    private HashMap<String, DownloadThread> threads;
    private DownloadCallback mCallback;
    /**
     * Only the connection opened last by any download, so cancel() reaches just that one.
     */
    private HttpURLConnection httpURLConnection;
    /**
     * One flag for all downloads: doDownloadFile clears it on entry and its read loop stops when
     * it is set.
     */
    private volatile boolean isCancel = false;
    
    private static final int TIMEOUT = 30000;

    /**
     * These codes go in Message.what; MESSAGE_STATUS_UPDATE carries percent in arg1 and total KiB
     * in arg2.
     */
    public static final int MESSAGE_STATUS_UPDATE = 0; // download progress
                                                       // update
    public static final int MESSAGE_COMPLETED = 1; // task completed.
    public static final int MESSAGE_ERROR = 2; // error in download task
    /**
     * Bundle key under which MESSAGE_COMPLETED carries the saved file as a file URI string.
     */
    public static final String MSG_DATA_FILEPATH = "msg_data_filepath";

    private DownloadLiteManager() {
    }

    public static DownloadLiteManager getInstance() {
        if (downloadMgr == null) {
            synchronized (DownloadLiteManager.class) {
                if (downloadMgr == null)
                    downloadMgr = new DownloadLiteManager();
            }
        }
        return downloadMgr;
    }


    
    /**
     * 
     * 取消当前下载线程
     */
    public void cancel(){
    	// The flag is set first so the read loop exits after its current read even if the
    	// disconnect has no effect.
    	isCancel = true;
    	
    	// Copied to a local so the disconnect thread acts on this connection even if a new
    	// download replaces the field.
    	final HttpURLConnection connection = httpURLConnection;
    	if(connection != null)
    	new Thread(){
			public void run() {
				disconnect(connection);
			};
		}.start();
    }

    /**
     * set download callback if exists.
     * 
     */
    public void setCallback(DownloadCallback callback) {
        mCallback = callback;
    }

    /**
     * 
     * set the notify handler for the downloadThread for updating progress.
     * 
     * @param handler
     */
    public void setNotifyHandler(String url, Handler handler) {
        // Before any download() call there is no map, so the handler is simply not set.
        if(threads == null)
            return;
        
        DownloadThread thread = threads.get(url);
        if (thread != null) {
            thread.setNotifyHanlder(handler);
        }
    }

    /**
     * create downloadTask to download the data asyn
     * 
     * @param url
     *            : download url
     * @param filePath
     *            : save directory
     */

    public void download(String url, String filePath, String fileName, int duration, Handler handler) {
        DownloadTask task = new DownloadTask(url, filePath, TextUtils.isEmpty(fileName) ? genFileName(url) : fileName, duration);
        DownloadThread thread = new DownloadThread(task, handler);
        if(threads == null)
            threads = new HashMap<String, DownloadLiteManager.DownloadThread>();
        
        threads.put(url, thread);
        
        thread.start();

    }

    /**
     * 
     * do the real download work
     * 
     * @param task
     * @param thread
     * @return the total byte of download file
     * @throws IOException 
     */

    private long doDownloadFile(DownloadTask task, DownloadThread thread) throws IOException {

        FileOutputStream output = null;
        InputStream input = null;
        long length = 0;
        HttpURLConnection httpURLConnection = null;
        try {
        	isCancel = false;
            // Each download keeps its own connection; the shared field only lets cancel() reach
            // the latest one.
            httpURLConnection = thread.connection = (HttpURLConnection) new URL(task.url).openConnection();
            this.httpURLConnection = httpURLConnection;
            
            // create the save directory if needed.
            File rootPath = new File(task.savePath);
            if (!rootPath.exists()) {
                if (!rootPath.mkdirs())
                    return length;
            }
            // Opened in append mode so bytes from an earlier, interrupted run are kept and
            // counted.
            output = new FileOutputStream(new File(task.savePath, task.fileName), true);
            // Estimated size in bytes, e.g. duration 10 gives 64*1024*10/8 = 81920.
            long total = 64 * 1024 * task.duration / 8;
            
            FileChannel channel = output.getChannel();
            
            // A file already at or past the estimate is returned as finished without any request
            // being made.
            if(channel.size() > 0){
                length = channel.size();
                if(length >= total){
                  return length;
                }
            }
            
            // Asks for the bytes from the current length to the estimate, e.g. length 1000 and
            // total 81920 give "bytes=1000-81920"; this must come before getContentLength, which
            // opens the connection.
            httpURLConnection.setRequestProperty("RANGE", String.format("bytes=%d-%d", length, total));
            httpURLConnection.setConnectTimeout(TIMEOUT);
            httpURLConnection.setReadTimeout(TIMEOUT);
            
            // A 416 reply or an empty body means nothing more can be fetched, so the bytes already
            // on disk count as the result.
            if(httpURLConnection.getContentLength() == 0 || httpURLConnection.getResponseCode() == 416){
                return length;
            }
            
            // The estimate is replaced by the server's remaining size plus the stored bytes, so
            // percentages cover the whole file.
            total = httpURLConnection.getContentLength() + length;
			if(httpURLConnection.getResponseCode() == 404){
				Logger.throwRuntimeException("下载更新文件，服务器返回404");
				return 0;
			}
            input = httpURLConnection.getInputStream();
            
            byte data[] = new byte[1024];
            int temp = 0;
            int progress = 0;
            
            while (true) {
                if (isCancel)
                    break;
                temp = input.read(data);
                if (temp == -1)
                    break;
                output.write(data, 0, temp);
                length += temp;

                // report in steps of 5 percent
                if (progress != 0 && length * 100 / total - 5 < progress)
                    continue;

                // The first chunk always reports 5; after that a report is skipped while percent
                // minus 5 is below progress. With progress 5, a chunk reaching 10 percent reports
                // 10; a jump to 30 percent still reports only 10, then 15 on the next chunk, so
                // progress catches up one step per chunk.
                progress += 5;

                // feast the handler when process updated;
                if (thread.getHandler() != null) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_STATUS_UPDATE;
                    msg.arg1 = progress;
                    msg.arg2 = (int) (total / 1024);
                    thread.getHandler().sendMessage(msg);
                }
                // if there is a callback, callback the onProgressUpdate.
                if (mCallback != null)
                    mCallback.onProgressUpdate(task.url, progress);
            }
        } finally {

            // The connection and both streams are released on success, cancel or error; a close
            // failure is only logged, so it never hides an exception from the body.
            try {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                 Logger.e("disconnectError", e.getMessage(), e);
            }

        }
        // Includes any bytes that were already in the file before this run.
        return length;
    }

    /**
     * One thread per download() call; its Handler can be swapped later through setNotifyHandler.
     */
    private class DownloadThread extends Thread {
        private DownloadTask task;
        private Handler uiHandler;
        /**
         * Set by doDownloadFile when it opens the connection and disconnected again in run's
         * finally.
         */
        private HttpURLConnection connection;

        public DownloadThread(DownloadTask task, Handler handler) {
            this.task = task;
            this.uiHandler = handler;
        }

        public void setNotifyHanlder(Handler handler) {
            uiHandler = handler;
        }

        public Handler getHandler() {
            return this.uiHandler;
        }

        @Override
        public void run() {
            try {
                // With no storage it returns without a message or callback, and the map entry
                // stays.
                if (!StorageUtils.checkSdcard())
                    return;

                Thread.sleep(500);

                long totalLength = doDownloadFile(task, this);
                // A cancelled run, or one that saved no bytes, sends neither success nor error and
                // leaves its map entry.
                if(!isCancel)
                if (totalLength > 0) {
                    if (uiHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = MESSAGE_COMPLETED;
                        Bundle data = new Bundle();
                        data.putString(MSG_DATA_FILEPATH, Uri.fromFile(new File(task.savePath, task.fileName)).toString());
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }

                    if (mCallback != null)
                        mCallback.onSuccess(task.url);
                    
                    if(threads != null)
                        threads.remove(task.url);

                }
            } catch (SocketTimeoutException e) {
                // Only the log is skipped after a cancel; the error callback and MESSAGE_ERROR are
                // still sent.
                if(!isCancel)
                Logger.e("DownloadLiteManager", e.getMessage());

                if (mCallback != null)
                    mCallback.onError(task.url);

                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_ERROR;
                    uiHandler.sendMessage(msg);
                }

                if(threads != null)
                    threads.remove(task.url);
            } catch (IOException e) {
                if(!isCancel)
                Logger.e("DownloadLiteManager", e.getMessage());

                if (mCallback != null)
                    mCallback.onError(task.url);

                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_ERROR;
                    uiHandler.sendMessage(msg);
                }

                if(threads != null)
                    threads.remove(task.url);
                
            } catch (Exception e) {
                // Catches anything else thrown during the download, with the same error reporting
                // as for I/O failures.
                if(!isCancel)
                Logger.e("DownloadLiteManager", e.getMessage());

                if (mCallback != null)
                    mCallback.onError(task.url);

                if (uiHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_ERROR;
                    uiHandler.sendMessage(msg);
                }

                if(threads != null)
                    threads.remove(task.url);
            } finally{
                
                // Closes this download's connection again, even though doDownloadFile already
                // disconnected it.
                disconnect(connection);
            }
        }
    }

    /**
     * Holds one download's URL, target directory, file name and duration for its thread.
     */
    private class DownloadTask {
        private String url;
        private String savePath;
        private String fileName;
        private int duration;

        public DownloadTask(String url, String savePath, String fileName, int duration) {
            this.url = url;
            this.savePath = savePath;
            this.fileName = fileName;
            this.duration = duration;
        }
    }

    public interface DownloadCallback {

        public void onProgressUpdate(String url, int percent);

        public void onError(String url);
        
        public void onSuccess(String url);
    }

    private String genFileName(String url) {
        
        // A URL with no slash yields itself whole; one ending in a slash yields an empty name.
        return url.substring(url.lastIndexOf("/")+1, url.length());
        
    }
    
    /**
     * Null-tolerant; any exception from disconnecting is logged and not passed on.
     */
    private void disconnect(HttpURLConnection httpURLConnection){
        if (httpURLConnection != null) {
            try{
                httpURLConnection.disconnect();
            }catch(Exception e){
                Logger.e("disconnectError", e.getMessage(), e);
            }
        }
        
    }
    
}

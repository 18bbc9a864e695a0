/*
 * Batches analytics events in memory and POSTs them as JSON through an OkHttp client built on the
 * first send. addEvent is the main entry point. On its first call it loads events saved in an
 * internal file and tries to send them. After that it buffers events while online and flushes the
 * batch once it holds ten entries or spans six minutes. When there is no network it moves events
 * to a separate offline list instead. Every send goes through statEvents, whose asynchronous
 * callback uses the send type to requeue the batch, to clear and re-save the offline list, or to
 * drop both lists. statEventsWhileStop and saveOfflineEvents flush or persist whatever remains.
 */
package com.evbevo.ting.datatrack;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.utils.DeviceInfoUtils;
import com.ximalaya.ting.utils.JsonUtils;
import com.ximalaya.ting.utils.TimeUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DataTrackUtils {
    private static final int COUNT_GAP = 10; //存储条数 >= n就会发送1次
    /**
     * 360 * 1000 = 360000 ms, i.e. six minutes, measured from the first event of the current
     * batch.
     */
    private static final long TIME_GAP = 360 * 1000; //存储时间 >= n毫秒就会发送一次
    /**
     * Send types passed to statEvents, read only by its response callback: NORMAL batches are
     * requeued into offlineData on failure, OFFLINE batches clear and re-save offlineData on
     * success, STOP clears both buffers on any response, and IMMEDIATELY has no follow-up.
     */
    public static final int STAT_TYPE_NORMAL = 1;
    public static final int STAT_TYPE_OFFLINE = 2;
    public static final int STAT_TYPE_IMMEDIATELY = 3;
    public static final int STAT_TYPE_STOP = 4;
    /**
     * Created eagerly when the class initializes, so DataTrackManager must already hold a context
     * by then, or the constructor's getFilesDir call fails.
     */
    private static final DataTrackUtils sDataTrackUtils = new DataTrackUtils();
    /**
     * Path of the JSON file that keeps offlineData across restarts; set by the constructor inside
     * the app's internal files directory.
     */
    public static String TRACK_EVENT_FILE;
    /**
     * Online events waiting for the next batch send; cleared each time a batch is snapshotted.
     */
    private volatile Vector<DataTrack> events = new Vector<>();
    /**
     * Events recorded while offline or left over from failed NORMAL sends; held only in memory
     * until saveOfflineEvents writes them to TRACK_EVENT_FILE.
     */
    private volatile Vector<DataTrack> offlineData = new Vector<>(); //缓存
    /**
     * Set only when an event lands in an empty buffer, so it marks the start of the current batch.
     */
    private long lastTimeStamp; //上一次存储的时间戳
    /**
     * Built once by initOkHttpClient on the first send, so the header values captured then are
     * reused for the rest of the process.
     */
    private volatile OkHttpClient client;
    /**
     * Makes the file load in initOfflineData happen once, on the first addEvent call.
     */
    private boolean isOfflineInit = false;
    public static String SERVER_XDCS_COLLECT_ONLINE = "https://stats-collector.example/";
    public static String SERVER_XDCS_COLLECT_TEST = "https://stats-collector.test.example/";
    /**
     * Gates the debug log of the first event in each batch sent by statEvents.
     */
    private boolean openLog;

    public static DataTrackUtils getInstance() {
        return sDataTrackUtils;
    }


    private DataTrackUtils() {
        TRACK_EVENT_FILE = DataTrackManager.getInstance().getContext().getFilesDir() + "/track_event.txt";
    }

    /**
     * Creates the parent directories and the file if needed; an IOException is only printed, and
     * the File is returned even when creation failed.
     */
    public File getLogFile(String logPath) {
        File file = new File(logPath);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return file;
    }


    /**
     * Returns the file's whole content with line breaks dropped, or null when the path is empty,
     * the file is missing or reading fails.
     */
    public String readStrFromFile(String title) {

        if (!TextUtils.isEmpty(title)) {
            File file = new File(title);
            if (file.exists()) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(title));
                    StringBuffer buffer = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips each terminator and nothing is added back, so the
                        // trailing newline that logToSd writes after the JSON disappears.
                        buffer.append(line);
                    }
                    return buffer.toString();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);

                        }
                    }
                }
            }

        }

        return null;
    }

    /**
     * Restores events saved by saveOfflineEvents and tries to send them at once.
     */
    private void initOfflineData() {
        // Set before reading, so a failed or empty load is not retried on later addEvent calls.
        isOfflineInit = true;
        String trackStr = readStrFromFile(TRACK_EVENT_FILE);
        offlineData.clear();

        if (!TextUtils.isEmpty(trackStr)) {
            try {
                Vector<DataTrack> newOfflineData = new Gson().fromJson(trackStr, new TypeToken<Vector<DataTrack>>() {
                }.getType());
                if (newOfflineData != null && newOfflineData.size() > 0) {
                    offlineData.addAll(newOfflineData);
                }

                // Called even when the parsed list is empty; statOfflineEvents then sends nothing.
                statOfflineEvents();
            } catch (Exception e) {
                // Unparsable content is discarded by deleting the file, so it cannot fail again on
                // the next start.
                deleteDir(new File(TRACK_EVENT_FILE));
            }
        }
    }

    /**
     * Deletes a file, or a directory tree depth-first so children go before their parent; any path
     * containing "download" is kept. Returns false only for null and true otherwise, even if a
     * deletion failed.
     */
    public boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
            }
            String path = dir.getPath();
            //下载路径不删除
            if (!path.contains("download")) {
                dir.delete();
            }
        } else {
            String path = dir.getPath();
            //下载路径不删除
            if (!path.contains("download")) {
                dir.delete();
            }
        }
        return true;
    }

    /**
     * True only when there is an active network and it reports itself available.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 达到数量或者时间间隔则进行发送并清空
     *
     * @return 发送请求 true ，否则false
     */
    public boolean addEvent(DataTrack dataTrack) {
        if (dataTrack == null) {
            return false;
        }
        if (!isOfflineInit) {
            initOfflineData();
        }

        // Connectivity decides the path: online events join the batch, and offline ones go to
        // offlineData, which is sent by a later statOfflineEvents or statEventsWhileStop.
        boolean isConnect = isNetworkConnected(DataTrackManager.getInstance().getContext());
        if (isConnect) {
            if (events.size() == 0) {
                lastTimeStamp = System.currentTimeMillis();
            }

            events.add(dataTrack);

            // Example: the first event at time T sets lastTimeStamp to T; a later event with ts T
            // + 400000 flushes the batch even if it holds only three events, since 400000 >=
            // 360000. ts is compared with currentTimeMillis, so it must be in the same
            // milliseconds.
            if (events.size() >= COUNT_GAP || dataTrack.ts - lastTimeStamp >= TIME_GAP) {
                statITing();
                return true;
            }

        } else {
            offlineData.add(dataTrack);
        }
        return false;
    }

    /**
     * 进行发送并清空
     */
    public synchronized void statITing() {
        if (events == null || events.size() <= 0) {
            return;
        }
        // If the network has dropped, events stay buffered for the next flush.
        if (!isNetworkConnected(DataTrackManager.getInstance().getContext())) {
            return;
        }
        // Snapshot, then clear, so events added during the asynchronous send start a new batch.
        Vector<DataTrack> listData = new Vector<>(events);
        events.clear();
        statEvents(listData, STAT_TYPE_NORMAL);
    }

    /**
     * 立马发送数据
     */
    public synchronized void statITingImmediately(final DataTrack dataTrack) {
        if (dataTrack == null) {
            return;
        }
        // Without a network the event falls back to addEvent, which puts it in offlineData.
        if (!isNetworkConnected(DataTrackManager.getInstance().getContext())) {
            addEvent(dataTrack);
            return;
        }

        // Sent as a one-element batch of type IMMEDIATELY, so a failed send is not requeued.
        Vector<DataTrack> listData = new Vector<DataTrack>() {
            {
                add(dataTrack);
            }
        };

        statEvents(listData, STAT_TYPE_IMMEDIATELY);
    }

    public String getXDCSCollectServer() {
        // The app's server (its test environment is chosen there, by ApiConstants.switchOnline).
        return ApiConstants.getBaseUrl();
    }


    /**
     * Appends the string as UTF-8 to log_track.txt at the external storage root; every exception
     * is only printed.
     */
    private void saveFile(String data) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "log_track.txt");
            FileOutputStream fos = new FileOutputStream(file, true);//true，往后面追加
            OutputStreamWriter out = new OutputStreamWriter(fos, "utf-8");
            out.write(data);
            out.flush();
            fos.flush();
            out.close();
            fos.close();
        } catch (FileNotFoundException e1) {
            ThrowableExtension.printStackTrace(e1);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e2) {
            ThrowableExtension.printStackTrace(e2);
        }
    }

    /**
     * Chooses one header interceptor based on which of user agent and cookie are non-empty. With
     * both, it adds them plus OS, country, language and version headers. With only one, it adds
     * just that header. With neither, it adds none.
     */
    private void initOkHttpClient() {
        final String userAgent = DataTrackManager.getInstance().getUserAgent();
        final String cookie = DataTrackManager.getInstance().getCookie();

        OkHttpClient.Builder newBuilder = new OkHttpClient.Builder();

        Interceptor headInterceptor = null;

        if (!TextUtils.isEmpty(userAgent) && !TextUtils.isEmpty(cookie)) {
            headInterceptor = new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder()
                            .header("User-Agent", userAgent)
                            .header("Cookie", cookie)
                            .header("X-Os", DeviceInfoUtils.getOsName())
                            .header("X-CountryId", String.valueOf(DataTrackManager.getInstance().getContentCountryId()))
                            .header("X-System-language", DeviceInfoUtils.getSystemLanguage())
                            .header("X-Version", TimeUtils2.getVersionName(DataTrackManager.getInstance().getContext()));

                    try {
                        // These values are percent-encoded because OkHttp rejects header values
                        // with non-ASCII characters. If encoding throws, the header being set and
                        // any after it here are left out, but the request still proceeds.
                        builder.header("X-Os-Version", URLEncoder.encode(DeviceInfoUtils.getOsVersion(), "utf-8"));
                        builder.header("X-Device-Model", URLEncoder.encode(DeviceInfoUtils.getDeviceModel(), "utf-8"));

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    Request request = builder.build();
                    return chain.proceed(request);
                }
            };
        } else if (!TextUtils.isEmpty(cookie)) {
            headInterceptor = new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("Cookie", cookie)
                            .build();

                    return chain.proceed(request);
                }
            };
        } else if (!TextUtils.isEmpty(userAgent)) {
            headInterceptor = new Interceptor() {

                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("User-Agent", userAgent)
                            .build();

                    return chain.proceed(request);
                }
            };
        }

        if (headInterceptor != null) {
            newBuilder.addInterceptor(headInterceptor);
        }
        client = newBuilder.build();
    }

    /**
     * Common send path: wraps the batch with a send time, serializes it to JSON and enqueues a
     * POST. The caller returns before the response arrives, and the callbacks run on OkHttp's
     * threads.
     */
    private synchronized void statEvents(final Vector<DataTrack> listData, final int type) {
        if (isOpenLog() && listData.size() > 0) {
            Log.d("tracker", new Gson().toJson(listData.get(0)));
        }
        DataTracks datas = DataTracks.createDataTracks(listData);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(datas));
        if (client == null) {
            initOkHttpClient();
        }
        Request request =
                new Request.Builder()
                        .url(getXDCSCollectServer() + ApiConstants.PATH_XDCS_DATA_TRACKS)
                        .post(body)
                        .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only NORMAL batches are requeued; they join offlineData and go out with
                        // the next offline send.
                        if (type == STAT_TYPE_NORMAL) {
                            if (offlineData != null) {
                                offlineData.addAll(listData);
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closing first releases the connection; the status code stays readable
                        // afterwards.
                        response.close();
                        // On success the file is rewritten from the now-empty offlineData;
                        // saveOfflineEvents also moves any buffered events into offlineData and
                        // saves them.
                        if (type == STAT_TYPE_OFFLINE && response.isSuccessful()) {
                            if (offlineData != null) {
                                offlineData.clear();
                                saveOfflineEvents();
                            }
                        } else if (type == STAT_TYPE_STOP) {
                            if (offlineData != null) {
                                offlineData.clear();
                            }
                            if (events != null) {
                                events.clear();
                            }
                        }
                    }
                });
    }

    /**
     * Sends a copy of offlineData as an OFFLINE batch; the list itself is cleared only when that
     * send succeeds.
     */
    public void statOfflineEvents() {
        if (!isNetworkConnected(DataTrackManager.getInstance().getContext())) {
            return;
        }

        if (offlineData.size() > 0) {
            Vector<DataTrack> cloneData = new Vector<>(offlineData);
            statEvents(cloneData, STAT_TYPE_OFFLINE);
        }
    }

    /**
     * Final flush: when online, offlineData and events are combined into one STOP batch; when
     * offline, both are written to the file instead.
     */
    public synchronized void statEventsWhileStop() {
        if (isNetworkConnected(DataTrackManager.getInstance().getContext())) {
            Vector<DataTrack> cloneData = new Vector<>();
            if (offlineData.size() > 0) {
                cloneData.addAll(offlineData);

            }
            if (events.size() > 0) {
                cloneData.addAll(events);
            }

            if (cloneData.isEmpty()) {
                return;
            }

            statEvents(cloneData, STAT_TYPE_STOP);
        } else {
            saveOfflineEvents();
        }
    }

    /**
     * Rewrites TRACK_EVENT_FILE with offlineData plus any buffered events, which are moved into
     * offlineData. getLogFile creates the file, which is then deleted so that the new JSON
     * replaces the old content. If nothing is pending, the file stays deleted.
     */
    public synchronized void saveOfflineEvents() {
        if (offlineData == null) {
            return;
        }
        File file = getLogFile(TRACK_EVENT_FILE);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
        if (events.size() > 0) {
            offlineData.addAll(events);
            events.clear();
        }

        if (offlineData.size() > 0) {
            JsonUtils.toJson(offlineData, new JsonUtils.JsonCallback() {

                @Override
                public void execute(String trackStr) {
                    // getLogFile recreates the deleted file before logToSd appends the JSON array
                    // as one line.
                    logToSd(trackStr, getLogFile(TRACK_EVENT_FILE));
                }
            });
        }
    }

    /**
     * Appends msg and a line separator to logFile; any Throwable while writing is swallowed.
     */
    public void logToSd(String msg, File logFile) {
        if (logFile == null) {
            return;
        }

        PrintWriter pw = null;
        try {
            FileWriter tFileWriter = new FileWriter(logFile, true);
            pw = new PrintWriter(tFileWriter);
            pw.println(msg);
        } catch (Throwable e) {
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public void setOpenLog(boolean openLog) {
        this.openLog = openLog;
    }
}

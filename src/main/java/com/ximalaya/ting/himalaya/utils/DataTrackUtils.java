/*
 * Collects tracking events in one shared in-memory list and posts them as JSON. addEvent appends
 * each event and calls statITing once the batch reaches its count limit or spans the time limit;
 * statITing wraps the list, serializes it with Gson, clears it and enqueues the POST.
 */
package com.ximalaya.ting.himalaya.utils;

import android.support.annotation.MainThread;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.datatrack.DataTracks;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataTrackUtils {

    /**
     * In debug builds of the open SDK every event is sent at once; otherwise a batch holds ten.
     */
    private static final int COUNT_GAP = ConstantsOpenSdk.isDebug ? 1 : 10;

    private List<DataTrack> events = new ArrayList<>();
    /**
     * Ten minutes in milliseconds, 600000.
     */
    private static final long TIME_GAP = 10 * 60 * 1000;

    private long lastTimeStamp;

    private DataTrackUtils() {
    }

    public static DataTrackUtils getInstance() {
        return DataTrackUtils.SingletonInstance.INSTANCE;
    }

    public static class SingletonInstance {
        private static final DataTrackUtils INSTANCE = new DataTrackUtils();
    }


    // 事件数达到上限或距首个事件超过时间间隔时上报
    public boolean addEvent(DataTrack event) {
        if (event != null) {
            // The clock starts at a batch's first event, and each later event's ts is checked
            // against it, so an event stamped ten minutes after the first sends even a batch of
            // three.
            if (events.size() == 0) {
                lastTimeStamp = System.currentTimeMillis();
            }
            events.add(event);
            if (events.size() >= COUNT_GAP || event.ts - lastTimeStamp >= TIME_GAP) {
                statITing();
                return true;
            }
        }
        return false;
    }

    @MainThread
    public void statITing() {
        if (events.size() > 0) {
            DataTracks dataTracks = DataTracks.createDataTracks(events);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, new Gson().toJson(dataTracks));
            // Clearing before the call is enqueued means events added while it is in flight start
            // a new batch.
            events.clear();
            HttpManager.getInstance().getApiService().postXDCSDataTracks(ApiConstants.getApiXDCSDataTracks(), requestBody).enqueue(new Callback<BaseModel>() {
                @Override
                public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                }

                @Override
                public void onFailure(Call<BaseModel> call, Throwable t) {
                }
            });

        }
    }

}

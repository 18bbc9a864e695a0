/*
 * Process-wide singleton holding the tracking state that DataTrackHelper and DataTrack share. It
 * keeps the current and previous root view snapshots, the last player view model (mirrored to
 * preferences), A/B bucket ids, a session UUID with an event counter, and the executor on which
 * DataTrack builds events. Root snapshots are stored through cloneBaseDataModel. The recorded
 * screen ids let setRootRec and setRootSectionType rebuild a missing current root. Methods marked
 * @MainThread expect calls from the UI thread, while the counter, UUID and timestamp methods are
 * called from the executor thread through DataTrack.
 */
package com.evbevo.ting.datatrack;

import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evbevo.ting.xbugly.DataTrackException;
import com.evbevo.ting.xbugly.CrashReporter;
import com.ximalaya.ting.utils.PreferenceUtils;
import com.ximalaya.ting.utils.TimeUtils2;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataTrackInstance {
    private RootViewDataModel curRootDataModel;
    private RootViewDataModel preRootDataModel;
    private String abTestBucketIds;
    private ViewDataModel playerDataModel;
    private final String KEY_LAST_PLAYER_VIEW_DATA = "key_last_player_view_data";


    private long lastTimestamp;
    /**
     * 15 * 60 * 1000 = 900000 ms, passed to beyondTimeInterval to decide whether a new session id
     * starts.
     */
    private final long UUID_COOLING_TIME = 15 * 60 * 1000;
    private String mUUID;
    private int selfCountId = 0;

    /**
     * -1 means no screen id has been recorded; setRootScreenId moves the current id into
     * preCheckId.
     */
    public int curCheckId = -1;
    public int preCheckId = -1;

    /**
     * Created eagerly; DataTrack.build recreates it if the field has been set to null.
     */
    public ExecutorService mExecutorService = Executors.newSingleThreadExecutor();


    /**
     * Holder class: the JVM initializes it once, on the first getSingleInstance call.
     */
    private static class SingleTon {
        public static DataTrackInstance INSTANCE = new DataTrackInstance();
    }

    public static DataTrackInstance getSingleInstance() {
        return DataTrackInstance.SingleTon.INSTANCE;
    }

    /**
     * Post-increment: the first call returns 0, the next 1, and so on.
     */
    public int getSelfCount() {
        return selfCountId ++;
    }

    /**
     * A new id is made while no timestamp has been recorded (every call before
     * updateLastTimeStamps), when none exists yet, or when beyondTimeInterval reports that
     * UUID_COOLING_TIME has passed since lastTimestamp. Otherwise the current id is reused.
     */
    public String getUUID() {
        if (lastTimestamp <= 0) {
            mUUID = UUID.randomUUID().toString();
        } else if (TextUtils.isEmpty(mUUID)) {
            mUUID = UUID.randomUUID().toString();
        } else {
            if (TimeUtils2.beyondTimeInterval(lastTimestamp, UUID_COOLING_TIME)) {
                mUUID = UUID.randomUUID().toString();
            }
        }
        return mUUID;
    }

    public void updateLastTimeStamps() {
        lastTimestamp = System.currentTimeMillis();
    }

    @MainThread
    public boolean rewritePrevious() {
        return (preRootDataModel != null && curRootDataModel != null) &&
                (!TextUtils.isEmpty(preRootDataModel.rootScreenType) && !TextUtils.equals(curRootDataModel.rootScreenType, preRootDataModel.rootScreenType));
    }

    @MainThread
    public void updateRootViewData(RootViewDataModel currentViewData, RootViewDataModel previousViewData) {
        preRootDataModel = previousViewData == null ? null : previousViewData.cloneBaseDataModel();
        curRootDataModel = currentViewData == null ? null : currentViewData.cloneBaseDataModel();
    }

    @MainThread
    public void replaceCurRootViewData(RootViewDataModel curRootViewDataModel) {
        // Unlike updateRootViewData, a null argument is ignored, so this never clears the current
        // snapshot.
        if (curRootViewDataModel == null) return;
        curRootDataModel = curRootViewDataModel.cloneBaseDataModel();
    }

    @MainThread
    public void updatePlayerViewData(ViewDataModel viewDataModel) {
        playerDataModel = viewDataModel;
        // Also persisted, so getPlayerDataModel can restore the model when the in-memory field is
        // empty, as in a new process.
        PreferenceUtils.putObject(KEY_LAST_PLAYER_VIEW_DATA,viewDataModel);
    }

    public ViewDataModel getPlayerDataModel() {
        // Preferences are read only while the field is null.
        if (null == playerDataModel) playerDataModel = PreferenceUtils.getObject(KEY_LAST_PLAYER_VIEW_DATA, ViewDataModel.class);
        return playerDataModel;
    }

    public void reloadPlayerDataModel() {
        playerDataModel = PreferenceUtils.getObject(KEY_LAST_PLAYER_VIEW_DATA, ViewDataModel.class);
    }

    @MainThread
    public void setRootRec(ViewDataModel viewDataModel, String rootRecSrc, String rootRecTrack) {
        // Does nothing only when both values are empty; otherwise both fields are overwritten, so
        // a single empty value clears the stored one.
        if (TextUtils.isEmpty(rootRecSrc) && TextUtils.isEmpty(rootRecTrack)) return;
        // With no current root, the view model is reported and a base root model is built from the
        // last recorded screen id; the previous root is rebuilt too if an earlier id exists and
        // that slot is empty.
        if (curRootDataModel == null) {
            //缺少root数据时上报,并按屏幕id重建
            onKeyMetric(viewDataModel);
            curRootDataModel = getCurRootViewDataModel(curCheckId);
            if (preRootDataModel == null && preCheckId != -1) {
                preRootDataModel = getCurRootViewDataModel(preCheckId);
            }
        }
        curRootDataModel.rootRecSrc = rootRecSrc;
        curRootDataModel.rootRecTrack = rootRecTrack;
    }

    @MainThread
    public void setRootSectionType(ViewDataModel viewDataModel, String sectionType) {
        if (curRootDataModel == null) {
            //缺少root数据时上报,并按屏幕id重建
            onKeyMetric(viewDataModel);
            curRootDataModel = getCurRootViewDataModel(curCheckId);
            if (preRootDataModel == null && preCheckId != -1) {
                preRootDataModel = getCurRootViewDataModel(preCheckId);
            }
        }
        // Stored even when sectionType is null or empty.
        curRootDataModel.rootSectionType = sectionType;
    }

    /**
     * Serializes the whole view model with Gson and hands it to CrashReporter inside a
     * DataTrackException, without throwing it.
     */
    public void onKeyMetric(ViewDataModel viewDataModel) {
        Gson gson = new Gson();
        String metrics = gson.toJson(viewDataModel);
        CrashReporter.report(new DataTrackException(metrics));
    }

    private RootViewDataModel getCurRootViewDataModel(int screenId) {
        return RootViewDataModel.getBaseRVDMByType(screenId);
    }

    @MainThread
    public void setRootScreenId(int screenId) {
        // A repeated id is ignored, so preCheckId keeps the last different screen: ids 3, 3, 5
        // leave pre at 3 and cur at 5.
        if (screenId == curCheckId) return;
        preCheckId = curCheckId;
        curCheckId = screenId;
    }

    @MainThread
    public boolean isRootChangedBySwitchTab(RootViewDataModel currentViewData) {
        // Missing data on either side counts as a change.
        if (curRootDataModel == null || currentViewData == null) return true;
        //外部渠道跳入不处理
        if (TextUtils.equals(curRootDataModel.rootScreenType, "deeplink")
                || TextUtils.equals(curRootDataModel.rootScreenType, "push"))return false;
        // A null rootScreenType on currentViewData is compared like any other value.
        return !TextUtils.equals(currentViewData.rootScreenType, curRootDataModel.rootScreenType);
    }

    public RootViewDataModel getCurRootDataModel() {
        return curRootDataModel;
    }

    public RootViewDataModel getPreRootViewData() {
        return preRootDataModel;
    }

    public void updateABTestBucketIds(String abTestBucketIds) {
        this.abTestBucketIds = abTestBucketIds;
    }

    public String getAbTestBucketIds() {
        return abTestBucketIds;
    }
}

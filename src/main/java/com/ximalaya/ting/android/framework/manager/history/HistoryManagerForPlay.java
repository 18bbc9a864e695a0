/*
 * Keeps a listening history of radio and track entries (HistoryModel objects, newest at index 0)
 * in memory and persists it as JSON in a private preferences file. It also saves and restores the
 * player's current play list and play index. init must run first: it creates the preferences
 * helper and, on a background task, moves legacy data from the player's shared preference store
 * once and loads the history. Most history mutators do nothing while the in-memory list is still
 * null. Each change goes through saveData, which serialises asynchronously, stores the JSON and
 * then notifies registered change callbacks. Restoring the play list reports its outcome to
 * one-shot load listeners; a listener added after the outcome is known is called at once.
 */
package com.ximalaya.ting.android.framework.manager.history;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.AsyncGson;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.service.history.HistoryManager;
import com.ximalaya.ting.android.routeservice.service.history.PlayListLoadListener;
import com.ximalaya.ting.android.routeservice.service.report.ErrorReporter;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor is private, so instances are created only from inside this class; callers reach
 * the behaviour through the HistoryManager interface.
 */
public class HistoryManagerForPlay implements HistoryManager {

    /**
     * Load-state values for the saved play list: -1 when restoring failed and -2 before any
     * attempt or after release. After a successful restore the state holds the play index, which
     * is always 0 or more, so it cannot collide with either constant.
     */
    public static final int PLAYLIST_LOAD_STATE_ERROR = -1;
    public static final int PLAYLIST_LOAD_STATE_INIT = -2;
    public static final String TAG = "HistoryManagerForPlay";
    private Context mContext;
    /**
     * Null until the history is loaded or migrated, and most mutators return early while it is
     * null. The copy-on-write list lets the loops below remove entries while iterating, because
     * each iterator walks a snapshot instead of throwing ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<HistoryModel> totalHis = null;
    /**
     * Each put removes the last entry when the list already holds this many. A put therefore never
     * grows a list that is already at or above the cap, but a longer list loaded from storage is
     * not trimmed.
     */
    private int mMaxLength = 100;
    private SharedPreferencesUtil mSpUtil;
    /**
     * Change callbacks, called after every successful save; registering the same callback twice
     * makes it run twice.
     */
    private List<IXmDataChangedCallback> mDataChangedCallbackList = new CopyOnWriteArrayList<IXmDataChangedCallback>();
    /**
     * A plain list, so every access locks on the list itself.
     */
    private List<PlayListLoadListener> mPlayListLoadCallBackList = new ArrayList<PlayListLoadListener>();
    /**
     * Volatile because release and updatePlayListLoadState write it before taking the lock that
     * addPlayListLoadListener reads it under.
     */
    private volatile int mPlayListLoadState = PLAYLIST_LOAD_STATE_INIT;

    private HistoryManagerForPlay() {
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        // A private preferences file, separate from the player's shared store that the migration
        // reads from; mode 0 is Context.MODE_PRIVATE.
        mSpUtil = new SharedPreferencesUtil(this.mContext, "ting_play_private_data", 0);

        // Migration and loading run off the calling thread. Until they finish, totalHis stays
        // null, so puts and deletes are ignored, while getTrackList loads synchronously on demand.
        new MyAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                moveFromTingData();
                return null;
            }
        }.myexec();
    }

    private void moveFromTingData() {
        boolean allSuccess;
        // Once this flag is set in the private file, later starts skip migration and only load the
        // stored history.
        if (!mSpUtil.getBoolean("history_move_from_ting_data", false)) {
            allSuccess = true;
            // The copy uses commit, which writes synchronously and reports success. The legacy key
            // is removed only after the copy succeeds, so a failed write never loses the data.
            if (SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                     .contains("history_radio_track_data")) {
                String historyData =
                    SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                         .getString("history_radio_track_data");
                if (historyData != null) {
                    allSuccess = mSpUtil.getSettings()
                                        .edit()
                                        .putString("history_radio_track_data", historyData)
                                        .commit();
                    if (allSuccess) {
                        SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                             .removeByKey("history_radio_track_data");
                    }
                }
                // Loads whatever the private file now holds, whether or not the copy succeeded.
                updateHistoryList();

            }
            else if (!hasHisTranslated(mContext)) {
                hisTranslate();
            }

            // A failed commit leaves the flag unset, so the next init tries the move again.
            if (allSuccess) {
                mSpUtil.saveBoolean("history_move_from_ting_data", true);
            }
        }
        else {
            updateHistoryList();
        }
    }

    /**
     * Moves the saved play index and play list from the player's shared store into the private
     * file, using the same one-time flag pattern as the history move. It runs on the background
     * thread of setHistoryPlayListToPlayer, before the saved list is read.
     */
    private void movePlayListFromTingData() {
        boolean allSuccess;
        if (!mSpUtil.getBoolean("play_list_move_from_ting_data", false)) {
            allSuccess = true;

            if (SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                     .contains("history_play_index")) {
                allSuccess = mSpUtil.getSettings()
                                    .edit()
                                    .putInt("history_play_index",
                                            SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                                                 .getInt("history_play_index", 0))
                                    .commit();

                if (allSuccess) {
                    SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                         .removeByKey("history_play_index");
                }
            }

            // The list is tracked apart from the index, so a successful index copy is kept even if
            // the list copy fails. The flag is set only when both succeeded or were not needed.
            boolean allSave = true;
            if (SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                     .contains("history_play_list")) {
                allSave = mSpUtil.getSettings()
                                 .edit()
                                 .putString("history_play_list",
                                            SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                                                 .getString("history_play_list"))
                                 .commit();

                if (allSave) {
                    SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                         .removeByKey("history_play_list");
                }

            }
            if (allSuccess && allSave) {
                mSpUtil.saveBoolean("play_list_move_from_ting_data", true);
            }
        }
    }

    @Override
    public void clearAllLocalHistory() {
        // Entries are removed outright rather than flagged as deleted. The empty list is still
        // saved, so callbacks fire.
        if (totalHis != null) {
            totalHis.clear();
            saveData();
        }
    }

    @Override
    public void markAllHistoryDeleted(boolean radioOnly) {
        if (totalHis != null) {
            for (HistoryModel his : totalHis) {
                // With radioOnly set, track entries are left untouched; otherwise every entry,
                // radio or track, is flagged. Each entry takes its own current time, so delete
                // times may differ by a few milliseconds.
                if (radioOnly && radioOnly) {
                    if (his.isRadio) {
                        his.setDeleted(true);
                        his.setDeleteTime(System.currentTimeMillis());
                    }
                }
                else {
                    his.setDeleted(true);
                    his.setDeleteTime(System.currentTimeMillis());
                }
            }
            saveData();
        }
    }

    public void markHistoryDeleted(HistoryModel model) {
        if (totalHis != null) {
            for (HistoryModel his : totalHis) {
                // An entry matches only when it is the same kind as the model and both carry an
                // object with the same data id. Every matching entry is flagged, not just the
                // first. The model's getters are called, so model must not be null.
                if (his.isRadio && his.getRadio() != null && model.getRadio() != null &&
                    his.getRadio().getDataId() == model.getRadio().getDataId()) {
                    Logger.d(TAG, "markHistoryDeleted " + his.getRadio().getRadioName());
                    his.setDeleted(true);
                    his.setDeleteTime(System.currentTimeMillis());
                    // The caller's model is updated too, with the same delete time as the stored
                    // entry, so it reflects the change without reloading.
                    model.setDeleted(true);
                    model.setDeleteTime(his.getDeleteTime());
                } else if (!his.isRadio && his.getTrack() != null && model.getTrack() != null &&
                           his.getTrack().getDataId() == model.getTrack().getDataId()) {
                    Logger.d(TAG, "markHistoryDeleted " + his.getTrack().getTrackTitle());
                    his.setDeleted(true);
                    his.setDeleteTime(System.currentTimeMillis());
                    model.setDeleted(true);
                    model.setDeleteTime(his.getDeleteTime());
                }
            }
            // Saves even when nothing matched, so change callbacks fire anyway.
            saveData();
        }
    }

    @Override
    public void deleteRadioHistory(Radio radio) {
        if (totalHis != null) {
            try {
                for (HistoryModel his : totalHis) {
                    // Any exception, such as a null radio argument or a radio entry without a
                    // Radio object, ends the loop early. Entries flagged before it keep their flag
                    // and are still saved below.
                    if (his.isRadio && his.getRadio().getDataId() == radio.getDataId()) {
                        his.setDeleted(true);
                        his.setDeleteTime(System.currentTimeMillis());
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            saveData();
        }
    }

    @Override
    public Track getTrackByHistory(long albumId) {
        if (totalHis == null) {
            return null;
        }
        try {
            // Returns the first track entry whose album id matches, which is the newest one
            // because entries are inserted at index 0. Deleted-flagged entries are not skipped,
            // and any exception yields null.
            for (HistoryModel his : totalHis) {
                if (!his.isRadio && his.getTrack() != null &&
                    his.getTrack().getAlbum() != null &&
                    his.getTrack().getAlbum().getAlbumId() == albumId) {
                    return his.getTrack();
                }
            }
        }
        catch (Exception e) {

        }
        return null;
    }

    @Override
    public Radio getHistoryInfoByRadioID(long radioId) {
        if (totalHis == null) {
            return null;
        }
        try {
            for (HistoryModel his : totalHis) {
                // Matches by the radio's data id and, like the track lookup, includes entries
                // flagged as deleted.
                if (his.isRadio && his.getRadio().getDataId() == radioId) {
                    return his.getRadio();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public List<HistoryModel> getTrackList() {
        // The history is loaded from preferences only while it has not been loaded yet; an empty
        // list is kept as it is.
        if (totalHis == null) {
            updateHistoryList();
        }
        return totalHis;
    }

    @Override
    public int getHistoryTrackListSize() {
        int count = 0;
        // Reports 0 while the history is not loaded and does not trigger a load, unlike
        // getTrackList. Deleted-flagged entries are counted.
        if (totalHis != null && totalHis.size() != 0) {
            count = totalHis.size();
        }
        return count;
    }

    @Override
    public List<Radio> getHisRadioList() {
        try {
            // If the context was never set, getTrackList returns null. The loop then throws, and
            // the catch returns an empty list instead of null.
            List<HistoryModel> historyModels = getTrackList();
            List<Radio> list = new ArrayList<Radio>();
            for (HistoryModel historyModel : historyModels) {
                if (historyModel.isRadio && !historyModel.isDeleted()) {
                    list.add(historyModel.getRadio());
                }
            }
            // With no live radio entries, the result is null rather than an empty list.
            return list.size() > 0 ? list : null;
        }
        catch (Exception e) {
            return new ArrayList<Radio>();
        }
    }

    @Override
    public void putRadio(Radio radio) {
        if (totalHis != null && radio != null) {
            try {
                //delete same
                for (HistoryModel his : totalHis) {
                    Radio radio2 = his.getRadio();
                    if (radio2 != null && radio2.getDataId() == radio.getDataId()) {
                        totalHis.remove(his);
                    }
                }
                //size
                if (totalHis.size() >= mMaxLength) {
                    // Drops the oldest entry. For example, with 100 entries and no duplicate, one
                    // is removed to give 99, and the insert below brings the list back to 100.
                    totalHis.remove(totalHis.size() - 1);
                }
                //insert to zero
                HistoryModel hisModel = new HistoryModel(radio, false);
                // The end is set just past the start, and the two clock reads only move forward,
                // so the end is always later than the start.
                hisModel.setStartEndTime(System.currentTimeMillis(),
                                         System.currentTimeMillis() + 1);

                Logger.d(TAG, "putRadio " + radio.getRadioName());
                // Index 0 is the newest position that the lookups here scan first.
                totalHis.add(0, hisModel);
                saveData();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateRadioEndTime(long id, long updateTime) {
        if (totalHis != null) {
            try {
                for (HistoryModel his : totalHis) {
                    // Matches on the schedule id, not the data id that the other radio methods
                    // use.
                    if (his.isRadio && his.getRadio() != null &&
                        his.getRadio().getScheduleID() == id) {
                        his.setEndedAt(updateTime);
                        his.getRadio().setUpdateAt(updateTime);
                        Logger.d(TAG, "updateRadioEndTime " + updateTime);
                        // Only the first matching entry is updated. No save follows, so the new
                        // end time stays in memory until some other change is saved.
                        return;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addPlayListLoadListener(PlayListLoadListener listener) {
        if (listener != null) {
            Logger.d(TAG, "addPlayListLoadListener mPlayListLoadState = " + mPlayListLoadState);
            synchronized (mPlayListLoadCallBackList) {
                // If the outcome is already known, the listener is called at once, inside the
                // lock, with the play index or -1, and is not queued.
                if (mPlayListLoadState != PLAYLIST_LOAD_STATE_INIT) {
                    Logger.d(TAG, "addPlayListLoadListener onLoadFinish mPlayListLoadState = " +
                                  mPlayListLoadState);
                    listener.onLoadFinish(mPlayListLoadState);
                    mPlayListLoadCallBackList.remove(listener);

                }
                else {
                    // Queued until updatePlayListLoadState delivers the outcome.
                    mPlayListLoadCallBackList.add(listener);
                }
            }
        }
    }

    @Override
    public void release() {
        // Back to the not-loaded state, so listeners added later wait for the next restore instead
        // of getting the old result.
        mPlayListLoadState = PLAYLIST_LOAD_STATE_INIT;
        synchronized (mPlayListLoadCallBackList) {
            mPlayListLoadCallBackList.clear();
        }
    }

    private void updatePlayListLoadState(int state) {
        // The state is stored before notifying, so a listener added during or after this call sees
        // the new value at once.
        mPlayListLoadState = state;
        Logger.d(TAG, "updatePlayListLoadState mPlayListLoadState = " + mPlayListLoadState);
        synchronized (mPlayListLoadCallBackList) {
            if (mPlayListLoadCallBackList == null || mPlayListLoadCallBackList.size() == 0) {
                return;
            }
            Iterator<PlayListLoadListener> iterator = mPlayListLoadCallBackList.iterator();
            PlayListLoadListener listener;
            while (iterator.hasNext()) {
                listener = iterator.next();
                Logger.d(TAG, "updatePlayListLoadState onLoadFinish mPlayListLoadState = " +
                              mPlayListLoadState);
                listener.onLoadFinish(state);
                // Listeners are one-shot: each is called once and dropped.
                iterator.remove();
            }
        }
    }

    @Override
    public void putSound(Track track) {
        if (totalHis != null && track != null) {
            try {
                //delete same
                for (HistoryModel his : totalHis) {
                    Track track2 = his.getTrack();
                    if (track2 != null && track2.getAlbum() != null &&
                        track.getAlbum() != null &&
                        track2.getAlbum().getAlbumId() ==
                        track.getAlbum().getAlbumId()) {
                        // Album ids of 0 or less never replace an entry, so tracks without a real
                        // album are never removed as duplicates. The loop keeps scanning for a
                        // matching album with a positive id.
                        if (track2.getAlbum().getAlbumId() <= 0) {
                        }
                        else {
                            totalHis.remove(his);
                            // Only the first entry for the same album is removed, which keeps one
                            // entry per album. For example, a new track from album 42 replaces the
                            // earlier album-42 entry.
                            break;
                        }

                    }
                }
                //size
                if (totalHis.size() >= mMaxLength) {
                    totalHis.remove(totalHis.size() - 1);
                }
                //insert to zero
                HistoryModel hisModel = new HistoryModel(track, false);
                // Stores 0 when the player's getPlayListOrder() is true and 1 otherwise;
                // getAlbumSortByAlbumId later returns this value. If getPlayerSrvice() returns
                // null, the catch ends the put before the insert and save.
                hisModel.setDirection(XmPlayerService.getPlayerSrvice()
                                                     .getPlayListControl()
                                                     .getPlayListOrder() ? 0 : 1);
                hisModel.setStartEndTime(System.currentTimeMillis(),
                                         System.currentTimeMillis() + 1);

                Logger.d(TAG, "putSound " + track.getTrackTitle() + "endtime " +
                              hisModel.getEndedAt());
                totalHis.add(0, hisModel);
                saveData();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerOnHistoryUpdateListener(IXmDataChangedCallback callback) {
        // Null callbacks are ignored, and a duplicate is not checked for.
        if (mDataChangedCallbackList == null || callback == null) {
            return;
        }
        mDataChangedCallbackList.add(callback);
    }

    @Override
    public void unRegisterOnHistoryUpdateListener(IXmDataChangedCallback callback) {
        if (mDataChangedCallbackList == null || callback == null) {
            return;
        }
        mDataChangedCallbackList.remove(callback);
    }

    private void saveData() {
        // Always passes the current list itself, so saveDataByList keeps it instead of copying.
        saveDataByList(totalHis);
    }

    public synchronized void saveDataByList(final List<HistoryModel> totalHis11) {
        // Compares by identity. A different list, such as the one hisTranslate builds, is copied
        // and becomes the history, replacing the current entries.
        if (this.totalHis == null || this.totalHis != totalHis11) {
            this.totalHis = new CopyOnWriteArrayList<HistoryModel>(totalHis11);
        }
        // Serialises the field rather than the parameter; after the copy above, both hold the same
        // entries.
        new AsyncGson<Void>().toJson(totalHis, new AsyncGson.IResult<String>() {
            @Override
            public void postResult(String result) {
                Logger.d(TAG, "saveDataByList size " + totalHis.size());
                // The JSON is written only when serialisation succeeds. On an exception nothing is
                // written and no callback runs, though the in-memory list has already changed.
                mSpUtil.saveString("history_radio_track_data", result);
                notifyDataSetChanged();
            }

            @Override
            public void postException(Exception e) {
            }

        });
    }

    private void notifyDataSetChanged() {
        Logger.d(TAG, "notifyDataSetChanged");
        // Iterates the copy-on-write list, so a callback can unregister itself during
        // notification.
        for (IXmDataChangedCallback dataChangedCallback : mDataChangedCallbackList) {
            if (dataChangedCallback != null) {
                dataChangedCallback.onDataChanged();
            }
        }
    }

    @Override
    public int getAlbumSortByAlbumId(long albumId) {
        List<HistoryModel> histList = getTrackList();
        if (histList != null && histList.size() > 0) {
            // Returns the direction of the first entry for the album, or 0 when there is none. The
            // history is loaded first if needed.
            for (HistoryModel historyModel : histList) {
                if (historyModel.getAlbumId() != albumId) {
                } else {
                    return historyModel.getDirection();
                }
            }
        }
        return 0;
    }

    @Override
    public void putAlbumSortByAlbumId(long albumId, int sort) {
        List<HistoryModel> histList = getTrackList();
        if (histList != null && histList.size() > 0) {
            for (HistoryModel historyModel : histList) {
                if (historyModel.getAlbumId() != albumId) {
                } else {
                    historyModel.setDirection(sort);
                    Logger.d(TAG, historyModel.getAlbumTitle() + "set " + sort);
                    // Clears the entry's sync flag before saving. The history is saved only when
                    // an entry for the album exists.
                    historyModel.setSync(false);
                    saveData();
                    break;
                }
            }
        }
    }

    public void deleteLocalHistory(HistoryModel model) {
        if (totalHis != null) {
            for (HistoryModel his : totalHis) {
                // Entries must be the same kind as the model and have a positive data id. Only the
                // first match is removed outright, not flagged as deleted, and the model must not
                // be null.
                if (his.isRadio && his.getRadio() != null && model.getRadio() != null &&
                    his.getRadio().getDataId() > 0 &&
                    his.getRadio().getDataId() == model.getRadio().getDataId()) {
                    Logger.d(TAG, "deleteLocalHistory " + his.getRadio().getRadioName());
                    totalHis.remove(his);
                    break;
                } else if (!his.isRadio && his.getTrack() != null && model.getTrack() != null &&
                           his.getTrack().getDataId() > 0 &&
                           his.getTrack().getDataId() == model.getTrack().getDataId()) {
                    Logger.d(TAG, "deleteLocalHistory " + his.getTrack().getTrackTitle());
                    totalHis.remove(his);
                    break;
                }
            }
            // Saves even when nothing was removed, so callbacks still fire.
            saveData();
        }

    }

    @Override
    public void savePlayList() {

        try {
            final XmPlayListControl playListControl =
                XmPlayerService.getPlayerSrvice().getPlayListControl();
            final CommonTrackList<Track> commonTrackList =
                new CommonTrackList<Track>();
            // Takes a snapshot of the player's current params and tracks; an empty track list
            // saves nothing and keeps the previous saved list.
            commonTrackList.setParams(playListControl.getParams());
            commonTrackList.setTracks(playListControl.getPlayList());

            if (commonTrackList == null ||
                commonTrackList.getTracks() == null ||
                commonTrackList.getTracks().size() == 0) {
                return;
            }
            if (commonTrackList.getParams() != null) {
                // Records the current play order in the params so it is stored with the list.
                commonTrackList.getParams().put("local_is_asc",
                                                String.valueOf(playListControl.getPlayListOrder()));
                Logger.d(TAG, "savePlayList : local_is_asc  = " +
                              playListControl.getPlayListOrder());
            }
            // Only the first track's kind decides whether the whole list is treated as a radio
            // list and skipped.
            Track track = commonTrackList.getTracks().get(0);
            // radio play lists are not persisted
            if (track != null &&
                track instanceof Track &&
                "radio"
                    .equalsIgnoreCase(track.getKind())) {
                return;
            }
            // Read on the calling thread before the background task starts, so the saved index
            // matches this snapshot of the list.
            final int playIndex = playListControl.getCurrIndex();
            new MyAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The size is taken only for the error report.
                    int tmpSize = 0;
                    if (commonTrackList != null &&
                        commonTrackList.getTracks() != null) {
                        tmpSize = commonTrackList.getTracks().size();
                    }
                    try {
                        // The list and index are written only after serialisation succeeds, so a
                        // failed toJson leaves the previous pair untouched.
                        String json = new Gson().toJson(commonTrackList);
                        mSpUtil.saveString("history_play_list", json);
                        mSpUtil.saveInt("history_play_index", playIndex);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
                        if (errorReporter != null) {
                            errorReporter.report("HistoryManager", "commonTrackList:" + tmpSize + "savePlayList" + e);
                        }
                    }
                    catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
                        if (errorReporter != null) {
                            errorReporter.report("HistoryManager", "commonTrackList:" + tmpSize + "savePlayList OutOfMemoryError:" + error);
                        }
                    }

                    return null;
                }
            }.myexec();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHistoryPlayListToPlayer(final boolean shouldPlay) {

        new MyAsyncTask<Void, Void, CommonTrackList<Track>>() {
            @Override
            protected CommonTrackList<Track> doInBackground(Void... params) {
                // Migration runs before the read, so a play list still in the legacy store is
                // found on the first restore.
                movePlayListFromTingData();

                String json = mSpUtil.getString("history_play_list");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Type type =
                                new TypeToken<CommonTrackList<Track>>() {
                                }.getType();
                        // Any parse failure is reported and falls through to null, which the post
                        // step treats as an error.
                        return new Gson().fromJson(json, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter errorReporter = ServiceRouter.getInstance().getService(ErrorReporter.class);
                        if (errorReporter != null) {
                            errorReporter.report("HistoryManager", "setHistoryPlayListToPlayer" + e);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(CommonTrackList<Track> list) {
                // The index is read when the task finishes and defaults to 0 when none was saved.
                int playindex = mSpUtil.getInt("history_play_index", 0);
                if (list == null) {
                    updatePlayListLoadState(PLAYLIST_LOAD_STATE_ERROR);
                    return;
                }

                List<Track> trackList = list.getTracks();
                if (trackList == null || trackList.size() == 0) {
                    updatePlayListLoadState(PLAYLIST_LOAD_STATE_ERROR);

                } else if (playindex < trackList.size() && playindex >= 0) {
                    XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
                    if (playerSrvice != null) {
                        Logger.d(TAG, "setPlayListIndex :" + playindex);
                        playerSrvice.setPlayList(list.getParams(), list.getTracks());
                        // shouldPlay is passed to the player with the index, which decides whether
                        // playback starts or the track is only selected.
                        playerSrvice.play(playindex, shouldPlay);
                        // On success the reported state is the play index itself, which is never
                        // negative.
                        updatePlayListLoadState(playindex);
                    } else {
                        updatePlayListLoadState(PLAYLIST_LOAD_STATE_ERROR);
                    }
                } else {
                    updatePlayListLoadState(PLAYLIST_LOAD_STATE_ERROR);
                }
            }
        }.myexec();
    }

    @Override
    public void clearPlayList() {
        // Removes both the list and the index, but leaves the load state and the migration flag
        // unchanged.
        mSpUtil.removeByKey("history_play_list");
        mSpUtil.removeByKey("history_play_index");
    }

    //get localHistory from shareprefence;
    private void updateHistoryList() {
        // With no context this returns without loading, so totalHis may stay null. Otherwise
        // totalHis is never null afterwards.
        if (mContext == null) {
            return;
        }
        String hisArr = mSpUtil.getString("history_radio_track_data");
        if (!TextUtils.isEmpty(hisArr)) {
            try {
                Type type =
                    new TypeToken<List<HistoryModel>>() {
                    }.getType();
                List<HistoryModel> hisList = new Gson().fromJson(hisArr, type);
                // A stored value of JSON null parses to null and keeps the current list.
                if (hisList != null) {
                    totalHis = new CopyOnWriteArrayList<HistoryModel>(
                        hisList);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty value or a parse failure leaves any list already in memory, or creates an empty
        // one.
        if (totalHis == null) {
            totalHis = new CopyOnWriteArrayList<HistoryModel>();
        }
    }

    /**
     * Reads the legacy track history for migration.
     */
    private List<Track> getTrakHis() {
        // Returns null when there is no context or the stored value is empty or unparsable;
        // otherwise it returns a new list of the parsed tracks.
        if (mContext == null) {
            return null;
        }
        String hisArr =
            SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                 .getString("history_listener_data");
        if (!TextUtils.isEmpty(hisArr)) {
            try {
                Type type =
                    new TypeToken<List<Track>>() {
                    }.getType();
                List<Track> hisList = new Gson().fromJson(hisArr, type);
                if (hisList != null) {
                    return new CopyOnWriteArrayList<Track>(hisList);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the legacy radio history for migration.
     */
    private List<Radio> getRadioHis() {
        // Same contract as the track reader, for the radio key.
        if (mContext == null) {
            return null;
        }
        String hisArr =
            SharedPreferencesUtil.getInstanceForPlayer(mContext)
                                 .getString("history_radio_data");
        if (!TextUtils.isEmpty(hisArr)) {
            try {
                Type type =
                    new TypeToken<List<Radio>>() {
                    }.getType();
                List<Radio> hisList = new Gson().fromJson(hisArr, type);
                if (hisList != null) {
                    return new CopyOnWriteArrayList<Radio>(hisList);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private boolean hasHisTranslated(Context context) {
        // Reads and sets in one call: it returns false and stores true the first time, so later
        // calls return true whether or not the conversion produced anything.
        boolean hasTranslated =
            SharedPreferencesUtil.getInstance(
                context).getBoolean(
                "has_his_translated", false);

        if (!hasTranslated) {
            SharedPreferencesUtil.getInstance(context)
                                 .saveBoolean("has_his_translated",
                                              true);
            return false;
        }
        return true;
    }

    /**
     * Merges the legacy radio and track histories into one list, newest first.
     */
    private void hisTranslate() {
        //get local history
        List<Radio> radios = getRadioHis();
        List<Track> tracks = getTrakHis();
        // Radios are added before tracks. Because Collections.sort is stable, a radio and a track
        // with equal update times keep that order. The legacy keys are read but not removed.
        List<HistoryModel> totalHisList = new ArrayList<HistoryModel>();
        if (radios != null) {
            for (Radio radio : radios) {
                HistoryModel model = new HistoryModel(radio, false);
                totalHisList.add(model);
            }
        }
        if (tracks != null) {
            for (Track track : tracks) {
                HistoryModel model = new HistoryModel(track, false);
                totalHisList.add(model);
            }
        }

        if (totalHisList != null && !totalHisList.isEmpty()) {
            Collections.sort(totalHisList,
                             new Comparator<HistoryModel>() {
                                 @Override
                                 public int compare(
                                     HistoryModel lhs,
                                     HistoryModel rhs) {
                                     // Returning 1 when the left entry is older places it later,
                                     // giving descending update time. For example, a radio updated
                                     // at 5 and a track updated at 9 end up with the track first.
                                     if (lhs.getUpdateAt() <
                                         rhs.getUpdateAt()) {
                                         return 1;
                                     }
                                     else if (lhs.getUpdateAt() == rhs.getUpdateAt()) {
                                         return 0;
                                     }
                                     return -1;
                                 }
                             });
            // The new list differs from totalHis, so saveDataByList copies it into the history and
            // persists it.
            saveDataByList(totalHisList);

        }
        else if (totalHis == null) {
            // Only when neither legacy list had entries, and only if nothing is loaded yet, is the
            // history set to an empty list.
            totalHis = new CopyOnWriteArrayList<HistoryModel>();
        }
    }
}

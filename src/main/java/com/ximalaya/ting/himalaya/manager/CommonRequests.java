/*
 * Sends shared account actions to the server and mirrors each one on the device. A favourite is
 * stored locally and broadcast through FavoriteChangeManager. A download is handed to
 * DownloadTools once the track has an address. An album alert switch is written to AlbumDao and
 * broadcast through NotificationSettingManager, and a balance is broadcast through
 * BalanceChangeManager. Favourites and alert switches take one of two paths: when logged out, the
 * local change is made at once; when logged in, it is made only after the server accepts, so a
 * refused change leaves the device state as it was. Every method is static and returns at once,
 * and its result arrives later in a callback.
 */
package com.ximalaya.ting.himalaya.manager;

import android.text.TextUtils;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.base.toast.ToastUtils;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.db.manager.FavoriteManager;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.DownloadTools;

/**
 * Requests several screens share: favourite an episode, download one, the album's new-episode
 * alert switch, and the points balance. Results go to the change managers.
 */
public class CommonRequests {

    /**
     * Value of the device argument of every favourite request.
     */
    private static final String DEVICE = "android";

    /**
     * Adds the episode to the favourites; setFavorite with true does all the work.
     */
    public static void requestFavorite(Track track, boolean showToast, ViewDataModel viewDataModel) {
        setFavorite(track, true, showToast);
    }

    /**
     * Removes the episode from the favourites; setFavorite with false does all the work.
     */
    public static void requestUnFavorite(Track track, boolean showToast, ViewDataModel viewDataModel) {
        setFavorite(track, false, showToast);
    }

    /**
     * Listeners hear exactly one result per call. It is success true with the new state, or, only
     * when logged in and the request fails, success false with the state the episode keeps. When
     * logged in, the track and the favourite store change only inside onSuccess.
     */
    private static void setFavorite(final Track track, final boolean favorite, final boolean showToast) {
        final long trackId = track.getDataId();
        if (!LoginManager.getInstance().isLoggedIn()) {
            // Kept on the device; DataEngine uploads it after the next login.
            saveFavorite(track, favorite);
            FavoriteChangeManager.notifyFavoriteChanged(true, trackId, favorite);
            if (showToast) {
                toast(favorite ? R.string.toast_added_to_favorites : R.string.toast_removed_from_favorites);
            }
            return;
        }
        // The server takes the wanted state as 1 for add and 0 for remove.
        HttpManager.getInstance().getService()
                .processFavorite(ApiConstants.getApiFavorite(), trackId, favorite ? 1 : 0, DEVICE)
                .enqueue(new HttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel data) {
                        saveFavorite(track, favorite);
                        FavoriteChangeManager.notifyFavoriteChanged(true, trackId, favorite);
                        if (showToast) {
                            toast(favorite ? R.string.toast_added_to_favorites : R.string.toast_removed_from_favorites);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // A failure reports the opposite of the requested state, which is the
                        // state the episode still has; e.g. a failed add sends false.
                        FavoriteChangeManager.notifyFavoriteChanged(false, trackId, !favorite);
                        if (showToast) {
                            // This is the server message; the String toast helper shows nothing
                            // when it is null or empty.
                            toast(msg);
                        }
                    }
                });
    }

    /**
     * Updates both the Track object the caller holds, through setLike, and the local favourite
     * store; removal needs only the data id.
     */
    private static void saveFavorite(Track track, boolean favorite) {
        track.setLike(favorite);
        if (favorite) {
            FavoriteManager.getInstance().addFavorite(track);
        } else {
            FavoriteManager.getInstance().removeFavorite(track.getDataId());
        }
    }

    /** Adds the episode to the downloads, asking the server for its address first when needed. */
    public static void download(final Track track, final boolean showToast) {
        // A track that already has an address goes straight to DownloadTools, and no request is
        // made.
        if (!TextUtils.isEmpty(track.getDownloadUrl())) {
            DownloadTools.addTask(track, showToast, null);
            return;
        }
        HttpManager.getInstance().getService()
                .getDownloadUrl(ApiConstants.getApiTrackDownloadUrl(track.getDataId()))
                .enqueue(new HttpCallback<DownloadTrackModel>() {
                    @Override
                    public void onSuccess(DownloadTrackModel model) {
                        // A reply without data, without a track or without an AAC address counts
                        // as a failure. It is passed to onError with the server's ret code, so the
                        // user sees the same cannot-be-downloaded toast as on a network error.
                        if (model.getData() == null || model.getData().track == null
                                || TextUtils.isEmpty(model.getData().track.downloadAacUrl)) {
                            onError(String.valueOf(model.getRet()), null);
                            return;
                        }
                        // The address and size are written on the Track itself, so a later
                        // download call with the same object skips the request.
                        track.setDownloadUrl(model.getData().track.downloadAacUrl);
                        track.setDownloadSize(model.getData().track.downloadAacSize);
                        DownloadTools.addTask(track, showToast, null);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Both network errors and incomplete replies end here; the code and
                        // message are not shown.
                        if (showToast) {
                            toast(R.string.toast_cannot_be_downloaded);
                        }
                    }
                });
    }

    /** Turns the album's new-episode alert on or off, on the server when logged in. */
    public static void toggleAlbumSwitch(final AlbumModel album, final boolean notify, final boolean showToast) {
        // When logged out, the switch is applied on the device only. When logged in, it is applied
        // only after the server accepts, which takes notify as 1 or 0. On a failure nothing
        // changes locally, and at most the server message is shown.
        final long albumId = album.getAlbumId();
        if (!LoginManager.getInstance().isLoggedIn()) {
            applyAlbumSwitch(album, albumId, notify, showToast);
            return;
        }
        ApiClient.getInstance().post(ApiConstants.PATH_ALBUM_SWITCH)
                .param("albumId", albumId)
                .param("notify", notify ? 1 : 0)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                        applyAlbumSwitch(album, albumId, notify, showToast);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (showToast) {
                            toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Writes the database first, then the model object, then tells listeners, so a listener that
     * reads either one already sees the new value.
     */
    private static void applyAlbumSwitch(AlbumModel album, long albumId, boolean notify, boolean showToast) {
        AlbumDao.getInstance().setNotificationEnabled(albumId, notify);
        album.setNewEpisodeAlertOn(notify);
        NotificationSettingManager.notifyNotificationSettingChanged(albumId, notify);
        if (showToast) {
            toast(notify ? R.string.toast_new_episode_alert_on : R.string.toast_new_episode_alert_off);
        }
    }

    /** Reads every album's alert switch of the account into the local database. */
    public static void requestAllAlbumSwitches() {
        ApiClient.getInstance().get(ApiConstants.PATH_ALBUM_SWITCHES)
                .execute(new ApiCallback<ApiResponse<JsonArray>>() {
                    @Override
                    protected void onSuccess(ApiResponse<JsonArray> response) {
                        // No data means nothing is stored and no broadcast is sent.
                        if (response.getData() == null) {
                            return;
                        }
                        // Each element must be an object with albumId and notify fields. Rows are
                        // written one at a time, and albums absent from the reply keep their
                        // stored value.
                        for (JsonElement element : response.getData()) {
                            JsonObject item = element.getAsJsonObject();
                            AlbumDao.getInstance().setNotificationEnabled(item.get("albumId").getAsLong(),
                                    item.get("notify").getAsBoolean());
                        }
                        // A negative id tells the listeners that every album may have changed.
                        NotificationSettingManager.notifyNotificationSettingChanged(-1, false);
                    }
                });
    }

    /** Fetches the points balance; the listeners of BalanceChangeManager get it. */
    public static void requestHipoints(final boolean showToast) {
        ApiClient.getInstance().get(ApiConstants.PATH_BALANCE)
                .execute(new ApiCallback<ApiResponse<BalanceModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<BalanceModel> response) {
                        // A reply without data is dropped silently, so listeners keep the last
                        // balance they had.
                        if (response.getData() != null) {
                            BalanceChangeManager.notifyBalanceChanged(response.getData());
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (showToast) {
                            toast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Both helpers toast through the application context, so callbacks need no screen context.
     */
    private static void toast(int resId) {
        ToastUtils.showToast(AppConfig.appContext, resId);
    }

    /**
     * Null or empty messages, such as a failure without a server message, show nothing.
     */
    private static void toast(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(AppConfig.appContext, message);
        }
    }
}

/*
 * Wraps the playlist endpoints of ApiClient and, after a successful server reply, announces the
 * change to a static listener registry. The registry works like the other managers: synchronized
 * add and remove, duplicates dropped, and a copy taken under the class lock before listeners are
 * called. createPlaylist with no arguments shows a name dialog on the activity AppConfig tracks as
 * current, then calls the two-argument form. Failures reach the caller through a ResultCallback
 * when one is given, and the create and collect paths also show the server message as a toast.
 */
package com.ximalaya.ting.himalaya.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.base.toast.ToastUtils;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's playlists: making one, adding an episode to one, collecting and uncollecting
 * others'. Each change is made on the server and then told to the listeners.
 */
public class CommonPlaylistManager {

    public interface PlaylistChangeListener {
        /** A playlist was made or its episodes changed. */
        void onPlaylistChanged(long playlistId);

        void onCollectChanged(long playlistId, boolean isCollected);
    }

    public interface ResultCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Static and shared by every screen; listeners are held strongly until removed.
     */
    private static final List<PlaylistChangeListener> sListeners = new ArrayList<>();

    private CommonPlaylistManager() {
    }

    public static synchronized void addPlaylistChangeListener(PlaylistChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removePlaylistChangeListener(PlaylistChangeListener listener) {
        sListeners.remove(listener);
    }

    private static synchronized List<PlaylistChangeListener> listeners() {
        return new ArrayList<>(sListeners);
    }

    public static void notifyPlaylistChanged(long playlistId) {
        for (PlaylistChangeListener listener : listeners()) {
            listener.onPlaylistChanged(playlistId);
        }
    }

    public static void notifyCollectChanged(long playlistId, boolean isCollected) {
        for (PlaylistChangeListener listener : listeners()) {
            listener.onCollectChanged(playlistId, isCollected);
        }
    }

    /** Asks the user for a name on the current screen and makes the playlist. */
    public static void createPlaylist() {
        // currentActivity may itself be null or already cleared; without a live, unfinished
        // activity there is no window for the dialog, so nothing happens.
        Activity activity = AppConfig.currentActivity == null ? null : AppConfig.currentActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The EditText is built in code and captured by the button handler, which reads its text
        // only when the user taps create.
        final EditText input = new EditText(activity);
        input.setHint(R.string.hint_playlist_name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_create_playlist)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes no callback, so success shows only as a playlist-changed notice
                        // and failure only as the toast.
                        createPlaylist(input.getText().toString(), null);
                    }
                })
                .show();
    }

    /** Makes a playlist named title; callback may be null. */
    public static void createPlaylist(String title, final ResultCallback callback) {
        // Example: null, "" and "   " all trim to empty and fail at once with no request and a
        // null message; "  Road  " is sent as "Road".
        if (TextUtils.isEmpty(title == null ? null : title.trim())) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        ApiClient.getInstance().post(ApiConstants.PATH_PLAYLIST_CREATE)
                .param("title", title.trim())
                .execute(new ApiCallback<ApiResponse<PlaylistModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<PlaylistModel> response) {
                        // Listeners hear the new id only when the reply holds data, but the caller
                        // is told of success either way.
                        if (response.getData() != null) {
                            notifyPlaylistChanged(response.getData().getPlaylistId());
                        }
                        if (callback != null) {
                            callback.onResult(true, null);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        // The create path shows the server message as a toast and also passes it
                        // to the callback; an empty message shows no toast.
                        toast(response.getMsg());
                        if (callback != null) {
                            callback.onResult(false, response.getMsg());
                        }
                    }
                });
    }

    /** Adds the episode to one of the account's playlists. */
    public static void addTrackToPlaylist(final long playlistId, long trackId, final ResultCallback callback) {
        // The ids are sent without any check on this side.
        ApiClient.getInstance().post(ApiConstants.PATH_PLAYLIST_ADD_TRACK)
                .param("playlistId", playlistId)
                .param("trackId", trackId)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                        // playlistId is taken from the arguments, so listeners are told even
                        // though the reply carries no playlist data.
                        notifyPlaylistChanged(playlistId);
                        if (callback != null) {
                            callback.onResult(true, null);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        // This failure path shows no toast; the message goes only to the callback,
                        // if there is one.
                        if (callback != null) {
                            callback.onResult(false, response.getMsg());
                        }
                    }
                });
    }

    /** Collects (follows) or uncollects someone's playlist. */
    public static void requestCollectPlaylist(final PlaylistModel playlist, final boolean collect, ViewDataModel viewDataModel) {
        // Tracking is sent before the request, so it records the tap whether or not the server
        // accepts it. It is sent only when a view model is given, on the object cloneBaseDataModel
        // returns, with the item type set by direction and the item id taken from the playlist.
        if (viewDataModel != null) {
            ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
            dataModel.itemType = collect ? "collect-playlist" : "uncollect-playlist";
            dataModel.itemId = String.valueOf(playlist.getPlaylistId());
            new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        }
        ApiClient.getInstance().post(ApiConstants.PATH_PLAYLIST_SUBSCRIBE)
                .param("playlistId", playlist.getPlaylistId())
                .param("subscribe", collect)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                        // The passed model is changed only after the server agrees, and only then
                        // are listeners told; on failure the model keeps its old state and the
                        // message is shown as a toast.
                        playlist.setCollected(collect);
                        notifyCollectChanged(playlist.getPlaylistId(), collect);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        toast(response.getMsg());
                    }
                });
    }

    /**
     * Shorthand for uncollecting; it follows the same tracking and notice path with collect set to
     * false.
     */
    public static void requestCancelCollectPlaylist(PlaylistModel playlist, ViewDataModel viewDataModel) {
        requestCollectPlaylist(playlist, false, viewDataModel);
    }

    private static void toast(String message) {
        // Skipped when the message is empty or the app context has not been set.
        if (!TextUtils.isEmpty(message) && AppConfig.appContext != null) {
            ToastUtils.showToast(AppConfig.appContext, message);
        }
    }
}

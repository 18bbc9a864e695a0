/*
 * Turns the panel's taps into PlayerManager calls, and makes two server requests (favourite and
 * download info) whose results go back to the QuickControlsView. The player commands run directly
 * and never touch the view. The requests report through progress, toast and result callbacks.
 * mPlayerConnected is only a flag that callers set and read; nothing here checks it before sending
 * commands to the player.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.callback.QuickControlsView;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;
import com.ximalaya.ting.player.PlayerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The legacy panel player's controls: play/pause from the state the panel shows, next/previous,
 * favourite on the server, and a track's download address.
 */
public class QuickControlsPresenter extends BasePresenter<QuickControlsView> {

    /** The play states the panel shows: paused, buffering, playing. */
    public static final int STATE_PAUSED = 0;
    public static final int STATE_BUFFERING = 1;
    public static final int STATE_PLAYING = 2;

    /**
     * Device name sent with every favourite request.
     */
    static final String DEVICE = "android";

    private NetManager.NetService mService;
    /**
     * Set by onPlayerConnected and never reset here.
     */
    private boolean mPlayerConnected;

    public QuickControlsPresenter(Context context, QuickControlsView view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    public void onPlayerConnected() {
        mPlayerConnected = true;
    }

    public boolean isPlayerConnected() {
        return mPlayerConnected;
    }

    /** Pauses when the panel shows playing or buffering, plays otherwise. */
    public void playOrPause(int playState) {
        // Buffering counts as playing, so a tap while buffering pauses. Example: playOrPause(1)
        // calls pause(), and playOrPause(0) calls play(); any value outside the three states also
        // plays.
        if (playState == STATE_PLAYING || playState == STATE_BUFFERING) {
            PlayerManager.getInstance().pause();
        } else {
            PlayerManager.getInstance().play();
        }
    }

    public void playNext() {
        // Only moves when the player has a next track, so at the end of the queue the tap does
        // nothing; playPrevious works the same way.
        if (PlayerManager.getInstance().hasNext()) {
            PlayerManager.getInstance().playNext();
        }
    }

    public void playPrevious() {
        if (PlayerManager.getInstance().hasPrevious()) {
            PlayerManager.getInstance().playPrevious();
        }
    }

    public void setFavorite(final Track track, final boolean favorite) {
        if (track == null) {
            return;
        }
        if (mView != null) {
            mView.showProgress(null);
        }
        // The track's data id goes with the favourite flag as 1 or 0.
        service().processFavorite(ApiConstants.getApiFavorite(), track.getDataId(), favorite ? 1 : 0, DEVICE)
                .enqueue(new HttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel data) {
                        if (mView != null) {
                            mView.hideProgress();
                            // The view gets the track and the state that was asked for; the
                            // response body is not read.
                            mView.onFavoriteUpdated(track, favorite);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView != null) {
                            mView.hideProgress();
                            // The server's message is shown as it came, even when empty.
                            mView.showToast(msg);
                        }
                    }
                });
    }

    /** Asks for the track's download address and size, then hands the filled track back. */
    public void loadDownloadInfo(final Track track) {
        Map<String, String> options = new HashMap<>();
        // The track id is sent as a string option. A null track throws here, unlike in
        // setFavorite.
        options.put("trackId", String.valueOf(track.getDataId()));
        service().getTrackDownloadInfo(ApiConstants.getApiTrackDownloadInfo(), options)
                .enqueue(new HttpCallback<DownloadTrackModel>() {
                    @Override
                    public void onSuccess(DownloadTrackModel data) {
                        TrackModel model = data.getData() == null ? null : data.getData().track;
                        // With no track or no download address in the answer, the server's message
                        // is toasted and the track is left unchanged.
                        if (model == null || model.getDownloadUrl() == null) {
                            if (mView != null) {
                                mView.showToast(data.getMsg());
                            }
                            return;
                        }
                        // The caller's own Track object is filled in, so the view gets back the
                        // same instance with its address and size set.
                        track.setDownloadUrl(model.getDownloadUrl());
                        track.setDownloadSize(model.getDownloadSize());
                        if (mView != null) {
                            mView.onDownloadInfoLoaded(track);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView != null) {
                            mView.showToast(msg);
                        }
                    }
                });
    }

    /**
     * Returns the service, fetching it from HttpManager the first time.
     */
    private NetManager.NetService service() {
        if (mService == null) {
            mService = HttpManager.getInstance().getService();
        }
        return mService;
    }
}

package com.ximalaya.ting.himalaya.player;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.Track;
import com.ximalaya.ting.player.listener.PlayerEventListener;

import java.util.List;

/**
 * The app's reaction to player events that no screen handles: a failed track is announced.
 */
public class PlayerEventHandler implements PlayerEventListener<Track> {

    @Override
    public void onError(PlayerException exception, Snapshot snapshot) {
        if (AppConfig.appContext == null) {
            return;
        }
        int message = exception != null && exception.getWhat() == PlayerException.ERROR_URL_NOT_AVAILABLE
                ? R.string.player_error_no_url : R.string.player_error_playback;
        Toast.makeText(AppConfig.appContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaylistSet(List<Track> tracks, Snapshot snapshot) {
    }

    @Override
    public void onInitialized(@NonNull Track track, @NonNull Snapshot snapshot) {
    }

    @Override
    public void onPrepared(@NonNull Snapshot snapshot) {
    }

    @Override
    public void onStarting(@NonNull Snapshot snapshot) {
    }

    @Override
    public void onStarted(@NonNull Snapshot snapshot) {
    }

    @Override
    public void onPositionChanged(int position, int duration) {
    }

    @Override
    public void onBufferingStart(Snapshot snapshot) {
    }

    @Override
    public void onBufferingStop(Snapshot snapshot) {
    }

    @Override
    public void onCacheChanged(int percent) {
    }

    @Override
    public void onPaused(@NonNull Snapshot snapshot) {
    }

    @Override
    public void onStopped(@NonNull Snapshot snapshot) {
    }

    @Override
    public void onCompleted(@NonNull Snapshot snapshot) {
    }

    @Override
    public void onPlaylistReversed(List<Track> tracks, Snapshot snapshot) {
    }

    @Override
    public void onTrackMoved(List<Track> tracks, int sourceIndex, int targetIndex, Snapshot snapshot) {
    }

    @Override
    public void onTrackAdded(List<Track> tracks, List<Track> addedTracks, int startIndex, Snapshot snapshot) {
    }

    @Override
    public void onTrackRemoved(List<Track> tracks, Track track, int index, Snapshot snapshot) {
    }

    @Override
    public void onPlaylistCleared() {
    }
}

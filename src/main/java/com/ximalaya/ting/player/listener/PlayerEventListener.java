/*
 * Callbacks through which the player reports to listeners, typed by the app's own Track class so
 * that list callbacks hand back the caller's items without casts. Most carry a Snapshot of the
 * moment. The list callbacks also pass the list and the tracks or indices involved.
 * onPositionChanged and onCacheChanged carry only numbers, and onPlaylistCleared carries nothing.
 */
package com.ximalaya.ting.player.listener;

import android.support.annotation.NonNull;

import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.Track;

import java.util.List;

/**
 * Everything the player reports, on the main thread. Positions and durations in milliseconds.
 */
public interface PlayerEventListener<T extends Track> {

    void onPlaylistSet(List<T> tracks, Snapshot snapshot);

    /** A track became the current one (before it is prepared). */
    void onInitialized(@NonNull T track, @NonNull Snapshot snapshot);

    void onPrepared(@NonNull Snapshot snapshot);

    /** Play was asked for; the media is still loading. */
    void onStarting(@NonNull Snapshot snapshot);

    void onStarted(@NonNull Snapshot snapshot);

    void onPositionChanged(int position, int duration);

    void onBufferingStart(Snapshot snapshot);

    void onBufferingStop(Snapshot snapshot);

    void onCacheChanged(int percent);

    void onPaused(@NonNull Snapshot snapshot);

    void onStopped(@NonNull Snapshot snapshot);

    void onCompleted(@NonNull Snapshot snapshot);

    void onError(PlayerException exception, Snapshot snapshot);

    void onPlaylistReversed(List<T> tracks, Snapshot snapshot);

    void onTrackMoved(List<T> tracks, int sourceIndex, int targetIndex, Snapshot snapshot);

    void onTrackAdded(List<T> tracks, List<T> addedTracks, int startIndex, Snapshot snapshot);

    void onTrackRemoved(List<T> tracks, T track, int index, Snapshot snapshot);

    void onPlaylistCleared();
}

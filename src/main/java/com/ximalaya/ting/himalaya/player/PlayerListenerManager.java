package com.ximalaya.ting.himalaya.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.Track;
import com.ximalaya.ting.player.listener.PlayerEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the player's events into one "state changed" call for the lists that show play icons.
 * Position ticks and buffer progress are not passed on.
 */
public class PlayerListenerManager {

    private static volatile PlayerListenerManager sInstance;

    private final List<PlayerSnapshotListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mInitialized;

    public static PlayerListenerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerListenerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerListenerManager();
                }
            }
        }
        return sInstance;
    }

    private PlayerListenerManager() {
    }

    public void init(Context context) {
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        PlayerManager.getInstance().addPlayerEventListener(mEventListener);
    }

    public static void addListener(PlayerSnapshotListener listener) {
        addSnapshotListener(listener);
    }

    public static void removeListener(PlayerSnapshotListener listener) {
        removeSnapshotListener(listener);
    }

    public static void addSnapshotListener(PlayerSnapshotListener listener) {
        List<PlayerSnapshotListener> listeners = getInstance().mListeners;
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeSnapshotListener(PlayerSnapshotListener listener) {
        getInstance().mListeners.remove(listener);
    }

    private void dispatch(Snapshot snapshot) {
        for (PlayerSnapshotListener listener : mListeners) {
            listener.onSnapshotChanged(snapshot);
        }
    }

    private final PlayerEventListener<Track> mEventListener = new PlayerEventListener<Track>() {
        @Override
        public void onPlaylistSet(List<Track> tracks, Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onInitialized(@NonNull Track track, @NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onPrepared(@NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onStarting(@NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onStarted(@NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onPositionChanged(int position, int duration) {
        }

        @Override
        public void onBufferingStart(Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onBufferingStop(Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onCacheChanged(int percent) {
        }

        @Override
        public void onPaused(@NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onStopped(@NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onCompleted(@NonNull Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onError(PlayerException exception, Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onPlaylistReversed(List<Track> tracks, Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onTrackMoved(List<Track> tracks, int sourceIndex, int targetIndex, Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onTrackAdded(List<Track> tracks, List<Track> addedTracks, int startIndex, Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onTrackRemoved(List<Track> tracks, Track track, int index, Snapshot snapshot) {
            dispatch(snapshot);
        }

        @Override
        public void onPlaylistCleared() {
            dispatch(PlayerManager.getInstance().getSnapshot());
        }
    };
}

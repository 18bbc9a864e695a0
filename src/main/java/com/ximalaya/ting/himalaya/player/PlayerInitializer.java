package com.ximalaya.ting.himalaya.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.player.PlayerException;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.player.Track;
import com.ximalaya.ting.player.listener.PlayerEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the play queue across launches: saves it (tracks, current index, position) as it changes
 * and puts it back into the player, paused, when the app starts.
 */
public class PlayerInitializer {

    private static final String PREFS_NAME = "player_queue";
    private static final String KEY_TRACKS = "tracks";
    private static final String KEY_INDEX = "index";
    private static final String KEY_POSITION = "position";

    private static volatile PlayerInitializer sInstance;

    private SharedPreferences mPrefs;

    public static PlayerInitializer getInstance() {
        if (sInstance == null) {
            synchronized (PlayerInitializer.class) {
                if (sInstance == null) {
                    sInstance = new PlayerInitializer();
                }
            }
        }
        return sInstance;
    }

    private PlayerInitializer() {
    }

    public void init(Context context) {
        if (mPrefs != null) {
            return;
        }
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        restore();
        PlayerManager.getInstance().addPlayerEventListener(mSaver);
    }

    private void restore() {
        if (!PlayerManager.getInstance().getPlaylist().isEmpty()) {
            return;
        }
        String json = mPrefs.getString(KEY_TRACKS, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<com.ximalaya.ting.android.opensdk.model.track.Track> tracks;
        try {
            tracks = new Gson().fromJson(json,
                    new TypeToken<List<com.ximalaya.ting.android.opensdk.model.track.Track>>() {
                    }.getType());
        } catch (JsonParseException e) {
            mPrefs.edit().clear().apply();
            return;
        }
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        int index = mPrefs.getInt(KEY_INDEX, 0);
        int position = mPrefs.getInt(KEY_POSITION, 0);
        PlayerManager.getInstance().setPlaylist(tracks, index, false);
        if (position > 0) {
            PlayerManager.getInstance().seekTo(position);
        }
    }

    private void saveQueue() {
        List<Track> playlist = PlayerManager.getInstance().getPlaylist();
        List<com.ximalaya.ting.android.opensdk.model.track.Track> tracks = new ArrayList<>();
        for (Track track : playlist) {
            if (track instanceof com.ximalaya.ting.android.opensdk.model.track.Track) {
                tracks.add((com.ximalaya.ting.android.opensdk.model.track.Track) track);
            }
        }
        mPrefs.edit().putString(KEY_TRACKS, new Gson().toJson(tracks)).apply();
        savePosition(PlayerManager.getInstance().getSnapshot());
    }

    private void savePosition(Snapshot snapshot) {
        mPrefs.edit()
                .putInt(KEY_INDEX, Math.max(0, snapshot.getIndex()))
                .putInt(KEY_POSITION, snapshot.getPosition())
                .apply();
    }

    private final PlayerEventListener<Track> mSaver = new PlayerEventListener<Track>() {
        @Override
        public void onPlaylistSet(List<Track> tracks, Snapshot snapshot) {
            saveQueue();
        }

        @Override
        public void onInitialized(@NonNull Track track, @NonNull Snapshot snapshot) {
            savePosition(snapshot);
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
            savePosition(snapshot);
        }

        @Override
        public void onStopped(@NonNull Snapshot snapshot) {
            savePosition(snapshot);
        }

        @Override
        public void onCompleted(@NonNull Snapshot snapshot) {
            savePosition(snapshot);
        }

        @Override
        public void onError(PlayerException exception, Snapshot snapshot) {
        }

        @Override
        public void onPlaylistReversed(List<Track> tracks, Snapshot snapshot) {
            saveQueue();
        }

        @Override
        public void onTrackMoved(List<Track> tracks, int sourceIndex, int targetIndex, Snapshot snapshot) {
            saveQueue();
        }

        @Override
        public void onTrackAdded(List<Track> tracks, List<Track> addedTracks, int startIndex, Snapshot snapshot) {
            saveQueue();
        }

        @Override
        public void onTrackRemoved(List<Track> tracks, Track track, int index, Snapshot snapshot) {
            saveQueue();
        }

        @Override
        public void onPlaylistCleared() {
            mPrefs.edit().clear().apply();
        }
    };
}

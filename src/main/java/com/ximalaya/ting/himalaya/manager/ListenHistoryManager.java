/*
 * Keeps two most-recent-first lists in memory, episodes capped at MAX_TRACKS and playlists at
 * MAX_PLAYLISTS. After every change it writes the whole changed list as JSON to shared
 * preferences, and it reads both lists back once when the singleton is built. The singleton
 * registers with PlayerEventDispatcher on creation, so episodes are recorded only after
 * getInstance has been called once. Every read and write of the lists holds the instance lock.
 * Listeners are called after that lock is released, on a copy of the static listener list, so a
 * listener may call back into the manager or unregister itself.
 */
package com.ximalaya.ting.himalaya.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evbevo.ting.base.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.db.model.PlaylistConverter;
import com.ximalaya.ting.himalaya.db.model.PlaylistEntity;
import com.ximalaya.ting.himalaya.player.PlaySnapshotListener;
import com.ximalaya.ting.himalaya.player.PlayerEventDispatcher;
import com.ximalaya.ting.player.Player;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The listening history of the history screens: the episodes played (each with the track as it was
 * played) and the playlists played, most recent first, kept on the device. Episodes are recorded
 * from the player as they start; listeners hear of every change.
 */
public class ListenHistoryManager {

    public interface HistoryChangeListener {
        /** Playlists were added to or removed from the history. */
        void onPlaylistsChanged();

        /** Episodes were added to or removed from the history. */
        void onHistoryChanged();

        /** A playlist in the history has new details (title, cover, size). */
        void onPlaylistInfoChanged(@NonNull PlaylistEntity playlistEntity);
    }

    static final String PREFS_NAME = "listen_history";
    static final String KEY_TRACKS = "tracks";
    static final String KEY_PLAYLISTS = "playlists";
    /**
     * When an add pushes a list past its cap, the oldest entries at the end are dropped; e.g.
     * adding a 201st episode removes the one then at index 200.
     */
    static final int MAX_TRACKS = 200;
    static final int MAX_PLAYLISTS = 100;

    /**
     * Volatile so the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile ListenHistoryManager sInstance;
    /**
     * Static and guarded by its own monitor, not by the instance lock, so registering never waits
     * on a history update.
     */
    private static final List<HistoryChangeListener> sListeners = new ArrayList<>();

    private final Gson mGson = new Gson();
    private final List<Track> mTracks = new ArrayList<>();
    private final List<PlaylistEntity> mPlaylists = new ArrayList<>();
    /**
     * Id of the last episode recorded, from the player or from addTrack; -1 until the first one.
     */
    private long mLastRecordedTrackId = -1;

    private final PlaySnapshotListener mPlayerListener = new PlaySnapshotListener() {
        @Override
        public void onSnapshotChanged(@NonNull Snapshot snapshot) {
            // Only a started snapshot of a Track whose id differs from the last recorded one is
            // added. A repeated started snapshot of the same episode is therefore not recorded
            // again, while playing it after another episode moves it back to the top.
            if (snapshot.getState() == Player.STATE_STARTED
                    && snapshot.getTrack() instanceof Track
                    && snapshot.getTrack().getDataId() != mLastRecordedTrackId) {
                addTrack((Track) snapshot.getTrack());
            }
        }
    };

    public static ListenHistoryManager getInstance() {
        if (sInstance == null) {
            synchronized (ListenHistoryManager.class) {
                if (sInstance == null) {
                    sInstance = new ListenHistoryManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The lists are loaded before registering, so no player callback can record an episode before
     * the stored history is in place.
     */
    private ListenHistoryManager() {
        load();
        PlayerEventDispatcher.addListener(mPlayerListener);
    }

    public static void addHistoryChangeListener(HistoryChangeListener listener) {
        synchronized (sListeners) {
            if (listener != null && !sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void removeHistoryChangeListener(HistoryChangeListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    // ------------------------------------------------------------ episodes

    /** Records a played episode, moving it to the top if it was played before. */
    public void addTrack(@NonNull Track track) {
        // The lock covers the update and the save; listeners are told after it is released.
        synchronized (this) {
            mLastRecordedTrackId = track.getDataId();
            // Every stored copy with the same id is removed before the insert, so an episode
            // appears at most once.
            removeTrack(mTracks, track.getDataId());
            mTracks.add(0, track);
            while (mTracks.size() > MAX_TRACKS) {
                mTracks.remove(mTracks.size() - 1);
            }
            save(KEY_TRACKS, mTracks);
        }
        notifyHistoryChanged();
    }

    /** Up to {@code limit} played episodes from {@code offset}, most recent first. */
    public synchronized List<Track> getTracks(int offset, int limit) {
        return slice(mTracks, offset, limit);
    }

    public synchronized int getTrackCount() {
        return mTracks.size();
    }

    /**
     * Ids not in the history are ignored; the list is still saved and listeners are still told,
     * even when nothing was removed.
     */
    public void deleteTracks(Collection<Long> trackIds) {
        synchronized (this) {
            for (Long id : trackIds) {
                removeTrack(mTracks, id);
            }
            save(KEY_TRACKS, mTracks);
        }
        notifyHistoryChanged();
    }

    // ------------------------------------------------------------ playlists

    /** Records a played playlist, moving it to the top if it was played before. */
    public void addPlaylist(@NonNull PlaylistModel playlist) {
        // Conversion happens before the lock is taken, so the lock is held only for the list
        // change and the save.
        PlaylistEntity entity = PlaylistConverter.toEntity(playlist);
        boolean known;
        synchronized (this) {
            // True when the playlist was already in the history; its details may then differ from
            // the stored entity.
            known = removePlaylist(mPlaylists, entity.getPlaylistId());
            mPlaylists.add(0, entity);
            while (mPlaylists.size() > MAX_PLAYLISTS) {
                mPlaylists.remove(mPlaylists.size() - 1);
            }
            save(KEY_PLAYLISTS, mPlaylists);
        }
        for (HistoryChangeListener listener : listeners()) {
            // For each listener, the info change for a known playlist comes before the list
            // change.
            if (known) {
                listener.onPlaylistInfoChanged(entity);
            }
            listener.onPlaylistsChanged();
        }
    }

    /** Up to {@code limit} played playlists from {@code offset}, most recent first. */
    public synchronized List<PlaylistEntity> getPlaylists(int offset, int limit) {
        return slice(mPlaylists, offset, limit);
    }

    public void deletePlaylists(Collection<Long> playlistIds) {
        synchronized (this) {
            for (Long id : playlistIds) {
                removePlaylist(mPlaylists, id);
            }
            save(KEY_PLAYLISTS, mPlaylists);
        }
        for (HistoryChangeListener listener : listeners()) {
            listener.onPlaylistsChanged();
        }
    }

    // ------------------------------------------------------------ helpers

    private void notifyHistoryChanged() {
        for (HistoryChangeListener listener : listeners()) {
            listener.onHistoryChanged();
        }
    }

    /**
     * Copy taken under the listener lock so callbacks run without it.
     */
    private static List<HistoryChangeListener> listeners() {
        synchronized (sListeners) {
            return new ArrayList<>(sListeners);
        }
    }

    /**
     * Starts at offset, clamped to 0, and takes at most limit items; a limit of 0 or less gives an
     * empty page. E.g. with 5 items, offset 3 and limit 10, the page holds items 3 and 4; an
     * offset past the end gives an empty page. The page is a new list, so callers may change it.
     */
    private static <T> List<T> slice(List<T> list, int offset, int limit) {
        List<T> page = new ArrayList<>();
        for (int i = Math.max(0, offset); i < list.size() && page.size() < limit; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /**
     * Removes every entry with the id, not only the first.
     */
    private static void removeTrack(List<Track> list, long trackId) {
        for (Iterator<Track> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getDataId() == trackId) {
                it.remove();
            }
        }
    }

    /**
     * Returns true when at least one entry was removed.
     */
    private static boolean removePlaylist(List<PlaylistEntity> list, long playlistId) {
        boolean removed = false;
        for (Iterator<PlaylistEntity> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getPlaylistId() == playlistId) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Null while AppConfig.appContext is unset; load and save then do nothing, and the history
     * lives only in memory.
     */
    private SharedPreferences prefs() {
        Context context = AppConfig.appContext;
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        // An absent or empty value leaves the list empty.
        String tracks = prefs.getString(KEY_TRACKS, null);
        if (!TextUtils.isEmpty(tracks)) {
            // Gson rebuilds the Track objects by reflection from the JSON that save wrote.
            List<Track> list = mGson.fromJson(tracks, new TypeToken<List<Track>>() {
            }.getType());
            if (list != null) {
                mTracks.addAll(list);
            }
        }
        String playlists = prefs.getString(KEY_PLAYLISTS, null);
        if (!TextUtils.isEmpty(playlists)) {
            List<PlaylistEntity> list = mGson.fromJson(playlists, new TypeToken<List<PlaylistEntity>>() {
            }.getType());
            if (list != null) {
                mPlaylists.addAll(list);
            }
        }
    }

    private void save(String key, List<?> list) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply writes in the background; the in-memory list is already current, so reads
            // don't wait for the disk.
            prefs.edit().putString(key, mGson.toJson(list)).apply();
        }
    }
}

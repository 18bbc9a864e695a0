package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.os.Bundle;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.track.AlbumNewTracksModel;
import com.ximalaya.ting.himalaya.fragment.play.PlayFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shortcuts to the player: what is playing, play/pause, play a list, and opening or
 * closing the full player screen.
 */
public class PlayTools {

    /** Told when a screen hands the player a new or longer play list. */
    public interface PlayListChangeListener {
        void onPlayListChanged(CommonTrackList trackList, int curIndex);
    }

    /** Result of loading the rest of a track's album to play. */
    public interface OnPlayListRequestListener {
        void onRequestStart();

        void onRequestSuccess(List<Track> list);

        void onRequestError(String errorCode, String errorMessage);
    }

    private static final List<PlayListChangeListener> sPlayListChangeListeners = new CopyOnWriteArrayList<>();

    public static Track getCurTrack() {
        com.ximalaya.ting.player.Track track = PlayerManager.getInstance().getCurrentTrack();
        return track instanceof Track ? (Track) track : null;
    }

    public static long getCurTrackId() {
        Track track = getCurTrack();
        return track != null ? track.getDataId() : 0;
    }

    public static int getCurTrackIndex() {
        return PlayerManager.getInstance().getSnapshot().getIndex();
    }

    public static List<Track> getPlayList() {
        List<Track> tracks = new ArrayList<>();
        for (com.ximalaya.ting.player.Track track : PlayerManager.getInstance().getPlaylist()) {
            if (track instanceof Track) {
                tracks.add((Track) track);
            }
        }
        return tracks;
    }

    public static int getPlayListSize() {
        return PlayerManager.getInstance().getPlaylist().size();
    }

    public static boolean isPlaying() {
        return PlayerManager.getInstance().getSnapshot().isPlaying();
    }

    public static void play() {
        PlayerManager.getInstance().play();
    }

    /** Plays the track at index of the current list. */
    public static void play(int index) {
        PlayerManager.getInstance().playAtIndex(index);
    }

    public static void pause() {
        PlayerManager.getInstance().pause();
    }

    public static void playOrPause() {
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        if (snapshot.isPlaying() || snapshot.isBuffering()) {
            pause();
        } else {
            play();
        }
    }

    public static boolean hasNextSound() {
        return PlayerManager.getInstance().hasNext();
    }

    public static boolean hasPreSound() {
        return PlayerManager.getInstance().hasPrevious();
    }

    public static void playNext() {
        PlayerManager.getInstance().playNext();
    }

    public static void playPrevious() {
        PlayerManager.getInstance().playPrevious();
    }

    public static boolean isCurrentTrack(Track track) {
        Track current = getCurTrack();
        return track != null && current != null && current.getDataId() == track.getDataId();
    }

    /** The track is the current one and is playing or loading to play. */
    public static boolean isTrackPlaying(Track track) {
        if (!isCurrentTrack(track)) {
            return false;
        }
        Snapshot snapshot = PlayerManager.getInstance().getSnapshot();
        return snapshot.isPlaying() || snapshot.isBuffering();
    }

    public static boolean isCurrentTrackPlaying(Track track) {
        return isTrackPlaying(track);
    }

    /** Same tracks (by id) in the same order. */
    public static boolean isPlayListEquals(List<?> list1, List<?> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            Object a = list1.get(i);
            Object b = list2.get(i);
            if (!(a instanceof com.ximalaya.ting.player.Track) || !(b instanceof com.ximalaya.ting.player.Track)
                    || ((com.ximalaya.ting.player.Track) a).getDataId() != ((com.ximalaya.ting.player.Track) b).getDataId()) {
                return false;
            }
        }
        return true;
    }

    public static void playList(CommonTrackList trackList, int index) {
        playList(trackList, index, null);
    }

    /** Plays the list from index; the same list already at that track just resumes. */
    public static void playList(CommonTrackList trackList, int index, ViewDataModel viewDataModel) {
        if (trackList == null || trackList.getTracks() == null || trackList.getTracks().isEmpty()) {
            return;
        }
        List<Track> tracks = trackList.getTracks();
        index = Math.max(0, Math.min(index, tracks.size() - 1));
        if (viewDataModel != null) {
            DataTrackHelper.updatePlayerViewData(viewDataModel);
        }
        PlayerManager playerManager = PlayerManager.getInstance();
        if (index == getCurTrackIndex() && isPlayListEquals(tracks, playerManager.getPlaylist())) {
            playerManager.play();
        } else {
            playerManager.setPlaylist(tracks, index, true);
        }
        notifyPlayListChanged(trackList, index);
    }

    /**
     * Hands the player a re-ordered or longer copy of its list; the current track goes on
     * playing at its new index. Listeners are told when notify is true.
     */
    public static void setPlayList(CommonTrackList trackList, int index, boolean notify) {
        if (trackList == null || trackList.getTracks() == null || trackList.getTracks().isEmpty()) {
            return;
        }
        List<Track> tracks = trackList.getTracks();
        PlayerManager playerManager = PlayerManager.getInstance();
        Track current = getCurTrack();
        if (index >= 0 && index < tracks.size() && current != null
                && tracks.get(index).getDataId() == current.getDataId()) {
            playerManager.replacePlaylist(tracks, index);
        } else {
            Snapshot snapshot = playerManager.getSnapshot();
            playerManager.setPlaylist(tracks, index, snapshot.isPlaying() || snapshot.isBuffering());
        }
        if (notify) {
            notifyPlayListChanged(trackList, index);
        }
    }

    /** Appends newly loaded tracks to the player's list. */
    public static void addTracksToCurPlayList(CommonTrackList trackList, List<Track> tracks, int curIndex) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        PlayerManager.getInstance().addTracks(tracks, getPlayListSize());
        notifyPlayListChanged(trackList, curIndex);
    }

    /** Plays the track at once and queues the episodes after it in its album. */
    public static void playTrackInAlbum(final Track track, ViewDataModel viewDataModel) {
        if (track == null) {
            return;
        }
        playList(new CommonTrackList(Collections.singletonList(track)), 0, viewDataModel);
        if (track.getAlbum() == null || track.getAlbum().getAlbumId() <= 0) {
            return;
        }
        requestAlbumTracks(track.getAlbum().getAlbumId(), true, track.getDataId(), new OnPlayListRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(List<Track> list) {
                // Only while the single track is still what the player holds.
                if (getPlayListSize() == 1 && isCurrentTrack(track)) {
                    List<Track> following = withoutTrack(list, track.getDataId());
                    PlayerManager.getInstance().addTracks(following, 1);
                }
            }

            @Override
            public void onRequestError(String errorCode, String errorMessage) {
            }
        });
    }

    /** Plays the track alone. */
    public static void setTrackToPlay(Track track, ViewDataModel viewDataModel) {
        if (track != null) {
            playList(new CommonTrackList(Collections.singletonList(track)), 0, viewDataModel);
        }
    }

    /** Loads the track followed by the rest of its album, for the caller to play. */
    public static void requestPlayList(final Track track, final OnPlayListRequestListener listener) {
        if (track == null) {
            return;
        }
        if (listener != null) {
            listener.onRequestStart();
        }
        if (track.getAlbum() == null || track.getAlbum().getAlbumId() <= 0) {
            if (listener != null) {
                listener.onRequestSuccess(new ArrayList<>(Collections.singletonList(track)));
            }
            return;
        }
        requestAlbumTracks(track.getAlbum().getAlbumId(), true, track.getDataId(), new OnPlayListRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(List<Track> list) {
                List<Track> result = new ArrayList<>();
                result.add(track);
                result.addAll(withoutTrack(list, track.getDataId()));
                if (listener != null) {
                    listener.onRequestSuccess(result);
                }
            }

            @Override
            public void onRequestError(String errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onRequestError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Loads an album's episodes in the given order and plays them from the one with trackId (the
     * first when absent), opening the player when showPlayFragment is set. onReady runs when the
     * request ends either way.
     */
    public static void requestListToPlay(long albumId, final Track track, final long trackId, boolean asc,
                                         final ViewDataModel viewDataModel, final boolean showPlayFragment,
                                         final IHandleOk onReady) {
        requestAlbumTracks(albumId, asc, -1, new OnPlayListRequestListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(List<Track> list) {
                long wanted = track != null ? track.getDataId() : trackId;
                int index = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getDataId() == wanted) {
                        index = i;
                        break;
                    }
                }
                playList(new CommonTrackList(list), index, viewDataModel);
                if (showPlayFragment) {
                    showPlayFragment();
                }
                if (onReady != null) {
                    onReady.onReady();
                }
            }

            @Override
            public void onRequestError(String errorCode, String errorMessage) {
                if (onReady != null) {
                    onReady.onReady();
                }
            }
        });
    }

    private static void requestAlbumTracks(long albumId, boolean asc, long afterTrackId,
                                           final OnPlayListRequestListener listener) {
        HttpManager.getInstance().getService()
                .getAlbumNewTrackList(ApiConstants.getApiAlbumNewTracks(), albumId, asc, afterTrackId)
                .enqueue(new HttpCallback<AlbumNewTracksModel>() {
                    @Override
                    public void onSuccess(AlbumNewTracksModel model) {
                        List<Track> tracks = model.getData() != null && model.getData().tracks != null
                                ? model.getData().convertToTrackList() : new ArrayList<Track>();
                        listener.onRequestSuccess(tracks);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        listener.onRequestError(code, msg);
                    }
                });
    }

    private static List<Track> withoutTrack(List<Track> tracks, long trackId) {
        List<Track> result = new ArrayList<>();
        for (Track t : tracks) {
            if (t.getDataId() != trackId) {
                result.add(t);
            }
        }
        return result;
    }

    public static void addPlayListChangeListener(PlayListChangeListener listener) {
        if (listener != null && !sPlayListChangeListeners.contains(listener)) {
            sPlayListChangeListeners.add(listener);
        }
    }

    public static void removePlayListChangeListener(PlayListChangeListener listener) {
        sPlayListChangeListeners.remove(listener);
    }

    private static void notifyPlayListChanged(CommonTrackList trackList, int index) {
        for (PlayListChangeListener listener : sPlayListChangeListeners) {
            listener.onPlayListChanged(trackList, index);
        }
    }

    private static MainActivity getMainActivity() {
        Activity activity = AppConfig.currentActivity != null ? AppConfig.currentActivity.get() : null;
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    public static void showPlayFragment() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showPlayFragment(null);
        }
    }

    public static void openPlayFragment() {
        showPlayFragment();
    }

    public static void hidePlayFragment() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.hidePlayFragment();
        }
    }

    public static void closePlayFragment() {
        hidePlayFragment();
    }

    public static boolean isPlayFragmentShow() {
        MainActivity activity = getMainActivity();
        return activity != null && activity.getTopFragment() instanceof PlayFragment;
    }

    public static void showPlayQueueFragment(Bundle args) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.showPlayQueueFragment(args);
        }
    }
}

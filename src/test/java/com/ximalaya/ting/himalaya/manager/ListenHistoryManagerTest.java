/*
 * Uses the ListenHistoryManager singleton with one registered HistoryChangeListener, which counts
 * episode-history and playlist notifications in two slots. Episodes go in through addTrack and are
 * read and deleted on the manager. Playlists go in through addPlaylist and are read and deleted
 * through PlaylistHistoryPresenter, which sees the same stored history. The counts at the end tie
 * each add and each delete to exactly one notification.
 */
package com.ximalaya.ting.himalaya.manager;

import android.app.Application;
import android.support.annotation.NonNull;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.db.model.PlaylistEntity;
import com.ximalaya.ting.himalaya.presenter.PlaylistHistoryPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The history the history screens list: most recent first, one row per episode or playlist, and
 * every edit is heard by the screens. (Plain Application while HiApplication does not compile.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListenHistoryManagerTest {

    @Test
    public void keepsMostRecentFirstAndTellsListenersOfDeletes() {
        // Set before getInstance, so the manager has an application context from its first use.
        AppConfig.appContext = RuntimeEnvironment.application;
        ListenHistoryManager manager = ListenHistoryManager.getInstance();
        // Slot 0 counts onHistoryChanged and slot 1 counts onPlaylistsChanged.
        final int[] changes = new int[2];
        ListenHistoryManager.addHistoryChangeListener(new ListenHistoryManager.HistoryChangeListener() {
            @Override
            public void onPlaylistsChanged() {
                changes[1]++;
            }

            @Override
            public void onHistoryChanged() {
                changes[0]++;
            }

            @Override
            public void onPlaylistInfoChanged(@NonNull PlaylistEntity playlistEntity) {
            }
        });
        manager.addTrack(track(1));
        manager.addTrack(track(2));
        // Adding episode 1 again moves its row to the front instead of adding a second row, so
        // there are two rows with 1 first.
        manager.addTrack(track(1));
        List<Track> tracks = manager.getTracks(0, 10);
        assertEquals(2, tracks.size());
        assertEquals(1, tracks.get(0).getDataId());
        manager.deleteTracks(Collections.singletonList(1L));
        assertEquals(2, manager.getTracks(0, 10).get(0).getDataId());
        // Three adds and one delete, each heard once, make 4.
        assertEquals(4, changes[0]);

        PlaylistModel a = new PlaylistModel();
        a.setPlaylistId(7);
        PlaylistModel b = new PlaylistModel();
        b.setPlaylistId(8);
        manager.addPlaylist(a);
        manager.addPlaylist(b);
        PlaylistHistoryPresenter presenter = new PlaylistHistoryPresenter(null);
        // Playlist 8 was added last, so it heads the list.
        assertEquals(8, presenter.loadPlaylists(0, 30).get(0).getPlaylistId());
        // A page of one holds only the newest playlist, 8, and that is the one deleted.
        presenter.deletePlaylists(Arrays.asList(presenter.loadPlaylists(0, 1).get(0)));
        assertEquals(7, presenter.loadPlaylists(0, 30).get(0).getPlaylistId());
        // Two adds and one delete make 3.
        assertEquals(3, changes[1]);
    }

    private static Track track(long id) {
        Track track = new Track();
        track.setDataId(id);
        return track;
    }
}

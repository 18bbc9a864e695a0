/*
 * Converts between the playlists kept in the listening history and the models the screen uses.
 * Both methods finish their work before returning and never touch the view.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.ximalaya.ting.himalaya.contract.PlaylistHistoryView;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.db.model.PlaylistConverter;
import com.ximalaya.ting.himalaya.db.model.PlaylistEntity;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and edits the playlists of the listening history.
 */
public class PlaylistHistoryPresenter extends BasePresenter<PlaylistHistoryView> {

    public PlaylistHistoryPresenter(PlaylistHistoryView view) {
        super(view);
    }

    /** Up to {@code limit} played playlists from {@code offset}, most recent first. */
    public List<PlaylistModel> loadPlaylists(int offset, int limit) {
        // Each stored entity is converted in the order the manager returns it.
        List<PlaylistEntity> entities = ListenHistoryManager.getInstance().getPlaylists(offset, limit);
        List<PlaylistModel> playlists = new ArrayList<>(entities.size());
        for (PlaylistEntity entity : entities) {
            playlists.add(PlaylistConverter.toModel(entity));
        }
        return playlists;
    }

    public void deletePlaylists(List<PlaylistModel> playlists) {
        // Only the playlist ids go to the manager; an empty list gives an empty id list.
        List<Long> ids = new ArrayList<>(playlists.size());
        for (PlaylistModel playlist : playlists) {
            ids.add(playlist.getPlaylistId());
        }
        ListenHistoryManager.getInstance().deletePlaylists(ids);
    }
}

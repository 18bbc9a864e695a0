/*
 * Declares history operations on top of MainHistoryManager: reading the track and radio history
 * lists, looking up entries by id, deleting, keeping per-album sort values, registering change
 * listeners and clearing the play list.
 */
package com.ximalaya.ting.android.routeservice.a.a;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;
import com.ximalaya.ting.android.routeservice.service.history.MainHistoryManager;

import java.util.List;

/**
 * The main process's history manager: reads and edits the play history that the player keeps.
 */
public interface IHistoryManagerForMain extends MainHistoryManager {

    /** Marks every entry deleted (only the radio entries when radioOnly). */
    void markAllHistoryDeleted(boolean radioOnly);

    void deleteRadioHistory(Radio radio);

    /**
     * Looks a track up by its id among the history entries.
     */
    Track getTrackByHistory(long trackId);

    Radio getHistoryInfoByRadioID(long radioId);

    List<HistoryModel> getTrackList();

    int getHistoryTrackListSize();

    List<Radio> getHisRadioList();

    void registerOnHistoryUpdateListener(IXmDataChangedCallback callback);

    void unRegisterOnHistoryUpdateListener(IXmDataChangedCallback callback);

    int getAlbumSortByAlbumId(long albumId);

    /**
     * Stores a sort value per album id; getAlbumSortByAlbumId reads it back.
     */
    void putAlbumSortByAlbumId(long albumId, int sort);

    void clearPlayList();
}

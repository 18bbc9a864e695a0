/*
 * Declares the player-side history store. It holds entries for played tracks and for radios, a
 * sort order for each album, and a saved play list that can be handed back to the player. Two
 * kinds of listener are told about events: one when the history changes, and one when the play
 * list has been loaded. The callers shown here only see this interface; the storage and the
 * threading are up to the implementation.
 */
package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.util.List;

/**
 * The play history and the saved play list, kept by the player process.
 */
public interface HistoryManager extends IService {

    void clearAllLocalHistory();

    /** Marks every entry deleted (only the radio entries when radioOnly). */
    void markAllHistoryDeleted(boolean radioOnly);

    void deleteRadioHistory(Radio radio);

    Track getTrackByHistory(long albumId);

    Radio getHistoryInfoByRadioID(long radioId);

    List<HistoryModel> getTrackList();

    int getHistoryTrackListSize();

    List<Radio> getHisRadioList();

    void putRadio(Radio radio);

    void updateRadioEndTime(long id, long updateTime);

    void putSound(Track track);

    void addPlayListLoadListener(PlayListLoadListener listener);

    void release();

    void registerOnHistoryUpdateListener(IXmDataChangedCallback callback);

    void unRegisterOnHistoryUpdateListener(IXmDataChangedCallback callback);

    int getAlbumSortByAlbumId(long albumId);

    void putAlbumSortByAlbumId(long albumId, int sort);

    void savePlayList();

    void setHistoryPlayListToPlayer(boolean shouldPlay);

    void clearPlayList();
}

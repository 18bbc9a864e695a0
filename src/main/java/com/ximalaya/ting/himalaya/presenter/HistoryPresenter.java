/*
 * Builds the listening history rows from the tracks ListenHistoryManager holds, pairing each with
 * its album and the date the player last played it. It also fetches one track's details from the
 * server on demand and deletes rows by track id. init must run before getHistoryList or
 * deleteHistory, since both go through the manager it fetches. Detail requests are kept in a list
 * until they answer, and onDestroy cancels the rest.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.callback.ListenHistoryView;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.item.ListenHistoryModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.TrackHistory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

/**
 * The legacy listening history list: the played episodes from {@link ListenHistoryManager}, the
 * details of episodes kept without them from the server, and deleting entries.
 */
public class HistoryPresenter extends BasePresenter<ListenHistoryView> {

    /**
     * Null until init; getHistoryList and deleteHistory dereference it.
     */
    private ListenHistoryManager mHistoryManager;
    /**
     * Track detail requests not yet answered; each removes itself in either callback.
     */
    private final List<Call<TrackDetailModel>> mCalls = new ArrayList<>();

    public HistoryPresenter(Context context, ListenHistoryView view) {
        super(context, view);
    }

    public void init() {
        mHistoryManager = ListenHistoryManager.getInstance();
    }

    /** Every played episode, most recent first, with its show and when it was last played. */
    public List<ListenHistoryModel> getHistoryList() {
        // Reads every track at once, from index 0 with the manager's full count as the size, so an
        // empty history gives an empty list.
        List<Track> tracks = mHistoryManager.getTracks(0, mHistoryManager.getTrackCount());
        List<ListenHistoryModel> list = new ArrayList<>(tracks.size());
        // One MEDIUM date formatter in the default locale, built once per call and reused for
        // every row.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        for (Track track : tracks) {
            ListenHistoryModel model = new ListenHistoryModel();
            model.setTrack(track);
            // toAlbum never returns null, so a track without an album still gets an empty
            // AlbumModel.
            model.setAlbum(toAlbum(track.getAlbum()));
            TrackHistory history = PlayerManager.getInstance().getTrackHistory(track.getDataId());
            // Rows are grouped under their date; an episode the player kept no time for goes
            // under an empty one.
            model.setListenDate(history != null && history.getLastPlayedAt() > 0
                    ? format.format(new Date(history.getLastPlayedAt())) : "");
            list.add(model);
        }
        return list;
    }

    public void loadTrackDetail(long trackId) {
        final Call<TrackDetailModel> call = HttpManager.getInstance().getService()
                .getTrackBaseInfo(ApiConstants.getApiTrackBaseInfo(), trackId);
        mCalls.add(call);
        call.enqueue(new HttpCallback<TrackDetailModel>() {
            @Override
            public void onSuccess(TrackDetailModel data) {
                mCalls.remove(call);
                Track track = data.convertToTrack();
                // A reply that cannot be turned into a track is dropped without telling the view.
                if (mView == null || track == null) {
                    return;
                }
                com.evbevo.ting.datatrack.AlbumModel source = data.convertToAlbum();
                // Copies only the id, title, nickname and three cover sizes into the AlbumModel
                // the view takes; every other field stays unset.
                AlbumModel album = new AlbumModel();
                album.setAlbumId(source.getAlbumId());
                album.setTitle(source.getTitle());
                album.setNickname(source.getNickname());
                album.setCoverSmall(source.getCoverSmall());
                album.setCoverMiddle(source.getCoverMiddle());
                album.setCoverLarge(source.getCoverLarge());
                mView.onTrackLoaded(track, album);
            }

            @Override
            public void onError(String code, String msg) {
                // An error only takes the call out of the list; the view is not told.
                mCalls.remove(call);
            }
        });
    }

    public void deleteHistory(List<ListenHistoryModel> items) {
        // Collects each row's track data id in row order and deletes them all in one manager call;
        // every item must carry a track.
        List<Long> ids = new ArrayList<>(items.size());
        for (ListenHistoryModel item : items) {
            ids.add(item.getTrack().getDataId());
        }
        mHistoryManager.deleteTracks(ids);
    }

    /**
     * Copies the id, title and three cover urls from the SDK album; a null source gives an
     * AlbumModel with nothing set.
     */
    private static AlbumModel toAlbum(SubordinatedAlbum source) {
        AlbumModel album = new AlbumModel();
        if (source != null) {
            album.setAlbumId(source.getAlbumId());
            album.setTitle(source.getAlbumTitle());
            album.setCoverSmall(source.getCoverUrlSmall());
            album.setCoverMiddle(source.getCoverUrlMiddle());
            album.setCoverLarge(source.getCoverUrlLarge());
        }
        return album;
    }

    @Override
    public void onDestroy() {
        // Pending calls are cancelled before the base class lets the view go.
        for (Call<TrackDetailModel> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}

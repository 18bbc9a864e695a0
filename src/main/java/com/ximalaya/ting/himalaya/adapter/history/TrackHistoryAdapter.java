/*
 * Shows the listening-history list of tracks and handles clicks on the play/pause button, the
 * show-note icon and the whole row. Each bind gives the track item a tracking model with position
 * and track id, and turns early access off. A playable track is paused or played, with a logged
 * event, and a row tap also opens the player. A track that is paid, unauthorized and not free
 * opens the unlock screen with the whole list instead. Every screen is started from this
 * fragment's parent, which is cast to BaseFragment.
 */
package com.ximalaya.ting.himalaya.adapter.history;

import android.support.annotation.NonNull;
import android.view.View;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.fragment.ShowNoteFragment;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.history.TrackHistoryFragment;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.widget.CommonPlayPauseViewBig;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;

import java.util.List;

public class TrackHistoryAdapter extends BaseRecyclerAdapter<Track> {

    private TrackHistoryFragment mFragment;

    public TrackHistoryAdapter(@NonNull TrackHistoryFragment fragment, List<Track> datas) {
        super(fragment.getContext(),datas);
        mFragment = fragment;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, final Track data, int poiniton) {
        CommonTrackItemView itemView = (CommonTrackItemView) holder.getConvertView();
        CommonPlayPauseViewBig playPauseViewBig = (CommonPlayPauseViewBig) holder.getView(R.id.view_play_pause_big);

        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
        viewDataModel.itemPosition = String.valueOf(poiniton);
        viewDataModel.itemId = String.valueOf(data.getDataId());
        itemView.setEarlyAccessEnable(false);
        itemView.setViewDataModel(viewDataModel);
        // The parent fragment is cast to BaseFragment, so this adapter requires the history
        // fragment to be nested in one; otherwise the cast throws.
        itemView.bindTrack(data, (BaseFragment) mFragment.getParentFragment());
        setClickListener(playPauseViewBig, data, holder, poiniton);
        setClickListener(holder.getView(R.id.iv_show_note), data, holder, poiniton);
        setClickListener(itemView, data, holder, poiniton);
    }

    @Override
    protected void onClick(View v, Track track, int position, CommonRecyclerViewHolder viewHolder) {
        // The row and the play/pause button share the playback path. The row is recognised by
        // reference equality with the holder's convert view, which is the item view registered in
        // convert.
        if (v.getId() == R.id.view_play_pause_big || v == viewHolder.getConvertView()) {
            // Playable if any one of the three holds; for example, a paid track that is neither
            // authorized nor free drops to the unlock branch below.
            if (track.isAuthorized() || !track.isPaid() || track.isFree()) {
                // For a track that is already playing, only the button pauses it; a row tap does
                // nothing here and just opens the player further down.
                if (PlayTools.isTrackPlaying(track)) {
                    if (v.getId() == R.id.view_play_pause_big) {
                        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                        viewDataModel.itemPosition = String.valueOf(position);
                        viewDataModel.itemType = "episode:pause";
                        viewDataModel.itemId = String.valueOf(track.getDataId());
                        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                        new DataTrack.Builder()
                                .event("Item Click")
                                .viewDataModel(viewDataModel)
                                .build();

                        PlayTools.pause();
                    }
                } else {
                    ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                    viewDataModel.itemPosition = String.valueOf(position);
                    viewDataModel.itemType = "episode:play";
                    viewDataModel.itemId = String.valueOf(track.getDataId());
                    DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                    new DataTrack.Builder()
                            .event("Item Click")
                            .viewDataModel(viewDataModel)
                            .build();

                    PlayTools.playTrackInAlbum(track, viewDataModel);
                }
                // Runs after the play/pause decision, so a row tap always ends on the player
                // screen, and a button tap leaves the user on the list.
                if (v == viewHolder.getConvertView()) {
                    PlayTools.showPlayFragment();
                }

            } else {
                ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
                viewDataModel.itemPosition = String.valueOf(position);
                viewDataModel.itemType = "episode:play";
                viewDataModel.itemId = String.valueOf(track.getDataId());
                DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
                new DataTrack.Builder()
                        .event("Item Click")
                        .viewDataModel(viewDataModel)
                        .build();

                // Gets the album id through track.getAlbum(), which therefore must not be null
                // here. The whole adapter list is passed, and the last argument is 2 for a row tap
                // or 3 for a button tap.
                UnlockAlbumDetailFragment.startWithTracks(
                        (BaseFragment) mFragment.getParentFragment()
                        , getViewDataModel().cloneBaseDataModel(),
                        track.getAlbum().getAlbumId()
                        , track
                        , mDatas
                        , (v == viewHolder.getConvertView() ? 2 : 3));
            }
        } else if (v.getId() == R.id.iv_show_note) {
            // Opens the show notes with a plain base tracking model; no item position or id is
            // added for this click.
            ShowNoteFragment.start(
                    (BaseFragment) mFragment.getParentFragment()
                    , getViewDataModel().cloneBaseDataModel()
                    , track);
        }
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_track_listen_history;
    }
}

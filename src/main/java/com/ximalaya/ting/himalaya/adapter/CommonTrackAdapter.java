/*
 * Binds episodes to rows of the listen-history layout and turns taps into playback, logging and
 * navigation. convert gives each row its own tracking model and routes the big play button, the
 * notes icon and the whole row to onClick. onClick tells these apart by view id and by whether the
 * view is the row itself. Locked paid episodes open the unlock page; other episodes are played or
 * paused through PlayTools.
 */
package com.ximalaya.ting.himalaya.adapter;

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
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;

import java.util.List;

/**
 * A plain list of episodes (e.g. the favourite episodes): a row plays or pauses its episode and
 * opens the player, the show-notes icon opens the notes; a locked paid episode opens its unlock
 * page instead of playing.
 */
public class CommonTrackAdapter extends BaseRecyclerAdapter<Track> {

    private final BaseFragment mFragment;

    public CommonTrackAdapter(@NonNull BaseFragment fragment, List<Track> datas) {
        // getContext is null for a fragment that is not attached yet, so create the adapter after
        // the fragment is attached.
        super(fragment.getContext(), datas);
        mFragment = fragment;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, Track track, int position) {
        CommonTrackItemView itemView = (CommonTrackItemView) holder.getConvertView();
        ViewDataModel viewDataModel = cloneModel(position, track);
        itemView.setViewDataModel(viewDataModel);
        itemView.bindTrack(track, mFragment);
        setClickListener(holder.getView(R.id.view_play_pause_big), track, holder, position);
        setClickListener(holder.getView(R.id.iv_show_note), track, holder, position);
        setClickListener(itemView, track, holder, position);
    }

    @Override
    protected void onClick(View v, Track track, int position, CommonRecyclerViewHolder holder) {
        // The notes icon is handled first, and it neither logs an event nor touches playback.
        if (v.getId() == R.id.iv_show_note) {
            ShowNoteFragment.start(mFragment, getViewDataModel().cloneBaseDataModel(), track);
            return;
        }
        // This is true only for a tap on the whole row, since the row is the holder's convert
        // view. A tap on the play button gives false.
        boolean row = v == holder.getConvertView();
        ViewDataModel viewDataModel = cloneModel(position, track);
        if (!track.isAuthorized() && track.isPaid() && !track.isFree()) {
            viewDataModel.itemType = "episode:play";
            track(viewDataModel, track);
            // The album id falls back to 0 when the episode has no album. The last argument is 2
            // for a row tap and 3 for a play-button tap.
            UnlockAlbumDetailFragment.startWithTracks(mFragment, getViewDataModel().cloneBaseDataModel(),
                    track.getAlbum() != null ? track.getAlbum().getAlbumId() : 0, track, mDatas, row ? 2 : 3);
            return;
        }
        if (PlayTools.isTrackPlaying(track)) {
            // The play button pauses; a tap on the row of the playing episode only opens the player.
            if (!row) {
                viewDataModel.itemType = "episode:pause";
                track(viewDataModel, track);
                PlayTools.pause();
            }
        } else {
            viewDataModel.itemType = "episode:play";
            track(viewDataModel, track);
            PlayTools.playTrackInAlbum(track, viewDataModel);
        }
        // This runs after both branches, so a row tap always ends on the player. A paused episode
        // starts playing first, and the episode already playing is only shown.
        if (row) {
            PlayTools.showPlayFragment();
        }
    }

    /**
     * Builds a row's tracking model from the screen's model with this row's fields filled in. For
     * example, row 3 of a track with data id 42 gives itemPosition "3" and itemId "42".
     */
    private ViewDataModel cloneModel(int position, Track track) {
        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
        viewDataModel.itemPosition = String.valueOf(position);
        viewDataModel.itemId = String.valueOf(track.getDataId());
        return viewDataModel;
    }

    /**
     * Callers set itemType first, so the Item Click event carries the action that was tapped.
     */
    private static void track(ViewDataModel viewDataModel, Track track) {
        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(track), viewDataModel);
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_track_listen_history;
    }
}

/*
 * Binds each episode of a card into a CommonTrackItemView with its own tracking model. On a tap it
 * either pauses the episode that is playing or plays the card's list from the tapped row, then
 * builds an Item Click event whose itemType says which one happened.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.view.View;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;

import java.util.List;

/**
 * The episodes of one card. A tap plays the card's episodes from the tapped one (or pauses it
 * when it is the one playing).
 */
public class CardEpisodesDetailAdapter extends BaseRecyclerAdapter<Track> {

    private final BaseFragment mFragment;

    public CardEpisodesDetailAdapter(BaseFragment fragment, List<Track> tracks) {
        super(fragment.getActivity(), tracks);
        mFragment = fragment;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_card_episode;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, Track track, int position) {
        CommonTrackItemView itemView = (CommonTrackItemView) holder.getConvertView();
        // A clone per row, so position and id don't leak between recycled rows.
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemPosition = String.valueOf(position);
        dataModel.itemId = String.valueOf(track.getDataId());
        itemView.setViewDataModel(dataModel);
        itemView.bindTrack(track, mFragment);
        setClickListener(itemView, track, holder, position);
    }

    @Override
    protected void onClick(View view, Track track, int position, CommonRecyclerViewHolder holder) {
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemPosition = String.valueOf(position);
        dataModel.itemId = String.valueOf(track.getDataId());
        // Only the episode that is playing right now pauses; a different episode, or this one
        // while paused, starts the card's list.
        if (PlayTools.isTrackPlaying(track)) {
            dataModel.itemType = "episode:pause";
            PlayTools.pause();
        } else {
            dataModel.itemType = "episode:play";
            // The whole adapter list is wrapped as the play queue; for example, tapping row 2 of
            // five starts at the third episode and keeps the others in the queue.
            PlayTools.playList(new CommonTrackList<>(mDatas), position, dataModel);
        }
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
    }
}

/*
 * Binds each album of a card into a CommonAlbumItemView. On a tap it builds a tracking model for
 * the row, builds the Item Click event from it, and opens the album detail with that same model.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.view.View;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.widget.CommonAlbumItemView;

import java.util.List;

/**
 * The albums of one card; a tap opens the album.
 */
public class CardChannelDetailAdapter extends BaseRecyclerAdapter<AlbumModel> {

    private final BaseFragment mFragment;

    public CardChannelDetailAdapter(BaseFragment fragment, List<AlbumModel> albums) {
        super(fragment.getActivity(), albums);
        mFragment = fragment;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_channel_grid_without_follow;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, AlbumModel album, int position) {
        CommonAlbumItemView itemView = (CommonAlbumItemView) holder.getConvertView();
        itemView.bindAlbum(album, mFragment);
        // Each row gets its own clone of the adapter's base model carrying its position, so rows
        // don't share one mutable model.
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemPosition = String.valueOf(position);
        itemView.setViewDataModel(dataModel);
        setClickListener(itemView, album, holder, position);
    }

    @Override
    protected void onClick(View view, AlbumModel album, int position, CommonRecyclerViewHolder holder) {
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        // itemType, itemId and position are set on a fresh clone, not on the one handed to the row
        // view in convert.
        dataModel.itemType = "channel";
        dataModel.itemId = String.valueOf(album.getAlbumId());
        dataModel.itemPosition = String.valueOf(position);
        // The model is filled from the album before the event is built, so the event and the album
        // screen get the same model.
        DataTrackHelper.setTrackViewData(album, dataModel, null);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        AlbumDetailFragment.startFromAlbum(mFragment, album, dataModel);
    }
}

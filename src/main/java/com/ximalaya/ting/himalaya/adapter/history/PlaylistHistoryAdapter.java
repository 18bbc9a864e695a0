/*
 * Shows listened-to playlists as rows, each bound into a CommonPlaylistItemView. When a row is
 * clicked, it logs an "Item Click" analytics event with the row position, the type "playlist" and
 * the playlist id. It then opens that playlist's detail screen from the fragment kept at
 * construction, passing the same tracking model along.
 */
package com.ximalaya.ting.himalaya.adapter.history;

import android.support.annotation.NonNull;
import android.view.View;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.PlaylistDetailFragment;
import com.ximalaya.ting.himalaya.widget.CommonPlaylistItemView;

import java.util.List;

public class PlaylistHistoryAdapter extends BaseRecyclerAdapter<PlaylistModel> {

    private BaseFragment mFragment;

    public PlaylistHistoryAdapter(@NonNull BaseFragment fragment, List<PlaylistModel> datas) {
        super(fragment.getContext(), datas);
        mFragment = fragment;
    }

    @Override
    protected void onClick(View v, PlaylistModel playlistModel, int position, CommonRecyclerViewHolder viewHolder) {
        // The item fields are set on the model returned by cloneBaseDataModel, not on
        // getViewDataModel() itself, so the per-row values go only into this click's model.
        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
        // Position is the adapter index passed to onClick, so the first row is logged as "0".
        viewDataModel.itemPosition = String.valueOf(position);
        viewDataModel.itemType = "playlist";
        viewDataModel.itemId = String.valueOf(playlistModel.getPlaylistId());
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();

        // The tracking model built above is handed over too, so the detail screen receives the
        // clicked row's position, type and id.
        PlaylistDetailFragment.start(mFragment, viewDataModel, playlistModel);
    }

    @Override
    protected void convert(final CommonRecyclerViewHolder holder, PlaylistModel data, int poisition) {
        // The cast requires the root of item_playlist_history to be a CommonPlaylistItemView; any
        // other root fails here with a ClassCastException.
        CommonPlaylistItemView playlistItemView = (CommonPlaylistItemView) holder.getConvertView();
        playlistItemView.bindPlaylistModel(data);
        setClickListener(playlistItemView, data, holder, poisition);
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_playlist_history;
    }

}

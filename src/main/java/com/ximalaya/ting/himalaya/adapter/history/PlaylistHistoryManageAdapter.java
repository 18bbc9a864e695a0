/*
 * Lists playlist history in manage mode, where each row has a checkbox and a delete button.
 * Tapping a row flips both the checkbox and the model's checked flag, then reports the row's new
 * state to the fragment so it can update select-all. Tapping delete passes the row position to the
 * fragment's removeItem. Each bind re-applies the checked state from the model, so the model is
 * where selection lives.
 */
package com.ximalaya.ting.himalaya.adapter.history;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.history.PlaylistHistoryManageFragment;
import com.ximalaya.ting.himalaya.widget.CommonPlaylistItemView;

import java.util.List;

public class PlaylistHistoryManageAdapter extends BaseRecyclerAdapter<PlaylistModel> {

    private PlaylistHistoryManageFragment mFragment;

    public PlaylistHistoryManageAdapter(@NonNull PlaylistHistoryManageFragment fragment,List<PlaylistModel> datas) {
        super(fragment.getContext(),datas);
        mFragment = fragment;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, PlaylistModel data, int poisition) {
        // Recycled holders keep the previous row's checkbox state, so it is reset from the model
        // on every bind; this keeps view and model in step before onClick toggles both.
        holder.setChecked(R.id.checkbox,data.isChecked());
        CommonPlaylistItemView commonPlaylistItemView=(CommonPlaylistItemView)holder.getView(R.id.view_common_playlist);
        commonPlaylistItemView.bindPlaylistModel(data);
        setClickListener(commonPlaylistItemView,data,holder,poisition);
        setClickListener(holder.getView(R.id.tv_delete),data,holder,poisition);
    }

    @Override
    protected void onClick(final View view, PlaylistModel data, int position, CommonRecyclerViewHolder holder) {
        // Only the delete button is matched by id; any other clicked view, here the playlist item
        // view, counts as a selection toggle.
        if (view.getId() == R.id.tv_delete) {
            mFragment.removeItem(position);
        } else {
            CheckBox checkBox = (CheckBox)holder.getView(R.id.checkbox);
            // The view and the model are flipped separately, so they stay equal only because
            // convert set the checkbox from the model first.
            checkBox.toggle();
            data.setChecked(!data.isChecked());
            // Sends just this row's new state, for example true after checking an unchecked row;
            // the fragment decides what that means for select-all.
            mFragment.updateSelectAll(checkBox.isChecked());
        }
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_history_playlist_manage;
    }

}

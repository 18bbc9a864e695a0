/*
 * Binds album models into rows of a recycler list where the user picks one album, and passes the
 * chosen album's id back to the owning fragment. Each row shows the cover, title, subtitle, a
 * pluralized episode count and a checkbox set from the model's selected flag. A tap anywhere on
 * the row goes to the fragment's selectAlbum, and long presses are not consumed.
 */
package com.ximalaya.ting.himalaya.adapter.album;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumChooseFragment;

import java.util.List;

public class AlbumChooseAdapter extends BaseRecyclerAdapter<AlbumModel> {
    private AlbumChooseFragment mFragment;

    public AlbumChooseAdapter(@NonNull AlbumChooseFragment fragment, List<AlbumModel> list) {
        // The context comes from the fragment, so the fragment must already be attached when the
        // adapter is built; the third argument is passed as null.
        super(fragment.getContext(), list, null);
        mFragment = fragment;
    }


    @Override
    protected int getConvertViewId() {
        return R.layout.item_album_choose;
    }

    @Override
    protected void onClick(View view, AlbumModel item, int position, CommonRecyclerViewHolder holder) {
        // Only the album id is passed; the checkbox is set from isSelected during binding, so a
        // changed selection shows once the row is bound again.
        mFragment.selectAlbum(item.getAlbumId());
    }

    @Override
    protected boolean onLongClick(View view, AlbumModel item, int position, CommonRecyclerViewHolder holder) {
        return false;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, AlbumModel albumModel, int position) {
        // Falls back to the small cover when the middle one is null or empty.
        String cover = TextUtils.isEmpty(albumModel.getCoverMiddle()) ? albumModel.getCoverSmall() : albumModel.getCoverMiddle();
        ImageView coverImage = (ImageView) holder.getView(R.id.iv_cover);
        ImageManager.from(mContext).displayImage(coverImage, cover, R.mipmap.bg_big_default);
        holder.setText(R.id.tv_title, albumModel.getTitle());
        holder.setText(R.id.tv_subtitle, albumModel.getCustomSubTitle());
        // The track count is passed twice: once to choose the plural form and once as the format
        // argument.
        holder.setText(R.id.tv_track_count, mContext.getResources().getQuantityString(R.plurals.tab_episodes_count, albumModel.getTracks(), albumModel.getTracks()));
        // Hides the divider only on the last row; with 5 items, only adapter position 4 hides it.
        holder.setVisible(R.id.divider, holder.getAdapterPosition() < getItemCount() - 1);
        holder.setChecked(R.id.checkbox, albumModel.isSelected());
        // Only the row view gets a listener, so onClick always receives the item view.
        setClickListener(holder.getConvertView(), albumModel, holder, position);
    }
}

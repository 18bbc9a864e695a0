/*
 * Binds the user's own albums into a recycler list with a more button on each row. Tapping a row
 * opens the album's detail page and logs a click event with the row's 1-based position. Tapping
 * the more button shows a bottom sheet offering share, edit and delete, whose choices are matched
 * by position and handed to the owning fragment. Sharing is refused with a toast when the album is
 * not public.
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
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.album.MyAlbumsFragment;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;

import java.util.List;

public class MyAlbumsAdapter extends BaseRecyclerAdapter<AlbumModel> {
    private MyAlbumsFragment mFragment;

    public MyAlbumsAdapter(@NonNull MyAlbumsFragment fragment, List<AlbumModel> list) {
        // The context comes from the fragment, so the fragment must be attached when the adapter
        // is created.
        super(fragment.getContext(), list, null);
        mFragment = fragment;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_my_albums;
    }

    @Override
    protected void onClick(View view, final AlbumModel albumModel, int position, CommonRecyclerViewHolder holder) {
        int id = view.getId();
        if (id == R.id.iv_more) {
            // The order of these three string ids fixes the positions the listener below checks: 0
            // is share, 1 is edit, 2 is delete.
            final CommonBottomDialogFragment bottomDialogFragment = CommonBottomDialogFragment.newInstance(new CommonDialogModel(new int[]{R.string.action_share, R.string.action_edit, R.string.action_delete}));
            bottomDialogFragment.show(mFragment.getFragmentManager(), "CommonBottomDialogFragment");
            bottomDialogFragment.setItemClickListener(new IRecycleItemClickListener<BaseDialogModel>() {
                @Override
                public void onItemClick(View view, BaseDialogModel item, int position) {
                    // The sheet is dismissed before any action runs, allowing state loss so
                    // dismissing after the fragment state has been saved does not throw.
                    bottomDialogFragment.dismissAllowingStateLoss();
                    if (position == 0) {
                        //share
                        if (albumModel.isPublic()) {
                            mFragment.shareAlbum(albumModel);
                        } else {
                            SnackbarUtil.showToast(mContext, R.string.toast_private_podcast_cannot_share);
                        }
                    } else if (position == 1) {
                        //edit action
                        mFragment.editAlbum(albumModel);
                        // Records the edit tap as a click event from the more-options module of
                        // the works page.
                        new DataTrack.Builder().srcPage("myWorks").srcModule("moreOption").item("button").itemId("edit").appName("event").serviceId("hyPageClick").build();
                    } else if (position == 2) {
                        //delete action
                        mFragment.showAlbumActions(albumModel);
                    }
                }

                @Override
                public void onItemLongClick(View view, BaseDialogModel item, int position) {

                }
            });
        } else {
            // Any other clicked view, which here is the row itself, opens the album's detail page,
            // passing true as the second argument.
            mFragment.startFragment(AlbumDetailFragment.newInstance(albumModel.getAlbumId(),true));
            // Logs the album id and the row's 1-based position; the first row reports "1".
            new DataTrack.Builder().srcPage("myWorks").item("album").itemId("" + albumModel.getAlbumId()).srcPosition("" + (position + 1)).appName("event").serviceId("hyPageClick").build();
        }
    }

    @Override
    protected boolean onLongClick(View view, AlbumModel item, int position, CommonRecyclerViewHolder holder) {
        return false;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, AlbumModel albumModel, int position) {
        String cover = TextUtils.isEmpty(albumModel.getCoverMiddle()) ? albumModel.getCoverSmall() : albumModel.getCoverMiddle();
        ImageView coverImage = (ImageView) holder.getView(R.id.iv_cover);
        ImageManager.from(mContext).displayImage(coverImage, cover, R.mipmap.bg_big_default);
        holder.setText(R.id.tv_title, albumModel.getTitle());
        holder.setText(R.id.tv_subtitle, albumModel.getCustomSubTitle());
        // The track count both picks the plural form and fills the format argument.
        holder.setText(R.id.tv_track_count, mContext.getResources().getQuantityString(R.plurals.tab_episodes_count, albumModel.getTracks(), albumModel.getTracks()));
        // Hides the divider only on the last row.
        holder.setVisible(R.id.divider, holder.getAdapterPosition() < getItemCount() - 1);
        // Both the more button and the row route to onClick, which branches on the view id.
        setClickListener(holder.getView(R.id.iv_more), albumModel, holder, position);
        setClickListener(holder.getConvertView(), albumModel, holder, position);
    }
}

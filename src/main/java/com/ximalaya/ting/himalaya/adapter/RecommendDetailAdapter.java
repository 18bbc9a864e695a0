/*
 * Lists recommended albums as rows with cover, title, subtitle, episode count and author, and
 * opens album detail on tap. convert() fills each row and hides the divider under the last one;
 * onClick() navigates through the fragment given to the constructor and sends a tap event tagged
 * with the "forYou" page and a 1-based position.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;

import java.util.List;

public class RecommendDetailAdapter extends BaseRecyclerAdapter<AlbumModel> {

    /**
     * Fragment used both for the context and for starting the album detail screen.
     */
    private BaseFragment mFragment;

    public RecommendDetailAdapter(BaseFragment fragment, List<AlbumModel> datas) {
        super(fragment.getContext(), datas, null);
        mFragment = fragment;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, AlbumModel albumModel, int position) {
        // The middle-size cover is used when present, otherwise the small cover.
        String coverUrl = TextUtils.isEmpty(albumModel.getCoverMiddle()) ?
                albumModel.getCoverSmall() : albumModel.getCoverMiddle();
        ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
        ImageManager.from(mContext).displayImage(ivCover, coverUrl, R.mipmap.bg_big_default);

        holder.setText(R.id.tv_title, albumModel.getTitle());
        holder.setText(R.id.tv_intro, albumModel.getValidSubTitle());
        holder.setText(R.id.tv_track_count, mContext.getResources()
                .getQuantityString(R.plurals.tab_episodes_count, albumModel.getTracks(), albumModel.getTracks()));
        holder.setText(R.id.tv_author, albumModel.getNickname());
        // The divider is shown on every row except the last; e.g. with 5 items, position 4 gives 4
        // < 4, which is false, so it is hidden.
        holder.setVisible(R.id.divider, holder.getPosition() < (getItemCount() - 1));

        // The whole row is clickable and passes this album and its position to onClick.
        setClickListener(holder.getConvertView(), albumModel, holder, position);
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_album_of_hotword; // 沿用 “探索热词” 界面的 item 布局样式
    }

    @Override
    protected void onClick(View view, AlbumModel entity, int position, CommonRecyclerViewHolder holder) {
        // Does nothing without a fragment or an album; the position is sent 1-based, so the first
        // row reports "1".
        if (mFragment != null  && entity != null) {
            AlbumDetailFragment fragment = AlbumDetailFragment.newInstance(entity.getAlbumId());
            mFragment.startFragment(fragment);

            new DataTrack.Builder()
                    .srcPage("forYou")
                    .srcPosition(String.valueOf(position + 1))
                    .item("album")
                    .itemId(String.valueOf(entity.getAlbumId()))
                    .appName("event")
                    .serviceId("hyPageClick")
                    .build();
        }
    }


    @Override
    protected boolean onLongClick(View view, AlbumModel entity, int position, CommonRecyclerViewHolder holder) {
        return false;
    }
}

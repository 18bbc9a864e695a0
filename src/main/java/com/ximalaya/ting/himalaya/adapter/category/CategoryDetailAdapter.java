/*
 * Binds each album of one category to a row showing its cover, title, subtitle, episode count and
 * author, and turns a tap on the row into a logged click followed by the album's detail page. The
 * base adapter owns the list and calls convert for each bound row and onClick for each tap. The
 * category id fixed at construction goes into every click record.
 */
package com.ximalaya.ting.himalaya.adapter.category;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.image.ImageLoader;

import java.util.List;

/**
 * The albums of one category; a tap opens the album.
 */
public class CategoryDetailAdapter extends BaseRecyclerAdapter<AlbumModel> {

    /**
     * Host fragment: image loads are tied to it, and the album page is started from it.
     */
    private final BaseFragment mFragment;
    private final long mCategoryId;

    /**
     * The base adapter takes its context from the fragment's activity, so the fragment must
     * already be attached when the adapter is built.
     */
    public CategoryDetailAdapter(BaseFragment fragment, List<AlbumModel> albums, long categoryId) {
        super(fragment.getActivity(), albums);
        mFragment = fragment;
        mCategoryId = categoryId;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_album_of_hotword;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, AlbumModel album, int position) {
        // A null or empty middle cover falls back to the small one.
        String cover = TextUtils.isEmpty(album.getCoverMiddle()) ? album.getCoverSmall() : album.getCoverMiddle();
        ImageLoader.getInstance().load(cover).into((ImageView) holder.getView(R.id.iv_cover))
                .placeholder(R.mipmap.cover_detail_nor).with(mFragment).start();
        holder.setText(R.id.tv_title, album.getTitle());
        holder.setText(R.id.tv_intro, album.getValidSubTitle());
        // The count both picks the plural form and fills in its number, so 1 episode and 12
        // episodes each get their own wording.
        holder.setText(R.id.tv_track_count, mContext.getResources()
                .getQuantityString(R.plurals.tab_episodes_count, album.getTracks(), album.getTracks()));
        holder.setText(R.id.tv_author, album.getNickname());
        // Every row but the last gets a divider: with 5 albums, positions 0 to 3 show it and
        // position 4 hides it.
        holder.setVisible(R.id.divider, position < getItemCount() - 1);
        setClickListener(holder.getConvertView(), album, holder, position);
    }

    @Override
    protected void onClick(View view, AlbumModel album, int position, CommonRecyclerViewHolder holder) {
        // Starts from the page's base tracking record, then adds the album id, the row position
        // and the category id, all as strings.
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemType = "channel";
        dataModel.itemId = String.valueOf(album.getAlbumId());
        dataModel.itemPosition = String.valueOf(position);
        dataModel.sectionId = String.valueOf(mCategoryId);
        // The click is logged before the album page opens, and the same record is then handed to
        // that page.
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        AlbumDetailFragment.startFromAlbum(mFragment, album, dataModel);
    }
}

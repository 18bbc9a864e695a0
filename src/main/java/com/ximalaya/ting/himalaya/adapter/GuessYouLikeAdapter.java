/*
 * Binds albums to rows with a cover image and a title, and opens the album's detail screen when a
 * row is tapped. The fragment passed in is used both as the owner for image loading and for
 * starting the next screen.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.image.ImageLoader;

import java.util.List;

/**
 * The legacy home's horizontal "guess you like" albums; a tap opens the album.
 */
public class GuessYouLikeAdapter extends BaseRecyclerAdapter<AlbumModel> {

    private final BaseFragment mFragment;

    public GuessYouLikeAdapter(BaseFragment fragment, List<AlbumModel> albums) {
        // The activity becomes the context used to inflate rows. getActivity is null while the
        // fragment is detached, so create the adapter after it is attached.
        super(fragment.getActivity(), albums);
        mFragment = fragment;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_recommend_entry;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, AlbumModel album, int position) {
        // Falls back to the small cover when the middle one is null or empty, since
        // TextUtils.isEmpty treats both alike.
        String cover = TextUtils.isEmpty(album.getCoverMiddle()) ? album.getCoverSmall() : album.getCoverMiddle();
        ImageLoader.getInstance().load(cover).into((ImageView) holder.getView(R.id.iv_cover))
                .placeholder(R.mipmap.cover_detail_nor).with(mFragment).start();
        holder.setText(R.id.tv_title, album.getTitle());
        setClickListener(holder.getConvertView(), album, holder, position);
    }

    @Override
    protected void onClick(View view, AlbumModel album, int position, CommonRecyclerViewHolder holder) {
        // Only the album id is handed on, and the detail screen starts from it.
        mFragment.startFragment(AlbumDetailFragment.newInstance(album.getAlbumId()));
    }
}

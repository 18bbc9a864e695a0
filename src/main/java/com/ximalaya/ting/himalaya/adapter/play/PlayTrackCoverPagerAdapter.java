/*
 * A ViewPager adapter that shows one large cover image per track. Pages are recycled: destroyItem
 * detaches a view, queues it and releases its image load, and instantiateItem takes a queued view
 * or inflates a new one before binding the cover. getItemPosition always answers POSITION_NONE, so
 * each notifyDataSetChanged from the list mutators rebuilds every page. The track list is held by
 * reference and changed in place.
 */
package com.ximalaya.ting.himalaya.adapter.play;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.utils.ImageUrlUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class PlayTrackCoverPagerAdapter extends PagerAdapter {

    /**
     * Used only as the starting capacity of the reuse queue; ArrayDeque grows past it, so it does
     * not limit the number of pages.
     */
    private static final int NUM_SONGS = 10;

    private Context mContext;
    private LayoutInflater mInflater;
    private final List<Track> mDatas;
    private Queue<View> mReusableViews;

    public PlayTrackCoverPagerAdapter(Context context, List<Track> tracks) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mReusableViews = new ArrayDeque<>(NUM_SONGS);
        // A null argument becomes an empty list so mDatas is never null. A list that is passed in
        // is kept as is, so clear, addListData and setNewData change the caller's list as well.
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        mDatas = tracks;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (!(object instanceof View)) {
            return;
        }
        View view = (View) object;
        container.removeView(view);
        mReusableViews.add(view);
        
        // Released with the page view, the same object bindData uses as the load tag, so the load
        // for the detached page is the one released.
        ImageLoader.getInstance().release(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when no detached view is waiting, which triggers the inflate.
        View layoutView = mReusableViews.poll();
        if (layoutView == null) {
            layoutView = mInflater.inflate(R.layout.item_track_big_cover, container, false);
        }
        bindData(layoutView, position);
        container.addView(layoutView);
        return layoutView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Page objects are views that carry no track identity, so every page is reported as gone
        // and recreated from current data after a change.
        return POSITION_NONE;
    }

    private void bindData(View layoutView, int position) {
        Track data = mDatas.get(position);
        ImageView ivBig = (ImageView) layoutView.findViewById(R.id.iv_track_big_cover);

        // Stays at this initial value unless both the track and its album are non-null; a missing
        // album skips even the track's own cover URLs.
        String url = "";
        if (data != null && data.getAlbum() != null) {
            url = ImageUrlUtils.pickCoverUrl(data.getCoverUrlLarge(), data.getCoverUrlMiddle(),
                    data.getAlbum().getCoverUrlLarge(), data.getAlbum().getCoverUrlMiddle());
        }
        // Tagged with the page view so that destroyItem can release this load when the page
        // leaves.
        ImageLoader.getInstance().load(url)
                .tag(layoutView)
                .into(ivBig)
                .centerCrop()
                .placeholder(R.mipmap.cover_detail_nor_player)
                .fetch();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addListData(List<Track> datas, boolean append) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        if (append) {
            mDatas.addAll(datas);
        } else {
            // Prepends while keeping order: existing [C] plus [A, B] gives [A, B, C].
            mDatas.addAll(0, datas);
        }
        notifyDataSetChanged();
    }

    public void setNewData(List<Track> datas) {
        // Only null is ignored; an empty list clears all pages.
        if (datas == null) {
            return;
        }
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public int indexOf(Track data) {
        return mDatas.indexOf(data);
    }

    public Track getItem(int pos) {
        // Out-of-range positions, including any position on an empty list, return null instead of
        // throwing.
        if (pos >= 0 && pos < mDatas.size()) {
            return mDatas.get(pos);
        }
        return null;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it skip
     * notifyDataSetChanged.
     */
    public List<Track> getData() {
        return mDatas;
    }
}

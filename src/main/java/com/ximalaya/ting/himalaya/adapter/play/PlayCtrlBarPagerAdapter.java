/*
 * Supplies pages for a swipeable player bar, one per track, each showing the cover, the title
 * drawn from a prebuilt single-line StaticLayout and the album title. Page views are recycled.
 * destroyItem detaches a view and queues it, instantiateItem reuses a queued view before inflating
 * a new one, and bindData rewrites its fields. Because getItemPosition returns POSITION_NONE,
 * every notifyDataSetChanged makes ViewPager rebuild all pages. The adapter works on the list it
 * was given, and its mutators change that list in place. The static isFirstShowPlaybar flag makes
 * the first page show a swipe hint in place of the album title.
 */
package com.ximalaya.ting.himalaya.adapter.play;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.manager.StaticLayoutManager;
import com.ximalaya.ting.himalaya.widget.StaticLayoutView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class PlayCtrlBarPagerAdapter extends PagerAdapter {
    /**
     * Only the initial capacity of the reuse queue; ArrayDeque grows past it.
     */
    private static final int NUM_SONGS = 10;
    private LayoutInflater mInflater;
    private List<Track> mDatas;
    private Context mContext;
    private Queue<View> mReusableViews;
    private StaticLayoutManager.StaticLayoutConfig staticLayoutConfig;
    /**
     * Static, so it is shared by every instance; bindData reads it only for position 0.
     */
    public static boolean isFirstShowPlaybar = false;

    public PlayCtrlBarPagerAdapter(Context context, List<Track> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mReusableViews = new ArrayDeque<>(NUM_SONGS);
        mDatas = dataList;
        staticLayoutConfig = new StaticLayoutManager.StaticLayoutConfig();
        staticLayoutConfig.density = context.getResources().getDisplayMetrics().density;
        // The title width leaves 170dp for the other views: a 1080px-wide screen at density 3
        // gives 1080 - 510 = 570px.
        staticLayoutConfig.maxLayoutWidth = BaseUtil.getScreenWidth(context) - BaseUtil.dp2px(context, 170);
        staticLayoutConfig.textSize = BaseUtil.sp2px(context, 16);
        // Opaque dark grey in ARGB.
        staticLayoutConfig.textColor = 0xFF333333;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so ViewPager destroys and re-instantiates all of them
        // after each data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
            // The detached view is queued for the next instantiateItem.
            mReusableViews.add((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when the queue is empty, and only then is a new view inflated.
        View view = mReusableViews.poll();
        if (null == view) {
            view = mInflater.inflate(R.layout.view_song_item, container, false);
        }
        bindData(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full width of the pager.
        return 1F;
    }

    private void bindData(View view, int position) {
        // Exceptions thrown while binding are caught and printed instead of reaching ViewPager.
        try {
            Track track = mDatas.get(position);

            ImageView ivAlbumArt = (ImageView) ButterKnife.findById(view, R.id.album_art);
            StaticLayoutView tvVoiceName = (StaticLayoutView) ButterKnife.findById(view, R.id.tv_voice_name);
            TextView tvArtist = (TextView) ButterKnife.findById(view, R.id.tv_artist);

            ImageManager.from(mContext).displayImage(ivAlbumArt, getValidCoverUrl(track), R.mipmap.bg_big_default);
            // The title is measured and laid out by StaticLayoutManager with the shared config,
            // not by a TextView.
            tvVoiceName.setLayout(StaticLayoutManager.getInstance().getSingleLineLayout(track.getTrackTitle(), staticLayoutConfig));


            //在首次显示的时候，显示左右滑动切换播放的提示
            if (position == 0 && isFirstShowPlaybar) {
                tvArtist.setText(mContext.getResources().getString(R.string.text_swipe_tip));
            } else {
                SubordinatedAlbum album = track.getAlbum();
                if (album != null) {
                    tvArtist.setText(album.getAlbumTitle());
                }
            }
            // Redraws the title view so the layout just set is drawn.
            tvVoiceName.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the middle, then the small, then the large cover; returns null for a null track or
     * when all three are empty.
     */
    private String getValidCoverUrl(Track track) {
        String url = null;
        if (track != null) {
            if (!TextUtils.isEmpty(track.getCoverUrlMiddle())) {
                url = track.getCoverUrlMiddle();
            } else if (!TextUtils.isEmpty(track.getCoverUrlSmall())) {
                url = track.getCoverUrlSmall();
            } else if (!TextUtils.isEmpty(track.getCoverUrlLarge())) {
                url = track.getCoverUrlLarge();
            }
        }

        return url;
    }


    /**
     * A non-null list is emptied in place and pages are rebuilt. A null list is only replaced by
     * an empty one, without a notify.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
            notifyDataSetChanged();
        } else {
            mDatas = new ArrayList<>();
        }

    }

    /**
     * When there is no list yet, the caller's list is adopted as-is, so later changes here also
     * change that list.
     */
    public void addListData(List<Track> newTrackList) {
        if (mDatas == null) {
            mDatas = newTrackList;
        } else {
            mDatas.addAll(newTrackList);
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored; otherwise the contents are replaced and the existing list object
     * is kept.
     */
    public void setNewData(List<Track> newTrackList) {
        if (newTrackList == null) return;
        if (mDatas == null) {
            mDatas = newTrackList;
        } else {
            mDatas.clear();
            mDatas.addAll(newTrackList);
        }
        notifyDataSetChanged();
    }

    public boolean containItem(Track track) {
        if (mDatas == null) {
            return false;
        }

        return mDatas.contains(track);
    }

    /**
     * The caller must call notifyDataSetChanged afterwards, since ViewPager throws if the count
     * changes without it.
     */
    public void addListDataWithoutNotify(List<Track> newTrackList) {
        if (mDatas == null) {
            mDatas = newTrackList;
        } else {
            mDatas.addAll(newTrackList);
        }
    }

    /**
     * Returns -1 when there is no list or the track is absent.
     */
    public int indexOf(Track track) {
        return mDatas != null ? mDatas.indexOf(track) : -1;
    }

    /**
     * Returns null instead of throwing for a missing list or an out-of-range position.
     */
    public Track getItem(int position) {
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    /**
     * Returns the live list, so changes through it reach the adapter without a notify.
     */
    public List<Track> getData() {
        return mDatas;
    }
}

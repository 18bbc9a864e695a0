/*
 * Binds DownloadedAlbumDetailFragment's header views from the inflated layout and wires the sort
 * and header clicks to onSortClick and onHeadClick; the parent binding handles the parent's own
 * views. The constructor fills the fragment's fields, and unbind clears them, detaches both click
 * listeners, and then calls the parent's unbind.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment_ViewBinding;
import com.ximalaya.ting.himalaya.widget.TextViewWithVLogo;

public class DownloadedAlbumDetailFragment_ViewBinding extends ToolBarRecycleViewFragment_ViewBinding {
    /**
     * Set in the constructor and cleared in unbind; null marks the binding as already cleared.
     */
    private DownloadedAlbumDetailFragment target;

    /**
     * Kept so that unbind can detach the click listeners.
     */
    private View viewSort;
    private View viewHeadContainer;

    @UiThread
    public DownloadedAlbumDetailFragment_ViewBinding(final DownloadedAlbumDetailFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has the wrong type;
        // the string names the field in that error.
        target.mAlbumCover = Utils.findRequiredViewAsType(source, R.id.img_album_cover, "field 'mAlbumCover'", ImageView.class);
        target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
        target.mTvAlbumAuthor = Utils.findRequiredViewAsType(source, R.id.tv_album_author, "field 'mTvAlbumAuthor'", TextViewWithVLogo.class);
        target.mTvAlbumPlayCounts = Utils.findRequiredViewAsType(source, R.id.tv_album_play_counts, "field 'mTvAlbumPlayCounts'", TextView.class);
        target.mTvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_subscribe, "field 'mTvSubscribe'", TextView.class);
        target.mTvTrackNum = Utils.findRequiredViewAsType(source, R.id.tv_track_num, "field 'mTvTrackNum'", TextView.class);

        // The sort view is looked up once and serves as both the mTvSort field and the click
        // source.
        View view = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onSortClick'");
        target.mTvSort = Utils.castView(view, R.id.tv_sort, "field 'mTvSort'", TextView.class);
        viewSort = view;
        // The debouncing listener drops rapid repeat taps, so one burst of taps reverses the list
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSortClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_head_container, "method 'onHeadClick'");
        viewHeadContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHeadClick();
            }
        });
    }

    @Override
    public void unbind() {
        DownloadedAlbumDetailFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mAlbumCover = null;
        target.mTvAlbumTitle = null;
        target.mTvAlbumAuthor = null;
        target.mTvAlbumPlayCounts = null;
        target.mTvSubscribe = null;
        target.mTvTrackNum = null;
        target.mTvSort = null;

        // Removing the listeners drops the views' path to the fragment through target.
        viewSort.setOnClickListener(null);
        viewSort = null;
        viewHeadContainer.setOnClickListener(null);
        viewHeadContainer = null;

        super.unbind();
    }
}

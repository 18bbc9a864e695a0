/*
 * Connects PlayTrackDetailFragment's annotated fields to views in the inflated layout, and sends
 * clicks on the head container, subscribe and read-more views to its onClick. The constructor
 * looks up each view by id and fails if a required view is missing or has the wrong type. It keeps
 * the three clickable views so unbind can detach their listeners. unbind clears target first, so a
 * second call throws IllegalStateException.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class PlayTrackDetailFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null state is how a repeated unbind is detected.
     */
    private PlayTrackDetailFragment target;

    /**
     * These are held only so unbind can clear their click listeners.
     */
    private View viewHeadContainer;
    private View viewSubscribe;
    private View viewReadMore;

    @UiThread
    public PlayTrackDetailFragment_ViewBinding(final PlayTrackDetailFragment target, View source) {
        this.target = target;

        View view;
        // The description string names both the field and the method, so a failed lookup reports
        // which binding needed the view.
        view = Utils.findRequiredView(source, R.id.rl_head_container, "field 'mHeadContainer' and method 'onClick'");
        target.mHeadContainer = Utils.castView(view, R.id.rl_head_container, "field 'mHeadContainer'", RelativeLayout.class);
        viewHeadContainer = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that follows another too
        // closely, then passes the clicked view on so onClick can branch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click bindings are found and cast in a single call.
        target.mIvAlbumCover = Utils.findRequiredViewAsType(source, R.id.img_album_cover, "field 'mIvAlbumCover'", ImageView.class);
        target.mTvAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_title, "field 'mTvAlbumTitle'", TextView.class);
        target.mTvAlbumAuthor = Utils.findRequiredViewAsType(source, R.id.tv_album_author, "field 'mTvAlbumAuthor'", TextView.class);
        target.mTvAlbumPlayCounts = Utils.findRequiredViewAsType(source, R.id.tv_album_play_counts, "field 'mTvAlbumPlayCounts'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_subscribe, "field 'mTvSubscribe' and method 'onClick'");
        target.mTvSubscribe = Utils.castView(view, R.id.tv_subscribe, "field 'mTvSubscribe'", TextView.class);
        viewSubscribe = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTvTrackTitle = Utils.findRequiredViewAsType(source, R.id.tv_detail_title, "field 'mTvTrackTitle'", TextView.class);
        target.mTvTrackPlayCounts = Utils.findRequiredViewAsType(source, R.id.tv_track_play_counts, "field 'mTvTrackPlayCounts'", TextView.class);
        target.mTvTrackIntro = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvTrackIntro'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_read_more, "field 'mTvReadMore' and method 'onClick'");
        target.mTvReadMore = Utils.castView(view, R.id.tv_read_more, "field 'mTvReadMore'", TextView.class);
        viewReadMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayTrackDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields keeps the fragment from holding views of a destroyed layout.
        target.mHeadContainer = null;
        target.mIvAlbumCover = null;
        target.mTvAlbumTitle = null;
        target.mTvAlbumAuthor = null;
        target.mTvAlbumPlayCounts = null;
        target.mTvSubscribe = null;
        target.mTvTrackTitle = null;
        target.mTvTrackPlayCounts = null;
        target.mTvTrackIntro = null;
        target.mTvReadMore = null;
        target.mScrollView = null;

        // Detaching the listeners removes the views' references back to the fragment through the
        // anonymous listeners.
        viewHeadContainer.setOnClickListener(null);
        viewHeadContainer = null;
        viewSubscribe.setOnClickListener(null);
        viewSubscribe = null;
        viewReadMore.setOnClickListener(null);
        viewReadMore = null;
    }
}

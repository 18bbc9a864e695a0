/*
 * Inflates the album row layout into itself and binds an AlbumModel to it: title, subtitle with a
 * nickname fallback, paid and early-access badges, an async cover load and the follow button. The
 * follow button is given the same AlbumModel instance, so refreshFollowBtn only needs to re-read a
 * flag that was changed elsewhere. The tracking model and the follow listener are passed on to the
 * button.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.image.ImageLoader;

/**
 * One channel (album) row: its cover with paid/early-access badges, title, subtitle and a follow
 * button; an optional rank number in front.
 */
public class CommonAlbumItemView extends LinearLayout {
    private final PaidChannelCoverView mCover;
    private final TextView mTvTitle;
    private final TextView mTvSubtitle;
    private final CommonAlbumFollowButton mFollowButton;
    private AlbumModel mAlbum;
    private ViewDataModel mViewDataModel;

    public CommonAlbumItemView(Context context) {
        this(context, null);
    }

    public CommonAlbumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attach set to true, the layout's children go straight into this LinearLayout. The
        // ids below must exist in that layout, or findViewById returns null for them.
        LayoutInflater.from(context).inflate(R.layout.view_common_album_item, this, true);
        mCover = (PaidChannelCoverView) findViewById(R.id.view_album_item_cover);
        mTvTitle = (TextView) findViewById(R.id.tv_album_item_title);
        mTvSubtitle = (TextView) findViewById(R.id.tv_album_item_subtitle);
        mFollowButton = (CommonAlbumFollowButton) findViewById(R.id.btn_album_item_follow);
    }

    /**
     * Shows album; fragment (may be null) scopes the cover's loading.
     */
    public void bindAlbum(AlbumModel album, BaseFragment fragment) {
        // Stored before the null check, so binding null makes getAlbum return null while the views
        // keep their old content.
        mAlbum = album;
        if (album == null) {
            return;
        }
        mTvTitle.setText(album.getTitle());
        String subtitle = album.getValidSubTitle();
        // The owner's nickname stands in when the album has no subtitle.
        mTvSubtitle.setText(TextUtils.isEmpty(subtitle) ? album.getNickname() : subtitle);
        mCover.setPaidView(album.isPaid());
        mCover.setEarlyAccessView(album.isEarlyAccess());
        ImageLoader.Request request = ImageLoader.getInstance().load(album.getValidCover())
                .into(mCover.getImageView())
                .placeholder(R.mipmap.cover_detail_nor);
        if (fragment != null) {
            request.with(fragment);
        }
        request.start();
        // The button shares this album instance, so its follow taps change the model this row
        // holds.
        mFollowButton.bindAlbum(album);
    }

    public AlbumModel getAlbum() {
        return mAlbum;
    }

    /**
     * Shows the album's current follow state again (after it changed elsewhere).
     */
    public void refreshFollowBtn() {
        // Does nothing before the first album is bound.
        if (mAlbum != null) {
            mFollowButton.refreshBtn();
        }
    }

    /**
     * Told after the follow button handled a tap.
     */
    public void setOnFollowClickListener(View.OnClickListener listener) {
        mFollowButton.setOnFollowClickListener(listener);
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public void setViewDataModel(ViewDataModel viewDataModel) {
        mViewDataModel = viewDataModel;
        // Forwarded so that follow taps are tracked against this screen's model.
        mFollowButton.setViewDataModel(viewDataModel);
    }
}

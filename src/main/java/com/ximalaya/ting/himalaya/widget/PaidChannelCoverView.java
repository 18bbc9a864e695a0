/*
 * Inflates a cover layout into this FrameLayout and keeps its image and two badge views, which the
 * setters show or hide independently.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ximalaya.ting.himalaya.R;

/**
 * A channel cover with a "paid" badge and an "early access" badge over it.
 */
public class PaidChannelCoverView extends FrameLayout {
    private ImageView mImageView;
    private View mPaidView;
    private View mEarlyAccessView;

    public PaidChannelCoverView(Context context) {
        this(context, null);
    }

    public PaidChannelCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaidChannelCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the inflated views as children here, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.view_paid_channel_cover, this, true);
        mImageView = (ImageView) findViewById(R.id.iv_paid_cover);
        mPaidView = findViewById(R.id.tv_paid_badge);
        mEarlyAccessView = findViewById(R.id.tv_early_access_badge);
    }

    /**
     * Exposed so the caller loads the cover picture itself.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    public void setPaidView(boolean paid) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space.
        mPaidView.setVisibility(paid ? VISIBLE : GONE);
    }

    public void setEarlyAccessView(boolean earlyAccess) {
        mEarlyAccessView.setVisibility(earlyAccess ? VISIBLE : GONE);
    }
}

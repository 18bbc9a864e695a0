/*
 * Horizontal scroll module for albums that mirrors subscription changes from
 * SubscribeChangeManager into its adapter's items. The listener is registered on attach and
 * removed on detach. Each matching change updates the model and refreshes only that adapter
 * position.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;

public class TripleRowAlbumHSView extends AbstractHorizontalScrollModule {

    public TripleRowAlbumHSView(Context context) {
        super(context);
    }

    public TripleRowAlbumHSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TripleRowAlbumHSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SubscribeChangeManager.addSubscribeChangeListener(mSubscribeChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SubscribeChangeManager.removeSubscribeChangeListener(mSubscribeChangeListener);
    }

    private SubscribeChangeManager.SubscribeChangeListener mSubscribeChangeListener = new SubscribeChangeManager.SubscribeChangeListener() {
        @Override
        public void onSubscribeStateChanged(boolean isChannel, long channelId, boolean subscribe) {
            // Skips when there is no adapter, no data, or a data type other than 1. The AlbumModel
            // cast below relies on this type check.
            if (mAdapter == null || mAdapter.getData().isEmpty() || mAdapter.getDataType() != 1) {
                return;
            }
            // Only channel events are handled. When isChannel is false the call does nothing.
            if (isChannel) {
                for (int index = 0; index < mAdapter.getData().size(); index++) {
                    AlbumModel albumModel = (AlbumModel) mAdapter.getData().get(index);
                    // The channel id is compared with album ids. The first match is updated and
                    // refreshed by its index, and the loop stops there.
                    if (albumModel.getAlbumId() == channelId) {
                        albumModel.setSubscribed(subscribe);
                        mAdapter.updateItem(index);
                        break;
                    }
                }
            }
        }

    };
}

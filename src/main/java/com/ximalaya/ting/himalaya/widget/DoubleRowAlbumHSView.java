/*
 * Keeps the subscription state of album items in a horizontal scroll module in step with
 * subscription changes reported through SubscribeChangeManager. The listener is registered while
 * the view is attached and removed on detach, so the manager does not keep a detached view.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;

/**
 * 双行的专辑滚动列表
 */
public class DoubleRowAlbumHSView extends AbstractHorizontalScrollModule {
    /**
     * Only album events act. The first item whose id matches gets the new state and is redrawn on
     * its own, while any later duplicates keep their old state.
     */
    private SubscribeChangeManager.SubscribeChangeListener mSubscribeChangeListener = new SubscribeChangeManager.SubscribeChangeListener() {
        @Override
        public void onSubscribeStateChanged(boolean isAlbum, long id, boolean isSubscribe) {
            // data type 1: the adapter holds album models
            if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().isEmpty() || mAdapter.getDataType() != 1)
                return;
            if (isAlbum) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    AlbumModel model = (AlbumModel) mAdapter.getData().get(i);
                    if (model.getAlbumId() == id) {
                        model.setSubscribed(isSubscribe);
                        mAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    };

    public DoubleRowAlbumHSView(Context context) {
        super(context);
    }

    public DoubleRowAlbumHSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleRowAlbumHSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
}

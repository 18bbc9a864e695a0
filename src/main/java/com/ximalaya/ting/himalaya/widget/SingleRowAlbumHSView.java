/*
 * A single-row, horizontally scrolling album module that keeps the subscribed flag of its album
 * items in step with subscription changes made elsewhere. The listener is registered when the view
 * is attached to a window and removed when it is detached, so no events arrive while it is off
 * screen. On each subscribe event it updates and redraws the first item whose album id matches.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;

/**
 * 单行专辑横滑模块
 */
public class SingleRowAlbumHSView extends AbstractHorizontalScrollModule {

    public SingleRowAlbumHSView(Context context) {
        super(context);
    }

    public SingleRowAlbumHSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleRowAlbumHSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    /**
     * Ignores the event when there is no adapter data or the data type is not 1, and acts only
     * when subscribe is true. Items of type 1 are cast to AlbumModel. The loop stops at the first
     * matching id, so a duplicate album further along is not updated.
     */
    private SubscribeChangeManager.SubscribeChangeListener mSubscribeChangeListener =
            new SubscribeChangeManager.SubscribeChangeListener() {
                @Override
                public void onSubscribeStateChanged(boolean subscribe, long albumId, boolean subscribedFlag) {
                    if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().isEmpty() ||
                            mAdapter.getDataType() != 1) {
                        return;
                    }
                    if (subscribe) {
                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                            AlbumModel item = (AlbumModel) mAdapter.getData().get(i);
                            if (item.getAlbumId() == albumId) {
                                item.setSubscribed(subscribedFlag);
                                mAdapter.updateItem(i);
                                break;
                            }
                        }
                    }
                }
            };
}

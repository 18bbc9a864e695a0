/*
 * Horizontal scroll module for playlists that keeps each playlist's collected flag in its card
 * data in step with changes announced by CommonPlaylistManager. The listener is registered when
 * the view is attached and removed when it is detached, so a detached view stops receiving
 * updates.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.manager.CommonPlaylistManager;

import java.util.List;

public class SingleRowPlaylistHSView extends AbstractHorizontalScrollModule {

    public SingleRowPlaylistHSView(Context context) {
        super(context);
    }

    public SingleRowPlaylistHSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleRowPlaylistHSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow. Both calls use the same listener
        // instance, so the manager can match it when removing.
        CommonPlaylistManager.addPlaylistChangeListener(mPlaylistChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommonPlaylistManager.removePlaylistChangeListener(mPlaylistChangeListener);
    }

    private CommonPlaylistManager.PlaylistChangeListener mPlaylistChangeListener = new CommonPlaylistManager.PlaylistChangeListener() {
        @Override
        public void onPlaylistChanged(long playlistId) {
        }

        // Updates only the first playlist in the card whose id matches, then returns. Nothing
        // happens until card data has been set.
        @Override
        public void onCollectChanged(long playlistId, boolean isCollect) {
            if (mCardData != null) {
                List<PlaylistModel> datas = mCardData.getContentList();

                for (PlaylistModel playlistModel : datas) {
                    if (playlistModel.getPlaylistId() == playlistId) {
                        playlistModel.setCollected(isCollect);
                        return;
                    }
                }
            }
        }

    };


}

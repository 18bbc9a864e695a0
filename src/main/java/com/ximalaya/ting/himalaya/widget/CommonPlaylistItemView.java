/*
 * Binds a PlaylistModel to an inflated row: the title, a plural-aware episode count joined with
 * the owner's nickname, and the cover, which is left to MixImageView.loadBitmap. The playlist and
 * the tracking model are kept so the owning list can read them back from the row.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;

/**
 * One playlist row: the mixed cover of its episodes, its title, and its episode count with the
 * owner's name.
 */
public class CommonPlaylistItemView extends LinearLayout {
    private final MixImageView mCover;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private PlaylistModel mPlaylistModel;
    private ViewDataModel mViewDataModel;

    public CommonPlaylistItemView(Context context) {
        this(context, null);
    }

    public CommonPlaylistItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPlaylistItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_common_playlist_item, this, true);
        mCover = (MixImageView) findViewById(R.id.miv_playlist_item_cover);
        mTitle = (TextView) findViewById(R.id.tv_playlist_item_title);
        mSubtitle = (TextView) findViewById(R.id.tv_playlist_item_subtitle);
    }

    public void bindPlaylistModel(PlaylistModel playlistModel) {
        // Stored before the null check, so binding null clears getPlaylistModel but leaves the old
        // texts shown.
        mPlaylistModel = playlistModel;
        if (playlistModel == null) {
            return;
        }
        mTitle.setText(playlistModel.getTitle());
        // The track count is passed twice: once to pick the plural form and once to fill in the
        // number, so 1 and 12 can use different wording.
        String count = getResources().getQuantityString(R.plurals.episodes_count,
                playlistModel.getTrackCount(), playlistModel.getTrackCount());
        // With a nickname, the subtitle is the count text, then " · ", then the name; without one,
        // it is the count text alone.
        mSubtitle.setText(TextUtils.isEmpty(playlistModel.getNickname()) ? count
                : count + " · " + playlistModel.getNickname());
        mCover.loadBitmap(playlistModel);
    }

    public PlaylistModel getPlaylistModel() {
        return mPlaylistModel;
    }

    /**
     * The tracking model of the screen showing this row.
     */
    public void setViewDataModel(ViewDataModel viewDataModel) {
        mViewDataModel = viewDataModel;
    }

    public ViewDataModel getViewDataModel() {
        return mViewDataModel;
    }
}

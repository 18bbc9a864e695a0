/*
 * Shows the play queue inside either a dialog or the full player fragment, with dark text on a
 * selector background or white text on none. convert first runs the base play and download
 * binding. It then marks the current track with an animated or a static flag, and disables the
 * download button when the country string forbids downloads. A row tap plays by position. A
 * download tap logs an event that depends on the host and goes through downloadOrCancel, which
 * checks regional limits first. Known country ids decide at once. An empty value triggers a lookup
 * of the album's country, and a failed lookup or a missing album id lets the download proceed.
 */
package com.ximalaya.ting.himalaya.adapter.play;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BasePlayDownloadRecycleAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.manager.AlbumDataManager;
import com.ximalaya.ting.himalaya.utils.AnimationUtil;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

import java.util.List;

public class PlaylistAdapter extends BasePlayDownloadRecycleAdapter {
    public static final int TYPE_PLAY_DIALOG = 1;
    public static final int TYPE_PLAY_FRAGMENT = 2;
    private int type;
    /**
     * Country restriction for the current list, checked with LocationUtils.isDownloadEnable; an
     * empty value makes downloadOrCancel look up the album instead.
     */
    private String countryIds;


    public void setCountryIds(String strListLimit) {
        // TextUtils.equals treats two nulls as equal, so only a real change triggers a full rebind
        // to refresh every download icon.
        if (!TextUtils.equals(strListLimit, this.countryIds)) {
            this.countryIds = strListLimit;
            notifyAllItems();
        }
    }

    public PlaylistAdapter(Context context, List<Track> list, int type) {
        super(context, list);
        this.type = type;
    }

    @Override
    protected int getPlayViewId() {
        return 0;
    }

    @Override
    protected int getDownloadViewId() {
        return R.id.ib_download;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, final Track data, int position) {
        // The base binding runs first, so the colors and disabled download icon set below override
        // it.
        super.convert(holder, data, position);
        holder.getConvertView().setBackgroundResource(type == TYPE_PLAY_DIALOG ? R.drawable.selector_common : 0);
        holder.setTextColor(R.id.tv_sound_title, type == TYPE_PLAY_DIALOG ? 0xff333333 : 0xffffffff);


        holder.setText(R.id.tv_sound_title, data.getTrackTitle());
        if (PlayTools.isCurrentTrack(data)) {
            holder.setVisible(R.id.iv_playing_flag, true);
            if (PlayTools.isPlaying()) {
                // The start is posted to the view's queue so it runs later on the UI thread; the
                // isRunning check keeps an animation already in progress from restarting.
                holder.setImageResource(R.id.iv_playing_flag, R.drawable.anim_play_flag);
                final ImageView ivPlayingFlag = holder.getView(R.id.iv_playing_flag);
                if (ivPlayingFlag.getDrawable() instanceof AnimationDrawable) {
                    final AnimationDrawable animationDrawable = (AnimationDrawable) ivPlayingFlag.getDrawable();
                    ivPlayingFlag.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animationDrawable != null && !animationDrawable.isRunning()) {
                                animationDrawable.start();
                            }
                        }
                    });
                }
            } else {
                // The current track shows a static icon while playback is not running.
                holder.setImageResource(R.id.iv_playing_flag, R.mipmap.ic_list_playing);
            }
        } else {
            holder.setVisible(R.id.iv_playing_flag, false);
        }

        // Runs after the base binding so the disabled icon and the stopped animation replace
        // whatever download state it showed.
        if (!LocationUtils.isDownloadEnable(countryIds)) {
            AnimationUtil.stopAnimation(holder.getView(getDownloadViewId()));
            holder.setImageResource(getDownloadViewId(), R.mipmap.ic_download_disable);
            holder.setBackgroundRes(getDownloadViewId(), 0);
        }

        setClickListener(holder.getConvertView(), data, holder, position);
        setClickListener(holder.getView(R.id.ib_download), data, holder, position);
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_play_list_album;
    }

    @Override
    protected void onClick(View v, Track data, int position, CommonRecyclerViewHolder holder) {
        int id = v.getId();
        // A tap on the row root passes the adapter position to PlayTools.play.
        if (id == R.id.list_item) {
            PlayTools.play(position);
        } else if (id == R.id.ib_download) {
            // The fragment host and the dialog host log different analytics events for the same
            // download tap.
            if (type == TYPE_PLAY_FRAGMENT) {
                new DataTrack.Builder()
                        .srcPage("track")
                        .srcPageId(data.getDataId() + "")
                        .srcModule("slideControl")
                        .item("button")
                        .itemId("trackDownload")
                        .appName("event")
                        .serviceId("hyTrackPageClick")
                        .build();
            } else {
                new DataTrack.Builder()
                        .srcModule("bottomTrack")
                        .item("track")
                        .itemId(data.getDataId() + "")
                        .type("trackDownload")
                        .appName("event")
                        .serviceId("hyPageClick")
                        .build();
            }

            // downloadListener is inherited from the base adapter.
            downloadOrCancel(data, downloadListener);
        }
    }

    @Override
    protected boolean onLongClick(View v, Track data, int position, CommonRecyclerViewHolder holder) {
        return false;
    }

    @Override
    protected void downloadOrCancel(final Track track, final DownloadListener downloadListener) {
        // An empty value means the list's restriction is unknown, so the album's own country is
        // checked instead.
        if (TextUtils.isEmpty(countryIds)) {
            // A lookup needs an album id greater than zero; otherwise the download goes ahead
            // unchecked.
            if (track != null && track.getAlbum() != null && track.getAlbum().getAlbumId() > 0) {
                AlbumDataManager.doSomethingByCheckAlbumSimpleInfo(track.getAlbum().getAlbumId(), new IDataCallBack<AlbumDetailModel>() {
                    @Override
                    public void onSuccess(@Nullable AlbumDetailModel albumDetailModel) {
                        // The download is blocked only when album data is present and its country
                        // forbids it; missing data lets it proceed.
                        if (albumDetailModel != null && albumDetailModel.data != null && albumDetailModel.data.album != null) {
                            if (!LocationUtils.isDownloadEnable(albumDetailModel.data.album.getCountry())) {
                                SnackbarUtil.showToast(mContext, R.string.toast_cannot_be_downloaded);
                                return;
                            }
                        }
                        // The qualified super call reaches the base adapter's method from inside
                        // the anonymous callback.
                        PlaylistAdapter.super.downloadOrCancel(track, downloadListener);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // A failed lookup does not block the download.
                        PlaylistAdapter.super.downloadOrCancel(track, downloadListener);
                    }
                });
                // Returns here so the base method runs only from the callback and not a second
                // time.
                return;
            }
            super.downloadOrCancel(track, downloadListener);
            return;

        } else if (LocationUtils.isDownloadEnable(countryIds)) {
            super.downloadOrCancel(track, downloadListener);
            return;
        }

        // Reached only when the country ids are non-empty and forbid downloads.
        SnackbarUtil.showToast(mContext, R.string.toast_cannot_be_downloaded);
    }
}

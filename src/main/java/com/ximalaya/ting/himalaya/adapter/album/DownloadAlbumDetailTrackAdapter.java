/*
 * Binds the downloaded tracks of one album into checkable rows and turns taps on a row, its play
 * button or its show-note icon into actions. Each bind first fills a per-row tracking model and
 * then switches the row's look on the fragment's edit mode. Every click ends in onClick, which in
 * edit mode toggles the row's check and otherwise opens the unlock page, pauses, or plays the
 * whole list. Before playing a track that is not downloaded, it looks at the network type to
 * decide between playing at once, warning, or asking first. The fragment is read on every bind and
 * click for its edit mode, and its parent fragment is used as the navigation host.
 */
package com.ximalaya.ting.himalaya.adapter.album;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.fragment.ShowNoteFragment;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.album.DownloadAlbumDetailListFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadAlbumDetailTrackAdapter extends BaseRecyclerAdapter<Track> {
    /**
     * Host list fragment, read on each bind and click for edit mode and check callbacks; its
     * parent fragment must be a BaseFragment, since every navigation call casts it.
     */
    private DownloadAlbumDetailListFragment mFragment;
    private long mAlbumId;

    public DownloadAlbumDetailTrackAdapter(@NonNull DownloadAlbumDetailListFragment fragment,
                                           List<Track> tracks,
                                           long albumId) {
        super(fragment.getContext(), tracks);
        this.mFragment = fragment;
        this.mAlbumId = albumId;
    }

    @Override
    public void convert(CommonRecyclerViewHolder h, Track item, int position) {
        CommonTrackItemView commonTrackItemView = (CommonTrackItemView) h.getConvertView();
        commonTrackItemView.setAutoRefreshDownloadState(false);
        // The base tracking model is cloned for each row so that one row's item id and position
        // are not written into another row's model.
        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
        viewDataModel.itemId = String.valueOf(item.getDataId());
        viewDataModel.itemPosition = String.valueOf(position);
        DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(item), viewDataModel);
        commonTrackItemView.setViewDataModel(viewDataModel);
        commonTrackItemView.setEarlyAccessEnable(false);
        commonTrackItemView.bindTrack(item, (BaseFragment) mFragment.getParentFragment());
        CheckBox checkBox = h.getView(R.id.checkbox);
        // Both branches set all four views because holders are reused: without the else, a
        // recycled row would keep a visible checkbox and a hidden play button after edit mode
        // ends.
        if (mFragment.isEditMode()) {
            commonTrackItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_window));
            checkBox.setVisibility(View.VISIBLE);
            // The checked state lives on the Track, not the view, so a rebound row shows the right
            // tick.
            checkBox.setChecked(item.isChecked());
            h.setVisible(R.id.iv_play_pause, false);
            h.setVisible(R.id.unclickable_area, false);
        } else {
            commonTrackItemView.setBackgroundResource(R.drawable.selector_common);
            checkBox.setVisibility(View.GONE);
            h.setVisible(R.id.iv_play_pause, true);
            h.setVisible(R.id.unclickable_area, true);
        }

        // All three views share one listener path, so onClick tells them apart by view id or by
        // identity with the row view.
        setClickListener(commonTrackItemView.getPlayButton(), item, h, position);
        setClickListener(commonTrackItemView, item, h, position);
        setClickListener(h.getView(R.id.iv_show_note), item, h, position);
    }

    @Override
    protected void onClick(View v, Track t, int position, CommonRecyclerViewHolder h) {
        if (v.getId() == R.id.iv_play_pause || v == h.getConvertView()) {
            if (mFragment.isEditMode()) {
                CheckBox checkBox = h.getView(R.id.checkbox);
                // Toggles the box, copies the new state onto the track so the next bind keeps it,
                // then reports the position and state to the fragment.
                checkBox.toggle();
                t.setChecked(checkBox.isChecked());
                mFragment.onItemCheckChanged(position, checkBox.isChecked());
            } else if (!t.isAuthorized() && t.isPaid() && !t.isFree()) {
                //跳转到解锁页面
                int enterType = (v == h.getConvertView() ? 2 : 3);
                // A track counts as locked when it is not authorized, is paid and is not free; a
                // row tap passes enter type 2 and a play-button tap passes 3.
                UnlockAlbumDetailFragment.startWithTracks((BaseFragment) mFragment.getParentFragment(),
                        getViewDataModel().cloneBaseDataModel(), t.getAlbum().getAlbumId(), t, mDatas, enterType);
            } else {
                // A row tap always opens the player screen, even when the track is already
                // playing.
                if (v == h.getConvertView()) {
                    PlayTools.showPlayFragment();
                }
                if (mFragment != null) {
                    // If this track is already playing, only the play button pauses it; a row tap
                    // just shows the player.
                    if (PlayTools.isTrackPlaying(t)) {
                        //如果点击的是这个小三角，则必须是暂停当前播放的声音,如果是convertview，则必须已经打开
                        if (v.getId() == R.id.iv_play_pause) {
                            PlayTools.pause();
                        }
                    } else {
                        // Copies the list at click time, so the queue and the delayed dialog
                        // callback both use this snapshot and not later changes to the adapter
                        // data.
                        final List<Track> tracksToPlay = new ArrayList<>(mDatas);
                        // A downloaded track plays at once; otherwise Wi-Fi plays directly, no
                        // network shows a toast and still starts playback, and any other network
                        // type asks for confirmation first.
                        int status = DownloadTools.getDownloadStatus(t);
                        if (status == IDownloadStatus.DOWNLOAD_FINISH) {
                            PlayTools.playList(new CommonTrackList(tracksToPlay, "LOAD_TYPE_DEFAULT",
                                            false, false),
                                    position, null);
                        } else {
                            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(mContext);
                            if (networkType == NetworkUtils.NetworkType.NETWORK_TYPE_WIFI) {
                                PlayTools.playList(new CommonTrackList(tracksToPlay, "LOAD_TYPE_DEFAULT",
                                                false, false),
                                        position, null);
                            } else if (networkType == NetworkUtils.NetworkType.NETWORK_TYPE_INVALID) {
                                SnackbarUtils.showToast(mContext, R.string.toast_episode_not_available_to_play_offline);
                                PlayTools.playList(new CommonTrackList(tracksToPlay, "LOAD_TYPE_DEFAULT",
                                                false, false),
                                        position, null);
                            } else {
                                CommonDialogBuilder.with(mContext)
                                        .setTitle(R.string.dialog_stream_this_episode)
                                        .setMessage(R.string.dialog_episode_not_yet_downloaded)
                                        .setOkBtn(R.string.ok, new CommonDialogBuilder.DialogCallback() {
                                            @Override
                                            public void onExecute() {
                                                // Runs only if the user confirms, using the snapshot
                                                // and the position captured at click time.
                                                PlayTools.playList(new CommonTrackList(tracksToPlay, "LOAD_TYPE_DEFAULT", false, false), position, null);
                                            }
                                        })
                                        .setCancelBtn(R.string.cancel)
                                        .showConfirm();
                            }
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.iv_show_note) {
            // Opens show notes for this track along with a fresh copy of the current list.
            ShowNoteFragment.startWithTrackList((BaseFragment) mFragment.getParentFragment(),
                    getViewDataModel().cloneBaseDataModel(),
                    t, new ArrayList<Track>(mDatas),
                    null);
        }
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_track_common_with_check;
    }
}

/*
 * Lists the downloaded tracks of one album and lets the user play, pause or delete them, on top of
 * a base adapter that manages the play-state view. Tapping a row or its play icon first checks
 * that the saved file is still on disk; if the path is empty or the file is gone, a dialog offers
 * to download it again or just remove the entry. Deleting shrinks the list, refreshes the
 * fragment's track count and leaves the page once no track remains. When a download completes, the
 * list is reloaded from the downloaded tracks of the fragment's album.
 */
package com.ximalaya.ting.himalaya.adapter.album;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.StringUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BasePlayDownloadRecycleAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.fragment.album.DownloadedAlbumDetailFragment;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.io.File;
import java.util.List;

public class DownloadedAlbumDetailTrackAdapter extends BasePlayDownloadRecycleAdapter {

    private DownloadedAlbumDetailFragment mFragment;

    public DownloadedAlbumDetailTrackAdapter(DownloadedAlbumDetailFragment fragment, List<Track> list) {
        super(fragment.getContext(), list);
        mFragment = fragment;
    }

    @Override
    protected int getPlayViewId() {
        return R.id.iv_play_flag;
    }

    @Override
    protected int getDownloadViewId() {
        // Returns 0, so no download view id is supplied to the base adapter.
        return 0;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, Track track, int position) {
        // The base binding runs first, then the row's own fields are filled.
        super.convert(holder, track, position);
        String cover = TextUtils.isEmpty(track.getCoverUrlMiddle()) ? track.getCoverUrlSmall() : track.getCoverUrlMiddle();
        ImageView coverView = (ImageView) holder.getView(R.id.iv_play);
        ImageManager.from(mContext).displayImage(coverView, cover, R.mipmap.bg_big_default);
        holder.setText(R.id.tv_title, track.getTrackTitle());
        holder.setText(R.id.tv_duration, TimeUtils.formatFromSeconds(track.getDuration()));
        // Shows the download size in megabytes through a formatted string resource.
        holder.setText(R.id.tv_size, mContext.getString(R.string.text_M, StringUtil.toMBFormatString(track.getDownloadSize())));
        // Hides the divider only on the last row, judged by the bound position.
        holder.setVisible(R.id.divider, position < getItemCount() - 1);
        // The delete button, the whole row and the play icon all route to onClick, which tells
        // them apart by view id.
        setClickListener(holder.getView(R.id.iv_delete), track, holder, position);
        setClickListener(holder.getConvertView(), track, holder, position);
        setClickListener(holder.getView(R.id.iv_play_flag), track, holder, position);
    }

    /**
     * Both choices remove the track from the list and from the download records; the OK choice
     * then calls the base adapter's downloadOrCancel with a null second argument to fetch it
     * again.
     */
    private void showFileDeletedDialog(final Track track) {
        CommonDialogBuilder.with(mContext)
                .setMessage(R.string.dialog_episode_deleted_by_file_manager)
                .setOkBtn(R.string.dialog_download_again, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        if (mDatas != null) {
                            mDatas.remove(track);
                        }

                        DownloadedAlbumDetailTrackAdapter.this.notifyDataSetChanged();
                        DownloadTools.removeDownloadedTask(track);
                        DownloadedAlbumDetailTrackAdapter.this.downloadOrCancel(track, null);
                    }
                })
                .setCancelBtn(R.string.dialog_just_delete_it, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        mDatas.remove(track);
                        notifyDataSetChanged();
                        DownloadTools.removeDownloadedTask(track);
                    }
                })
                .showConfirm();
    }

    @Override
    public void onComplete(Track track) {
        // Reloads every downloaded track for the album and refills the existing list by clearing
        // and adding, rather than swapping in a new list object.
        List<Track> tracks = DownloadTools.getDownloadedTracksInAlbum(mFragment.getAlbumId());
        mDatas.clear();
        mDatas.addAll(tracks);
        notifyDataSetChanged();
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_downloaded_album_detail_podcasts;
    }

    @Override
    protected void onClick(View view, Track track, int position, CommonRecyclerViewHolder holder) {
        final int id = view.getId();
        if (id == R.id.iv_delete) {
            // The download record is dropped before the list entry; then notifyAllItems runs and
            // the fragment recounts its tracks.
            DownloadTools.removeDownloadedTask(track);
            mDatas.remove(track);
            notifyAllItems();
            mFragment.refreshTrackCount();
            // Once the last track is removed, the page closes through the activity's back
            // handling.
            if (mDatas.isEmpty()) {
                mFragment.getActivity().onBackPressed();
            }
        } else if (id == R.id.list_item || id == R.id.iv_play_flag) {
            //文件可能已被删除，但下载任务里仍有这条数据
            if (TextUtils.isEmpty(track.getDownloadedSaveFilePath())) {
                showFileDeletedDialog(track);
            } else {
                // An empty path and a path whose file no longer exists lead to the same dialog.
                File file = new File(track.getDownloadedSaveFilePath());
                if (!file.exists()) {
                    showFileDeletedDialog(track);
                } else {
                    // Tapping the track already loaded in the player toggles play and pause
                    // instead of restarting the list.
                    if (PlayTools.isCurrentTrack(track)) {
                        PlayTools.playOrPause();
                    } else {
                        // Otherwise the displayed track list is queued from the tapped position,
                        // in the fragment's current sort direction.
                        PlayTools.playList(new CommonTrackList(getDisplayedTrackList(), mFragment.isSortAscending(), false, false, 2), position);
                    }
                }
            }
        }
    }

    @Override
    protected boolean onLongClick(View view, Track track, int position, CommonRecyclerViewHolder holder) {
        return false;
    }
}

/*
 * Lists downloaded albums as rows, each showing the cover, the title, the announcer of the first
 * downloaded track, the episode count and the summed download size. convert binds each row and
 * registers both the delete icon and the whole row with the base class's click dispatch, which
 * calls onClick. onClick tells the two apart by view id. The delete icon opens a confirmation
 * dialog that removes the album's downloaded tracks through DownloadTools. A tap anywhere else
 * pushes the album's download detail screen and records analytics events.
 */
package com.ximalaya.ting.himalaya.adapter.download;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.StringUtil;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.DownloadedModel;
import com.ximalaya.ting.himalaya.fragment.album.DownloadedAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.util.List;

public class DownloadedAdapter extends BaseRecyclerAdapter<DownloadedModel> {
    /**
     * Host fragment, used to push the album detail screen.
     */
    private BaseFragment mFragment;

    public DownloadedAdapter(BaseFragment fragment, List<DownloadedModel> list) {
        // The context is the fragment's activity at the time the adapter is built.
        super(fragment.getActivity(), list, null);
        mFragment = fragment;
    }

    /**
     * Adds getDownloadSize of every track and formats the sum with StringUtil.toMBFormatString;
     * for example, sizes of 3,000,000 and 2,000,000 are formatted from a total of 5,000,000, and
     * an empty list formats zero.
     */
    private String getTotalSize(List<Track> mDownloadTracks) {
        long totalSize = 0;
        for (Track mDownloadTrack : mDownloadTracks) {
            totalSize += mDownloadTrack.getDownloadSize();
        }
        return StringUtil.toMBFormatString(totalSize);
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, DownloadedModel album, int position) {
        SubordinatedAlbum albumInfo = album.getBelongedAlbum();
        final List<Track> downloadTracks = album.getDownloadedTracks();

        // Uses the middle cover, falling back to the small one when the middle URL is null or
        // empty.
        String coverUrl = TextUtils.isEmpty(albumInfo.getCoverUrlMiddle()) ? albumInfo.getCoverUrlSmall() : albumInfo
                .getCoverUrlMiddle();
        ImageManager.from(mContext).displayImage(((ImageView) holder.getView(R.id.iv_cover)), coverUrl, R.mipmap
                .bg_big_default);
        holder.setText(R.id.tv_title, albumInfo.getAlbumTitle());
        // The row expects at least one downloaded track, since the announcer name is read from the
        // first one.
        holder.setText(R.id.tv_album, downloadTracks.get(0).getAnnouncer().getNickname());
        // The count both picks the plural form and fills the format argument, so 1 gives the
        // singular string and 3 the plural one showing 3.
        holder.setText(R.id.tv_track_count, mContext.getResources().getQuantityString(R.plurals.tab_episodes_count,
                downloadTracks.size(), downloadTracks.size()));
        holder.setText(R.id.tv_size, mContext.getString(R.string.text_M, getTotalSize(downloadTracks)));


        // The divider is hidden only on the last row: with 4 items, positions 0 to 2 show it and
        // position 3 does not.
        holder.setVisible(R.id.divider, position < getItemCount() - 1);

        // Both views go through the same click dispatch, so onClick must branch on the view id.
        setClickListener(holder.getView(R.id.iv_delete), album, holder, position);
        setClickListener(holder.getConvertView(), album, holder, position);
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_downloaded;
    }

    @Override
    protected void onClick(View v, DownloadedModel data, int position, CommonRecyclerViewHolder holder) {

        // The delete icon only asks for confirmation; nothing is removed until the user presses
        // yes.
        if (v.getId() == R.id.iv_delete) {
            if (data != null && data.getBelongedAlbum() != null) {
                showDeleteConfirmDialog(data.getBelongedAlbum().getAlbumId());
            }
        } else {
            if (data != null && data.getBelongedAlbum() != null) {
                SubordinatedAlbum albumInfo = data.getBelongedAlbum();
                // Opens the detail screen keyed by album id, then logs the tap.
                mFragment.startFragment(DownloadedAlbumDetailFragment.newInstance(albumInfo.getAlbumId()));
                AppStaticsManager.onEvent("tapDownloadedPodcast");

                // srcPosition is 1-based, so the row at position 0 is reported as "1".
                new DataTrack.Builder()
                        .srcPage("downloads")
                        .item("album")
                        .itemId(albumInfo.getAlbumId() + "")
                        .srcPosition((position + 1) + "")
                        .appName("event")
                        .serviceId("hyPageClick")
                        .build();
            }
        }
    }

    @Override
    protected boolean onLongClick(View v, DownloadedModel data, int position, CommonRecyclerViewHolder holder) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    /**
     * Removal runs only from the OK callback; the cancel button just closes the dialog.
     */
    private void showDeleteConfirmDialog(final long albumId) {
        CommonDialogBuilder.with(mContext)
                .setMessage(R.string.dialog_delete_confirm)
                .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        deleteDownloadedTracksInAlbum(albumId);
                    }
                })
                .setCancelBtn(R.string.dialog_btn_cancel)
                .showConfirm();
    }

    private void deleteDownloadedTracksInAlbum(long albumId) {
        // Only the download store is asked to drop the album's tracks; this adapter's own list is
        // not changed here.
        DownloadTools.removeDownloadedTracksInAlbum(albumId);
    }
}

/*
 * Shows tracks still in the download queue, each with a circular progress view, the title, the
 * album title and a status line chosen from the download status. convert binds the whole row.
 * updateProgress refreshes the progress and size text of one visible row through the holder stored
 * as the view's tag, without rebinding it. Tapping the row pauses a running download or resumes
 * any other. The cancel icon asks for confirmation and then calls removeItem, which stops the task
 * and drops the row. removeItem with removeTask false only drops the row.
 */
package com.ximalaya.ting.himalaya.adapter.download;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.framework.util.StringUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.widget.CircleProgressView;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.util.List;

public class DownloadingAdapter extends BaseRecyclerAdapter<Track> {

    public DownloadingAdapter(Context context, List<Track> tracks) {
        super(context, tracks, null);
    }

    /**
     * Does nothing for a null view, a null track or a view without a holder tag; for example,
     * 2,500,000 of 10,000,000 downloaded sets the progress to 0.25.
     */
    public void updateProgress(View convertView, Track data) {
        if (convertView == null || data == null) {
            return;
        }

        CommonRecyclerViewHolder holder = (CommonRecyclerViewHolder) convertView.getTag();
        if (holder != null) {
            CircleProgressView progressView = holder.getView(R.id.view_progress);
            progressView.setPercent(data.getDownloadedSize() * 1.0f / data.getDownloadSize());
            // The size text has the form "<downloaded>M/<total>M", both values formatted by
            // toMBFormatString.
            holder.setText(R.id.tv_downloaded_size, StringUtil.toMBFormatString(data.getDownloadedSize()) + "M/" +
                    StringUtil.toMBFormatString(data.getDownloadSize()) + "M");
        }
    }

    private void showDeleteConfirmDialog(final Track data) {
        CommonDialogBuilder.with(mContext)
                .setMessage(R.string.dialog_cancel_downloading)
                .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        removeItem(data, true);
                    }
                })
                .setCancelBtn(R.string.dialog_btn_no)
                .showConfirm();
    }

    /**
     * Acts only when the track is in the list. With removeTask true the download task is removed
     * before the row. List.remove drops only the first equal entry, and notifyAllItems then
     * rebinds every row.
     */
    public void removeItem(Track track, boolean removeTask) {
        if (mDatas.contains(track)) {
            if (removeTask) {
                DownloadTools.removeTask(track);
            }
            mDatas.remove(track);
            notifyAllItems();
        }
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, Track data, int position) {
        CircleProgressView progressView = holder.getView(R.id.view_progress);
        // A total size of zero or less means it is not yet known, so the progress is shown as
        // empty instead of dividing by it.
        if (data.getDownloadSize() <= 0) {
            progressView.setPercent(0.0f);
        } else {
            progressView.setPercent(data.getDownloadedSize() * 1.0f / data.getDownloadSize());
        }

        holder.setText(R.id.tv_title, data.getTrackTitle());
        holder.setText(R.id.tv_album, data.getAlbum().getAlbumTitle());

        switch (DownloadTools.getDownloadStatus(data)) {
            case IDownloadStatus.DOWNLOAD_TODO:
            case IDownloadStatus.DOWNLOAD_WAITING:
                holder.setText(R.id.tv_downloaded_size, R.string.download_pendding);
                break;
            case IDownloadStatus.DOWNLOAD_PAUSE:
                holder.setText(R.id.tv_downloaded_size, R.string.download_click_continue);
                break;
            default:
                holder.setText(R.id.tv_downloaded_size, StringUtil.toMBFormatString(data.getDownloadedSize()) + "M/" + StringUtil.toMBFormatString(data.getDownloadSize()) + "M");
                break;
        }

        holder.setVisible(R.id.divider, position < getItemCount() - 1);
        setClickListener(holder.getView(R.id.iv_cancel), data, holder, position);
        setClickListener(holder.getConvertView(), data, holder, position);
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_downloading;
    }

    @Override
    protected void onClick(View v, Track data, int position, CommonRecyclerViewHolder holder) {
        if (data != null) {
            if (v.getId() == R.id.iv_cancel) {
                showDeleteConfirmDialog(data);
            } else {
                // A track that is downloading is paused; any other status is passed to resume.
                if (data.getDownloadStatus() == IDownloadStatus.DOWNLOADING) {
                    DownloadTools.pause(data);
                } else {
                    DownloadTools.resume(data);
                }
            }
        }
    }

    @Override
    protected boolean onLongClick(View v, Track data, int position, CommonRecyclerViewHolder holder) {
        return false;
    }
}

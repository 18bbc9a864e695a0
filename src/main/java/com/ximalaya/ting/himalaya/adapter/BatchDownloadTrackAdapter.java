/*
 * Shows album episodes with a check box and keeps the checked flag on each Track itself, so the
 * selection survives rebinding. Any change made through a tap or checkAll reports the page's
 * overall state to the listener as one of the STATUS_ values. That state is computed by counting
 * only the episodes not yet added to the downloads.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Episodes of one album page with a check box each. Episodes already in the downloads can't be
 * checked and say whether they are done.
 */
public class BatchDownloadTrackAdapter extends BaseRecyclerAdapter<Track> {

    /** No episode of the page can be picked (all are in the downloads already). */
    public static final int STATUS_NONE_SELECTABLE = 0;
    /**
     * NONE_CHECKED, SOME_CHECKED and ALL_CHECKED count only episodes that are still selectable.
     */
    public static final int STATUS_NONE_CHECKED = 1;
    public static final int STATUS_SOME_CHECKED = 2;
    public static final int STATUS_ALL_CHECKED = 3;

    public interface IBatchDownloadSelectListener {
        /** selectStatus: one of the STATUS_ values. */
        void onBatchDownloadSelectListener(int selectStatus);
    }

    /**
     * May be null; the status is then simply not reported.
     */
    private IBatchDownloadSelectListener mListener;

    public BatchDownloadTrackAdapter(Context context, List<Track> tracks, IBatchDownloadSelectListener listener) {
        super(context, tracks);
        mListener = listener;
    }

    public void setBatchDownloadSelectListener(IBatchDownloadSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_batch_download_track;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, Track track, int position) {
        boolean added = DownloadTools.isAddToDownload(track);
        // Clears a stale check on an episode that has since been added, changing the model during
        // binding so that later counts and getCheckedTracks agree with the disabled box.
        if (added) {
            track.setChecked(false);
        }
        CheckBox checkBox = holder.getView(R.id.checkbox);
        checkBox.setEnabled(!added);
        checkBox.setChecked(track.isChecked());
        holder.setText(R.id.tv_title, track.getTrackTitle());
        if (added) {
            holder.setText(R.id.tv_duration, DownloadTools.isTrackDownloaded(track)
                    ? R.string.toast_already_downloaded : R.string.downloading_now);
        } else {
            holder.setText(R.id.tv_duration, TimeUtils.formatFromSeconds(track.getDuration()));
        }
        setClickListener(holder.getConvertView(), track, holder, position);
    }

    @Override
    protected void onClick(View view, Track track, int position, CommonRecyclerViewHolder holder) {
        // Added episodes ignore taps, and their box is disabled as well.
        if (DownloadTools.isAddToDownload(track)) {
            return;
        }
        track.setChecked(!track.isChecked());
        // Only this row is redrawn, and then the listener gets the new overall status.
        notifyItemChanged(position);
        notifyStatus();
    }

    /** Checks or unchecks every episode that may still be downloaded. */
    public void checkAll(boolean checked) {
        for (Track track : mDatas) {
            // Example: checkAll(true) on five episodes of which two are added checks three;
            // checkAll(false) clears all five.
            track.setChecked(checked && !DownloadTools.isAddToDownload(track));
        }
        notifyDataSetChanged();
        notifyStatus();
    }

    public List<Track> getCheckedTracks() {
        List<Track> checked = new ArrayList<>();
        for (Track track : mDatas) {
            // Filtered again because an episode can be added to the downloads after it was checked
            // and before its row is rebound.
            if (track.isChecked() && !DownloadTools.isAddToDownload(track)) {
                checked.add(track);
            }
        }
        return checked;
    }

    public int getTracksCheckStatus() {
        int selectable = 0;
        int checked = 0;
        for (Track track : mDatas) {
            if (!DownloadTools.isAddToDownload(track)) {
                selectable++;
                if (track.isChecked()) {
                    checked++;
                }
            }
        }
        // Example: five episodes, two of them added, leave three selectable; three checked gives
        // ALL_CHECKED, one gives SOME_CHECKED, none gives NONE_CHECKED; if all five are added the
        // result is NONE_SELECTABLE whatever the flags say.
        if (selectable == 0) {
            return STATUS_NONE_SELECTABLE;
        }
        if (checked == 0) {
            return STATUS_NONE_CHECKED;
        }
        return checked == selectable ? STATUS_ALL_CHECKED : STATUS_SOME_CHECKED;
    }

    private void notifyStatus() {
        if (mListener != null) {
            mListener.onBatchDownloadSelectListener(getTracksCheckStatus());
        }
    }
}

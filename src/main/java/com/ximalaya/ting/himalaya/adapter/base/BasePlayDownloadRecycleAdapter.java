/*
 * Renders track rows in a RecyclerView with a play button and a download button, whose icons
 * follow the shared XmPlayerManager state and the DownloadTools status of each track. The adapter
 * is itself a player status listener and a download callback. Player events rebind every row
 * through notifyAllItems, while download events rebind only the affected track through updateItem.
 * convert sets the icons at bind time and tags the download view with its track, and
 * startItemAnimation reads that tag back to reapply the download icon and rotation. Subclasses
 * supply the two view ids and call downloadOrCancel themselves.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.utils.AnimationUtil;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayDownloadRecycleAdapter extends BaseRecyclerAdapter<Track> implements IDownload.IDownloadCallback, IXmPlayerStatusListener {

    /**
     * Set by setDownloadListener for subclasses to use; downloadOrCancel uses the listener passed
     * to it, not this field.
     */
    protected DownloadListener downloadListener;

    public BasePlayDownloadRecycleAdapter(Context context, List<Track> mDatas) {
        super(context, mDatas, null);
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, Track track, int position) {
        ImageView ivPlay = (ImageView) holder.getView(getPlayViewId());
        // When the row layout has no play button, the play part is skipped and only the download
        // part runs.
        if (ivPlay != null) {
            if (PlayTools.isCurrentTrack(track)) {
                if (XmPlayerManager.getInstance(mContext).isBuffering()) {
                    startLoading(ivPlay);
                } else {
                    stopLoading(ivPlay);
                    ivPlay.setImageResource(XmPlayerManager.getInstance(mContext).isPlaying() ? R.mipmap.ic_track_pause : R.mipmap.ic_track_play);
                }
            } else {
                stopLoading(ivPlay);
                ivPlay.setImageResource(R.mipmap.ic_track_play);
            }
        }
        ImageView ivDownload = (ImageView) holder.getView(getDownloadViewId());
        if (ivDownload != null) {
            // The track is stored on the view so startItemAnimation can find it later without
            // knowing the position.
            ivDownload.setTag(R.id.view_holder_data, track);
            int downloadStatus = DownloadTools.getDownloadStatus(track);
            // Waiting, downloading and paused share the spinning downloading icon; a status not
            // listed here leaves the view as it was.
            switch (downloadStatus) {
                case IDownloadStatus.DOWNLOAD_TODO:
                case IDownloadStatus.DOWNLOAD_FAILED:
                    AnimationUtil.stopAnimation(ivDownload);
                    ivDownload.setImageResource(R.mipmap.ic_list_download);
                    break;
                case IDownloadStatus.DOWNLOAD_WAITING:
                case IDownloadStatus.DOWNLOADING:
                case IDownloadStatus.DOWNLOAD_PAUSE:
                    ivDownload.setImageResource(R.mipmap.ic_list_downloading);
                    AnimationUtil.rotateView(mContext, ivDownload);
                    break;
                case IDownloadStatus.DOWNLOAD_FINISH:
                    AnimationUtil.stopAnimation(ivDownload);
                    ivDownload.setImageResource(R.mipmap.ic_list_downloaded);
                    break;
            }
        }
    }

    /**
     * Returns a new list holding the current items, so callers can keep or change it without
     * touching the adapter's data; an empty adapter gives a fresh empty list.
     */
    protected List<Track> getDisplayedTrackList() {
        final List<Track> list = !mDatas.isEmpty() ? new ArrayList<>(mDatas) :
                new ArrayList<Track>();
        return list;
    }


    private void startLoading(ImageView imageView) {
        // A running animation means the spinner is already showing, so repeated rebinds during
        // buffering do not restart it.
        if (imageView.getAnimation() != null) {
            return;
        }
        imageView.setImageResource(R.mipmap.ic_track_loading);
        AnimationUtil.rotateView(mContext, imageView);
    }

    private void stopLoading(ImageView imageView) {
        AnimationUtil.stopAnimation(imageView);
    }

    @Override
    public void onPlayStart() {
        notifyAllItems();
    }

    @Override
    public void onPlayPause() {
        notifyAllItems();
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onSoundPlayComplete() {
        // While another sound follows, the rows are left alone here; only reaching the end of the
        // queue triggers a rebind.
        if (!XmPlayerManager.getInstance(mContext).hasNextSound()) {
            notifyAllItems();
        }
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        notifyAllItems();
    }

    @Override
    public void onBufferingStart() {
        notifyAllItems();
    }

    @Override
    public void onBufferingStop() {
        notifyAllItems();
    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onPlayProgress(int i, int i1) {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        notifyAllItems();
        return true;
    }


    /**
     * Toggles the download for one track. Status 4 only reports onAlreadyDownloaded, statuses 0, 1
     * and 2 remove the task and report onDownloadCanceled, and any other status adds the task. A
     * track with an empty download URL first fetches its details asynchronously and copies the AAC
     * URL and size onto the track before adding the task, so its onDownloadStart comes only after
     * the HTTP success callback. listener may be null.
     */
    protected void downloadOrCancel(Track track, DownloadListener listener) {
        int downloadStatus = DownloadTools.getDownloadStatus(track);
        if (downloadStatus == 4) {
            if (listener != null) {
                listener.onAlreadyDownloaded();
            }
            return;
        }
        if (downloadStatus == 1 || downloadStatus == 2
                || downloadStatus == 0) {
            //取消下载。
            DownloadTools.removeTask(track);
            if (listener != null) {
                listener.onDownloadCanceled();
            }
        } else {
            if (TextUtils.isEmpty(track.getDownloadUrl())) {
                DownloadTools.getDownloadTrackInfoAsync(track, new HttpCallback<DownloadTrackModel>() {
                    @Override
                    public void onSuccess(DownloadTrackModel downloadTrackModel) {
                        track.setDownloadUrl(downloadTrackModel.getData().track.downloadAacUrl);
                        track.setDownloadSize(downloadTrackModel.getData().track.downloadAacSize);
                        DownloadTools.addTask(track, false, new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDownloadStart();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String code, String message) {

                    }
                });
            } else {
                //添加，并开始下载.
                DownloadTools.addTask(track, true, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadStart();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadProgress(Track track) {

    }

    @Override
    public void onCancel(Track track) {
        updateItem(track);
    }

    @Override
    public void onComplete(Track track) {
        updateItem(track);
    }

    @Override
    public void onUpdateTrack(Track track) {

    }

    @Override
    public void onStartNewTask(Track track) {
        updateItem(track);
    }

    @Override
    public void onError(Track track) {
        updateItem(track);
    }

    @Override
    public void onDelete() {

    }

    /**
     * Ids of the play and download ImageViews in the row layout; convert skips either part when
     * its view is not found.
     */
    protected abstract int getPlayViewId();

    protected abstract int getDownloadViewId();

    /**
     * Receives the outcome of downloadOrCancel; onDownloadStart runs from the Runnable handed to
     * DownloadTools.addTask.
     */
    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadCanceled();

        void onAlreadyDownloaded();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected void stopItemAnimation(CommonRecyclerViewHolder holder) {
        super.stopItemAnimation(holder);
    }

    @Override
    protected void startItemAnimation(CommonRecyclerViewHolder holder) {
        // The base animation runs first; the download status is then read again from the tagged
        // track. A view without a Track tag is left unchanged.
        super.startItemAnimation(holder);
        ImageView ivDownload = (ImageView) holder.getView(getDownloadViewId());
        if (ivDownload != null) {
            //针对每次onBind方法执行后，即将开始item的显示时，改变下载按钮的动画或图片
            Object object = ivDownload.getTag(R.id.view_holder_data);
            if (object instanceof Track) {
                int downloadStatus = DownloadTools.getDownloadStatus((Track) object);
                switch (downloadStatus) {
                    case IDownloadStatus.DOWNLOAD_TODO:
                    case IDownloadStatus.DOWNLOAD_FAILED:
                        AnimationUtil.stopAnimation(ivDownload);
                        ivDownload.setImageResource(R.mipmap.ic_list_download);
                        break;
                    case IDownloadStatus.DOWNLOAD_WAITING:
                    case IDownloadStatus.DOWNLOADING:
                    case IDownloadStatus.DOWNLOAD_PAUSE:
                        ivDownload.setImageResource(R.mipmap.ic_list_downloading);
                        AnimationUtil.rotateView(mContext, ivDownload);
                        break;
                    case IDownloadStatus.DOWNLOAD_FINISH:
                        AnimationUtil.stopAnimation(ivDownload);
                        ivDownload.setImageResource(R.mipmap.ic_list_downloaded);
                        break;
                }
            }
        }
    }

    @Override
    public void onViewRecycled(CommonRecyclerViewHolder holder) {
        super.onViewRecycled(holder);
    }
}

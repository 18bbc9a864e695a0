/*
 * Saves changes to an episode, optionally uploading a new cover first. The order of calls is:
 * upload the cover, then submitTrack with the id of the stored picture, then read the episode
 * back. The read-back copy is posted as a TrackInfoChangeEvent, which DownloadingPresenter, among
 * others, listens for. init must run before any call, because it sets the service used by every
 * request.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.ximalaya.ting.himalaya.callback.EpisodeEditView;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.event.TrackInfoChangeEvent;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.data.response.ugc.TrackCoverUploadResult;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

/**
 * Editing one of the user's episodes: title, cover, and the album it belongs to (moving it). A
 * saved episode is read back and announced to the episode lists.
 */
public class EpisodeEditPresenter extends BasePresenter<EpisodeEditView> {

    /**
     * Null until init runs.
     */
    private NetManager.NetService mService;

    public EpisodeEditPresenter(Context context, EpisodeEditView view) {
        super(context, view);
    }

    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /** Uploads the cover (as PNG), then saves the episode with the stored picture's id. */
    public void uploadCoverAndSubmit(Bitmap cover, final long trackId, final long albumId, final String title) {
        if (mView != null) {
            mView.showProgress(null);
        }
        // The bitmap is encoded by AlbumEditPresenter.toPng.
        mService.uploadTrackCover(ApiConstants.getApiUgcTrackCover(), AlbumEditPresenter.toPng(cover))
                .enqueue(new HttpCallback<BaseDataObjModel<TrackCoverUploadResult>>() {
                    @Override
                    public void onSuccess(BaseDataObjModel<TrackCoverUploadResult> data) {
                        if (mView == null) {
                            return;
                        }
                        // An answer without data is treated as a failed save. The numeric ret
                        // becomes the string code that onSaveFailed takes.
                        if (data.getData() == null) {
                            mView.hideProgress();
                            mView.onSaveFailed(String.valueOf(data.getRet()), data.getMsg());
                            return;
                        }
                        // The view hears of the upload before the save starts. submitTrack then
                        // shows progress again.
                        mView.onCoverUploaded(data.getData());
                        // The picture id is sent as a string; for example, id 123 is sent as
                        // "123".
                        submitTrack(trackId, albumId, String.valueOf(data.getData().getImageId()), title);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.onSaveFailed(code, msg);
                        }
                    }
                });
    }

    /** Saves the title, the album (moving the episode there) and, when imageId is set, the cover. */
    public void submitTrack(final long trackId, long albumId, String imageId, String title) {
        if (mView != null) {
            mView.showProgress(null);
        }
        mService.updateTrackInfo(ApiConstants.getApiUgcTrackUpdate(), trackId, albumId, imageId, title)
                .enqueue(new HttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel data) {
                        // Called before the view check, so the episode lists still hear of the
                        // change if the edit screen is already gone.
                        announceChange(trackId);
                        if (mView != null) {
                            mView.hideProgress();
                            mView.toggleRefresh();
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.onSubmitFailed(code, msg);
                        }
                    }
                });
    }

    private void announceChange(long trackId) {
        // Only success is handled. If this read fails, nothing is posted and the view is not told.
        mService.getTrackBaseInfo(ApiConstants.getApiTrackBaseInfo(), trackId).enqueue(new HttpCallback<TrackDetailModel>() {
            @Override
            public void onSuccess(TrackDetailModel data) {
                // The event is posted only when the answer contains a track.
                if (data.getData() != null && data.getData().track != null) {
                    RxBus.getInstance().post(new TrackInfoChangeEvent(data.getData().track));
                }
            }
        });
    }
}

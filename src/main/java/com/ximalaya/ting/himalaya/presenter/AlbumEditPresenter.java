/*
 * Reads, changes and saves one of the user's albums through the creator API, reporting each step
 * to the AlbumEditView. A cover upload chains into submitAlbum. After a successful save,
 * announceChange reads the album back and broadcasts it through AlbumInfoChangeManager and an
 * RxBus AlbumInfoChangeEvent, the event AlbumChoosePresenter listens for. start must run first,
 * since it alone sets mService.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.ximalaya.ting.himalaya.callback.AlbumEditView;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.event.AlbumInfoChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.ugc.AlbumCoverUploadResult;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;
import com.ximalaya.ting.himalaya.manager.AlbumInfoChangeManager;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Editing one of the user's albums: reading it, uploading a new cover, saving the changes. A saved
 * album is read back and announced to the screens that show it.
 */
public class AlbumEditPresenter extends BasePresenter<AlbumEditView> {

    /**
     * Null until start, so any request made before it throws NullPointerException.
     */
    private NetManager.NetService mService;

    public AlbumEditPresenter(Context context, AlbumEditView view) {
        super(context, view);
    }

    public void start() {
        mService = HttpManager.getInstance().getService();
    }

    /** Reads the album from the creator API; withProgress shows the progress dialog meanwhile. */
    public void fetchAlbum(long albumId, final boolean withProgress) {
        // Progress is shown only when asked for, and each callback hides it under the same flag,
        // so showing and hiding stay paired.
        if (withProgress && mView != null) {
            mView.showProgress(null);
        }
        mService.getAlbumById(ApiConstants.getApiUgcAlbum(), albumId).enqueue(new HttpCallback<BaseDataObjModel<AlbumModel>>() {
            @Override
            public void onSuccess(BaseDataObjModel<AlbumModel> data) {
                if (mView == null) {
                    return;
                }
                if (withProgress) {
                    mView.hideProgress();
                }
                // A reply without data counts as an error even when the transport succeeded, and
                // its ret becomes the code string.
                if (data.getData() == null) {
                    mView.showError(String.valueOf(data.getRet()), data.getMsg());
                } else {
                    mView.showAlbum(data.getData());
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    if (withProgress) {
                        mView.hideProgress();
                    }
                    mView.showError(code, msg);
                }
            }
        });
    }

    /** Uploads the cover (as PNG), then saves the album with the stored cover's path. */
    public void uploadCoverAndSubmit(Bitmap cover, final AlbumModel album) {
        if (mView != null) {
            // The dialog stays up through the upload and the save that follows. submitAlbum shows
            // it again and hides it on its own result.
            mView.showProgress(null);
        }
        mService.uploadAlbumCover(ApiConstants.getApiUgcAlbumCover(), toPng(cover))
                .enqueue(new HttpCallback<BaseDataObjModel<AlbumCoverUploadResult>>() {
                    @Override
                    public void onSuccess(BaseDataObjModel<AlbumCoverUploadResult> data) {
                        if (mView == null) {
                            return;
                        }
                        // A missing result stops the chain before submitAlbum, so progress is
                        // hidden here, since no save will hide it.
                        if (data.getData() == null) {
                            mView.hideProgress();
                            mView.onCoverUploadFailed(String.valueOf(data.getRet()), data.getMsg());
                            return;
                        }
                        mView.onCoverUploaded(data.getData());
                        // The caller's AlbumModel is changed in place, so the save sends the
                        // stored path as coverOrigin.
                        album.setCoverOrigin(data.getData().getStoragePath());
                        submitAlbum(album);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.onCoverUploadFailed(code, msg);
                        }
                    }
                });
    }

    /** Saves title, category and (if set) cover of the album. */
    public void submitAlbum(final AlbumModel album) {
        if (mView != null) {
            mView.showProgress(null);
        }
        // Every field is sent from the model as it stands, so an unchanged field goes back with
        // its current value.
        mService.updateAlbumInfo(ApiConstants.getApiUgcAlbumUpdate(), album.getAlbumId(), album.getTitle(),
                album.getCustomSubTitle(), album.getIntroRich(), album.getCoverOrigin(), album.getLanguage(),
                album.getCountry(), album.getCategoryId(), album.isPublic(), album.isRecordsDesc())
                .enqueue(new HttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel data) {
                        // Announced before the view check, so other screens still learn of the
                        // save even when this screen is gone.
                        announceChange(album.getAlbumId());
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

    /** Reads the saved album back (new cover url, category name) and tells the screens showing it. */
    private void announceChange(long albumId) {
        // Only a successful read with data is broadcast. A failed read announces nothing.
        mService.getAlbumById(ApiConstants.getApiUgcAlbum(), albumId).enqueue(new HttpCallback<BaseDataObjModel<AlbumModel>>() {
            @Override
            public void onSuccess(BaseDataObjModel<AlbumModel> data) {
                if (data.getData() != null) {
                    AlbumInfoChangeManager.notifyAlbumChanged(data.getData());
                    RxBus.getInstance().post(new AlbumInfoChangeEvent(data.getData()));
                }
            }
        });
    }

    /**
     * Encodes the whole bitmap as PNG in memory. PNG is lossless, so the quality value of 100 does
     * not change the bytes.
     */
    static RequestBody toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return RequestBody.create(MediaType.parse("image/png"), out.toByteArray());
    }
}

/*
 * Applies a like or unlike to a track optimistically: after network and login checks it updates
 * the track's thumb state and count in memory, notifies listeners and the caller, then sends the
 * request and, on success, writes the new state to the like table and the download database.
 */
package com.ximalaya.ting.himalaya.utils;

import android.content.ContentValues;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.helper.LifecycleHelper;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.db.manager.TrackLikeDao;
import com.ximalaya.ting.himalaya.downloadservice.database.DownloadDatabase;
import com.ximalaya.ting.himalaya.listener.CallbackListener;
import com.ximalaya.ting.himalaya.manager.LikeChangeManager;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

public class CommonLikeUtils {


    public static void likeOrDislike(int state, Track track, ViewDataModel viewDataModel, final CallbackListener callback) {
        if (!NetworkUtils.isNetworkAvailable(AppConfig.appContext)) {
            SnackbarUtils.showToast(null, R.string.net_no_network);
            return;
        }

        String likeAction = null;
        String dislikeAction = null;

        // The click event's itemType is "un-like" when the track is already liked (thumb 1) and
        // "like" when it is not (thumb 0); likeAction is "like" in both cases and is handed to the
        // login dialog.
        if (track.getThumb() == 0) {
            likeAction = "like";
        } else if (track.getThumb() == 1) {
            likeAction = "like";
            dislikeAction = "un-like";
        }

        ViewDataModel modelCopy = viewDataModel.cloneBaseDataModel();
        modelCopy.itemType = dislikeAction != null ? dislikeAction : likeAction;
        modelCopy.itemId = track.getDataId() + "";

        new DataTrack.Builder().viewDataModel(modelCopy).event("Item Click").build();

        // Logged-out users get the login dialog and the track is left unchanged; the click event
        // above is still recorded.
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(AppConfig.currentActivity.get(), modelCopy, likeAction);
            return;
        }

        track.setThumb(state);

        //下载页和历史页不显示点赞数
        if (viewDataModel != null && ("downloads".equals(viewDataModel.screenType) || "library:history".equals(viewDataModel.screenType))) {
            track.setThumbUpCounts(-1);
        } else {
            // Counts move by one for state 0 or 1, e.g. 10 becomes 11 when liking; any other state
            // leaves the count as is.
            switch (state) {
                case 0:
                    track.setThumbUpCounts(track.getThumbUpCounts() - 1);
                    break;
                case 1:
                    track.setThumbUpCounts(track.getThumbUpCounts() + 1);
                    break;
            }
        }

        LikeChangeManager.notifyLikeChanged(track, null);
        if (callback != null) {
            callback.onHandlerCallBack(track);
        }
        // Cancels any pending request tagged with this same track, so quick repeated taps leave
        // only the latest state in flight.
        ApiClient.getInstance().cancel(track);

        ApiClient.getInstance().get("ifavourite/like/track").tag(track)
                .param("trackId", String.valueOf(track.getDataId()))
                .param("status", state <= 0 ? 0 : 1)
                .lifecycle(LifecycleHelper.getLifecycle())
                .execute(new ApiCallback<BaseResponse>() {

                    @Override
                    protected void onSuccess(BaseResponse response) {
                        // Any positive state is stored as 1 and everything else as 0, matching the
                        // status sent above.
                        TrackLikeDao.getInstance().updateLikeState(track.getDataId(), state > 0 ? 1 : 0);

                        ContentValues values = new ContentValues();
                        values.put("thumb", state > 0 ? 1 : 0);
                        DownloadDatabase.updateTrack(track, values);

                    }
                });
    }
}

/*
 * Fetches an album's short-form details through the shared HTTP API and relays the outcome to an
 * optional callback. The request is queued asynchronously, so the method returns before either
 * callback method runs.
 */
package com.ximalaya.ting.himalaya.manager;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;

public class AlbumDataManager {

    /**
     * Fixed code handed to every callback error; the string code from the HTTP layer is not passed
     * on, only the message.
     */
    public static final int ERROR = 621;

    /**
     * 访问精简版详情 doSomethingByCheckAlbumSimpleInfo
     *
     * @param albumId  专辑id
     * @param callBack
     */
    public static void doSomethingByCheckAlbumSimpleInfo(long albumId, IDataCallBack<AlbumDetailModel> callBack) {
        HttpManager.getInstance().getApi().getSimpleAlbumInfo(ApiConstants.getApiAlbumSimpleInfo()
                , albumId).enqueue(new HttpCallback<AlbumDetailModel>() {
            @Override
            public void onError(String code, String message) {
                // A null callback is allowed: the result is then dropped.
                if (callBack != null) {
                    callBack.onError(ERROR, message);
                }
            }

            @Override
            public void onSuccess(AlbumDetailModel albumDetailModel) {
                if (callBack != null) {
                    callBack.onSuccess(albumDetailModel);
                }
            }
        });
    }
}

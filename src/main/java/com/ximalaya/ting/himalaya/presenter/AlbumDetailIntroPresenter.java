/*
 * Sends the request that ends a paid album's continuous membership and passes the result to the
 * intro view. The request is tagged with this presenter, so onDestroy can cancel it through
 * ApiClient.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.contract.IAlbumDetailIntroView;

/**
 * The intro tab's server work: ending the continuous (renewing) membership of a paid album.
 */
public class AlbumDetailIntroPresenter extends BasePresenter<IAlbumDetailIntroView> {

    static final String PATH_UNSUBSCRIBE_MEMBERSHIP = "ipay/subscription/cancel";

    public AlbumDetailIntroPresenter(IAlbumDetailIntroView view) {
        super(view);
    }

    public void unsubscribe(long albumId) {
        ApiClient.getInstance().post(PATH_UNSUBSCRIBE_MEMBERSHIP)
                .tag(this)
                .param("albumId", albumId)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                        if (mView != null) {
                            // A reply that reached onSuccess can still report failure, so the view
                            // receives isSuccess() as a flag rather than an error.
                            mView.onUnsubscribeResult(response.isSuccess());
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            // ret and msg are passed on exactly as the failed response carries
                            // them.
                            mView.onUnsubscribeError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this presenter before the base teardown runs.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}

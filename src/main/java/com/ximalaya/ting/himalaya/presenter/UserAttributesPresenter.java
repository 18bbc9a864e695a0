/*
 * Loads the onboarding choices of gender and age from the server and saves what the user picked. A
 * successful save moves the view on to the interests step. A gender id above 0 narrows the request
 * to that gender's choices, while 0 or below leaves the parameter out. Both requests are tagged
 * with the presenter so onDestroy can cancel them together.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.UserAttributesView;
import com.ximalaya.ting.himalaya.data.response.onboaridng.AttributeModel;

/**
 * Loads the gender and age choices of the onboarding page and saves the user's pick.
 */
public class UserAttributesPresenter extends BasePresenter<UserAttributesView> {

    public UserAttributesPresenter(UserAttributesView view) {
        super(view);
    }

    /**
     * @param genderId the gender whose age ranges are wanted; 0 for the default set
     */
    public void getUserAttr(int genderId) {
        ApiClient.RequestBuilder request = ApiClient.getInstance().get(ApiConstants.PATH_USER_ATTRIBUTES).tag(this);
        // Negative ids are treated like 0: no genderId parameter is sent.
        if (genderId > 0) {
            request.param("genderId", genderId);
        }
        request.execute(new ApiCallback<ApiResponse<AttributeModel>>() {
            @Override
            protected void onSuccess(ApiResponse<AttributeModel> response) {
                if (mView == null) {
                    return;
                }
                // A successful call without data is shown as an error with ret -1 and the server's
                // message, or a null message if the response itself is null.
                if (response != null && response.getData() != null) {
                    mView.showAttributes(response.getData());
                } else {
                    mView.showError(-1, response != null ? response.getMsg() : null);
                }
            }

            @Override
            protected void onFailure(BaseResponse response) {
                if (mView != null) {
                    // The ret code and message of the failed response go to the view unchanged.
                    mView.showError(response.getRet(), response.getMsg());
                }
            }
        });
    }

    /**
     * Saves the pick; 0 means not chosen, interests are comma-separated category ids.
     */
    public void saveUserAttr(int genderId, int ageId, String interests) {
        // All three fields are posted as given, including zeros and a null or empty interests
        // string.
        ApiClient.getInstance().post(ApiConstants.PATH_USER_ATTRIBUTES)
                .tag(this)
                .param("genderId", genderId)
                .param("ageId", ageId)
                .param("interests", interests)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                        if (mView != null) {
                            // The server's answer is not read; any success moves on to the
                            // interests step.
                            mView.navigateToInterests();
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            // Save failures show only the message, as a toast, without the ret
                            // code.
                            mView.showToastError(response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels any load or save still pending.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }
}

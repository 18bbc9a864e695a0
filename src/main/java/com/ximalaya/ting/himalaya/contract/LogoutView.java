/*
 * Callbacks that SettingsPresenter calls around a logout: progress shows while the request runs,
 * then a success with the reply or a failure message is reported.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.BaseModel;

/**
 * The settings screens as SettingsPresenter sees them.
 */
public interface LogoutView {
    void showProgress(CharSequence message);

    void hideProgress();

    /** The server ended the session and the account is forgotten here. */
    void logoutSuccess(BaseModel baseModel);

    void logoutFail(String msg);
}

/*
 * Every method here is a default, so a splash implements only its own pair. locationSuccess and
 * locationFail answer the location request. onLoginModelLoaded and refreshGuideFlag answer the
 * account request. Progress is added only if the screen shows any.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;

/**
 * A splash screen, as WelcomePresenter sees it. The legacy splash asks for the location, the
 * splash fragment for the account; each takes the answers to what it asked, so the others have
 * nothing to do by default.
 */
public interface WelcomeView {

    /**
     * This default is empty, so a splash without a progress indicator needs no override.
     */
    default void showProgress(CharSequence message) {
    }

    default void hideProgress() {
    }

    /** The country the device's address belongs to. */
    default void locationSuccess(CallNumModel model) {
    }

    default void locationFail(String msg) {
    }

    /** The account as the server knows it (e.g. whether it has seen the guide). */
    default void onLoginModelLoaded(LoginModel model) {
    }

    /** The account could not be had: the guide flag is read from preferences again. */
    default void refreshGuideFlag() {
    }
}

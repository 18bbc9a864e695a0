package com.ximalaya.ting.himalaya.contract;

import android.support.annotation.NonNull;

import com.ximalaya.ting.himalaya.data.response.onboaridng.AttributeModel;

/**
 * The onboarding page asking for gender and age, as UserAttributesPresenter sees it.
 */
public interface UserAttributesView {
    /** The choices offered, with the ones the user made before. */
    void showAttributes(@NonNull AttributeModel attributeModel);

    /** The choices could not be loaded. */
    void showError(int errorCode, String desc);

    /** The choices are saved: on to the interests. */
    void navigateToInterests();

    /** Saving failed. */
    void showToastError(String desc);
}

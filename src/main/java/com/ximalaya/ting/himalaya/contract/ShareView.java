/*
 * Progress callbacks, shown and then hidden around the preparation of a share.
 */
package com.ximalaya.ting.himalaya.contract;

/**
 * The share sheet while a share is being prepared.
 */
public interface ShareView {

    void showProgress(CharSequence loadingText);

    void hideProgress();
}

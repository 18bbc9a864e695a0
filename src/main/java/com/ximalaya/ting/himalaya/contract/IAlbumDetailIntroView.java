/*
 * There are two abstract callbacks: a boolean outcome when the request completes, or an error with
 * an int code.
 */
package com.ximalaya.ting.himalaya.contract;

/**
 * The intro tab of the album page: the result of ending the continuous subscription.
 */
public interface IAlbumDetailIntroView {

    void onUnsubscribeResult(boolean isSuccess);

    void onUnsubscribeError(int code, String msg);
}

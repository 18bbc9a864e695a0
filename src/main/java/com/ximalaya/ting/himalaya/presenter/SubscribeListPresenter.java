/*
 * Loads the logged-in user's followed shows a page at a time and hands each page to the view, or
 * null for an empty page. A logged-out user gets an empty page at once, with no request sent. The
 * flag set by reload is consumed by the next successful page, which then tells the view to clear
 * its pending new-episode count. mCall holds the latest request so that a first-page load and
 * onDestroy can cancel it.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.SubscribeListView;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;

import retrofit2.Call;

/**
 * Loads the followed shows page by page from the server.
 */
public class SubscribeListPresenter extends BasePresenter<SubscribeListView> {

    /**
     * The most recent request only; a next-page load replaces the reference without cancelling the
     * one before.
     */
    private Call<SubscribedModel> mCall;
    /** Set by {@link #reload()}: the next page that arrives clears the pending new-episode count. */
    private boolean mReloadRequested;

    public SubscribeListPresenter(SubscribeListView view) {
        super(view);
    }

    /**
     * @param pageId   1-based page
     * @param pageSize shows per page
     */
    public void loadPage(final int pageId, int pageSize) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            // Nobody to ask the server for: an empty page.
            if (mView != null) {
                mView.showSubscribedList(null);
            }
            return;
        }
        // Only a fresh first-page load cancels the request in flight; a next-page load leaves it
        // running.
        if (mCall != null && pageId == 1) {
            mCall.cancel();
        }
        mCall = HttpManager.getInstance().getService()
                .getSubscribedAlbums(ApiConstants.getApiGetSubscribeList(), pageId, pageSize);
        mCall.enqueue(new HttpCallback<SubscribedModel>() {
            @Override
            public void onSuccess(SubscribedModel data) {
                if (mView == null) {
                    return;
                }
                // A response without data or without subscribeAlbumResult is shown the same way as
                // the logged-out case, as a null list.
                if (data.getData() == null || data.getData().subscribeAlbumResult == null) {
                    mView.showSubscribedList(null);
                } else {
                    mView.showSubscribedList(data);
                }
                // The flag is cleared only on success, so after a failed load it still applies to
                // the next page that arrives.
                if (mReloadRequested) {
                    mReloadRequested = false;
                    mView.clearPendingReload();
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    // Codes that are not numbers reach the view as -1.
                    mView.onLoadFailed(toInt(code), msg);
                }
            }
        });
    }

    /**
     * Shows with new episodes are waiting: the refresh the screen has just started brings them,
     * and once it has arrived the pending count is cleared.
     */
    public void reload() {
        mReloadRequested = true;
    }

    /**
     * Parses the server's error code: "404" gives 404, while "abc" or null make parseInt throw
     * NumberFormatException and give -1.
     */
    static int toInt(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        super.onDestroy();
    }
}

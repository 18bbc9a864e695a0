/*
 * Callbacks for the followed-shows page. Each load reports a page of shows or a failure code. A
 * separate signal comes once the new-episode count has been taken in.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;

/**
 * The Library's followed-shows page, as SubscribeListPresenter sees it.
 */
public interface SubscribeListView {
    /** One page of the followed shows; null stands for an empty page. */
    void showSubscribedList(SubscribedModel result);

    void onLoadFailed(int code, String message);

    /** The new-episode count behind the Library dot has been taken in. */
    void clearPendingReload();
}

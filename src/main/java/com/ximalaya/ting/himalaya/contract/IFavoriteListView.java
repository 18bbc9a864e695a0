/*
 * There are two abstract callbacks for paged loads: a page of favourite items, or an error.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.favorite.FavoriteItemResult;

/**
 * The favourite episodes screen, as FavoriteListPresenter sees it.
 */
public interface IFavoriteListView {
    /** One page of the favourite episodes. */
    void showFavorites(BaseListModel<FavoriteItemResult> data);

    /**
     * code is the server's numeric error code.
     */
    void showLoadError(int code, String msg);
}

/*
 * The show and run methods forward to onLoadSuccess, onLoadError and runOnUiThread, which by
 * default do nothing or run inline. A screen can therefore override either set of names.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.CardData;

import java.util.List;

/**
 * A screen showing a card list (discover feed, first-level category). The presenter calls the
 * show/run forms; screens that name their callbacks onLoadSuccess/onLoadError/runOnUiThread get
 * them through the defaults.
 */
public interface CardListView {

    default void showCardList(List<ItemModel<CardData>> cards) {
        onLoadSuccess(cards);
    }

    default void showLoadError(int code, String msg) {
        onLoadError(code, msg);
    }

    default void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    default void onLoadSuccess(List<ItemModel<CardData>> cards) {
    }

    default void onLoadError(int code, String msg) {
    }

    /**
     * By default the runnable runs at once on the calling thread. A screen that overrides neither
     * runOnUi nor runOnUiThread therefore gets no thread switch.
     */
    default void runOnUiThread(Runnable runnable) {
        runnable.run();
    }
}

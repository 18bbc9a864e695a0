/*
 * Only the progress pair is abstract; every on... and show... method has an empty default. Each
 * implementer overrides just its own half, and results meant for the other half are dropped.
 */
package com.ximalaya.ting.himalaya.contract;

import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;

import java.util.List;

/**
 * The legacy home: its module rows, the "guess you like" albums and the call number check. The
 * presenter calls the on... forms (the feed page shows them); the home's tab host implements the
 * show... forms and needs none of the others.
 */
public interface HomeView {

    void showProgress(CharSequence message);

    void hideProgress();

    default void onItemsLoaded(List<ItemModel> items) {
    }

    default void onRecommendLoaded(List<AlbumModel> albums) {
    }

    default void onRecommendError(String errorCode, String errorMsg) {
    }

    /**
     * This reports a failed network request with a string code; it is separate from
     * onRecommendError.
     */
    default void onNetError(String errorCode, String errorMsg) {
    }

    default void onCallNumChanged(CallNumModel callNum) {
    }

    default void onMessage(String message) {
    }

    default void onShowDialog(String title, String message) {
    }

    /**
     * The show... forms are not linked to the on... forms: unlike in CardListView, neither default
     * calls the other.
     */
    default void showItems(List<ItemModel> items) {
    }

    default void showCallNum(CallNumModel callNum) {
    }

    default void showMessage(String message) {
    }

    default void showAlbums(List<AlbumModel> albums) {
    }

    default void showMessageWithTitle(String title, String message) {
    }
}

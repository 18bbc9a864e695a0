/*
 * Every callback has an empty default, so a screen overrides only the ones it shows; any other
 * result the presenter reports is dropped silently. Successes and failures come in pairs per
 * request, and failures carry the server's numeric code and message.
 */
package com.ximalaya.ting.himalaya.contract;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.pay.ResOrderInfo;

import java.util.List;

/**
 * What AlbumDetailPresenter tells the album screens: the album page (detail), its episode list
 * (pages, deletes, transcoding states) and the unlock page (order and purchase). Each screen
 * implements the part it shows; the rest stays empty.
 */
public interface AlbumDetailView {

    /** The album with its owner (album page, unlock page). */
    default void onAlbumDetailLoaded(AlbumDetailModel albumDetailModel) {
    }

    /**
     * This is the failure of the album detail request, paired with onAlbumDetailLoaded.
     */
    default void onAlbumDetailFailed(int code, String message) {
    }

    /** One page of episodes (episode list). */
    default void onAlbumDetailSuccess(AlbumDetailModel albumDetailModel) {
    }

    /**
     * This is the failure of the episode page request, paired with onAlbumDetailSuccess despite
     * the similar names.
     */
    default void onAlbumDetailError(int code, String message) {
    }

    default void onTrackDeleted(long trackId) {
    }

    default void onDeleteTrackError(int code, String message) {
    }

    default void onDeleteAlbumSuccess(JsonObject albumDeleteModel) {
    }

    default void onDeleteAlbumError(int code, String message) {
    }

    default void onTrackProcessStatesLoaded(List<TrackModel> trackModels) {
    }

    /**
     * orderInfo may be null, so an implementer must check it before use.
     */
    default void onOrderInfoSuccess(@Nullable ResOrderInfo orderInfo) {
    }

    default void onOrderInfoError(int code, String message) {
    }

    /** An order for the album was placed; its result is asked for with queryPurchaseResult. */
    default void onOrderCreated(ResOrderInfo orderInfo) {
    }

    default void onOrderFailed(int code, String message) {
    }

    /**
     * The purchase comes as a raw JSON object; its fields are not typed here.
     */
    default void onPurchaseSucceed(JsonObject purchase) {
    }

    default void onPurchaseFailed(int code, String message) {
    }

    default void onPayResult(JsonObject jsonObject) {
    }

    default void onPayFailed(int code, String message) {
    }
}

/*
 * The onImport* defaults adapt the uploader's calls to the three screen-facing methods, so an
 * implementer writes only the onOpmlImport* ones.
 */
package com.ximalaya.ting.himalaya.listener;

import com.evbevo.ting.base.net.ResponseError;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.data.response.opml.OpmlDataModel;

/**
 * Hears how an OPML upload ended. {@link com.ximalaya.ting.himalaya.utils.OpmlUtils} reports
 * through the onImport* forms, which pass on to the screen's onOpmlImport* methods.
 */
public interface OpmlCallBack {

    void onOpmlImportSuccess(OpmlDataModel data);

    void onOpmlImportFailed(int statusCode, ResponseError error);

    void onOpmlImportException(Exception e);

    default void onImportSuccess(OpmlDataModel data) {
        onOpmlImportSuccess(data);
    }

    default void onImportFailure(int statusCode, BaseResponse response) {
        // A failure reply that is already a ResponseError is passed through as is. Any other
        // BaseResponse is copied into a new ResponseError from its ret and msg. response must not
        // be null, because getRet is called on it.
        onOpmlImportFailed(statusCode, response instanceof ResponseError ? (ResponseError) response
                : new ResponseError(response.getRet(), response.getMsg()));
    }

    default void onImportError(Exception e) {
        onOpmlImportException(e);
    }
}

/*
 * Routed service that sends collected data. Two methods take JSON strings that are already built,
 * and postError takes a finished XdcsRecord.
 */
package com.ximalaya.ting.android.routeservice.service.xdcs;

import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.base.IService;

/**
 * Posts what XDCSCollectUtil collects: link statistics, queued offline events and errors.
 */
public interface IErrorReporter extends IService {

    /** A record of link events, as JSON. */
    void postIting(String json);

    /** The queued events of earlier runs, as JSON. */
    void postOfflineData(String json);

    void postError(XdcsRecord record);
}

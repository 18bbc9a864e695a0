package com.ximalaya.ting.android.routeservice.service.report;

import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.base.IService;

/**
 * Reports errors and network events of the SDK parts to the collecting server.
 */
public interface ErrorReporter extends IService {

    /** A message about a part (the tag) that went wrong. */
    void report(String tag, String message);

    /** The same for an error caught in a module. */
    void reportError(String module, String message);

    /** Posts a batch of events as one record. */
    void postRecord(XdcsRecord record);
}

package com.ximalaya.ting.android.routeservice.service.history;

import com.ximalaya.ting.android.routeservice.base.IService;

/**
 * The play history as the main process reaches it.
 */
public interface MainHistoryManager extends IService {

    /** Drops every history entry kept on this device. */
    void clearAllLocalHistory();
}

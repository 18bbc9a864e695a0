/*
 * Declares no methods itself; it only nests PermissionCallback, whose two outcomes are success or
 * a map of the denied permissions.
 */
package com.ximalaya.ting.himalaya.listener;

import java.util.Map;

public interface PermissionListener {

    /**
     * Answer to a runtime permission request. The map passed to userReject holds the denied
     * permissions, each with the message resource the requester paired with it.
     */
    interface PermissionCallback {
        void havedPermissionOrUseAgree();

        void userReject(Map<String, Integer> result);
    }
}

/*
 * A single callback that receives the previous and the new user id.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * Told when the signed-in user changes, so per-user data can be switched.
 */
public interface IUserStateChanged {

    void onUserChanged(long oldUid, long newUid);
}

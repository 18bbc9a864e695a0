/*
 * Integer codes for kinds of push message; the values are neither contiguous nor ordered by kind,
 * so compare against the constants.
 */
package com.ximalaya.ting.himalaya.constant;

public class PushType {

    public static final int PUSH_TYPE_SYSTEM_DEFAULT = 9;

    public static final int PUSH_TYPE_SYSTEM_NOTIFICATION = 10;

    public static final int PUSH_TYPE_SYSTEM_WEB = 15;

    public static final int PUSH_TYPE_TRACK = 11;

    public static final int PUSH_TYPE_ALBUM = 13;

}

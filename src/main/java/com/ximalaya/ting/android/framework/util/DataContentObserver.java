/*
 * Builds content Uris under one fixed authority for data-change notifications, one Uri per
 * change-type code.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.ContentUris;
import android.net.Uri;

/**
 * 数据变化通知使用的Uri
 */
public class DataContentObserver {
    public static final Uri BASE_URI;
    public static final String AUTHORITY = "com.ximalaya.ting.android.dataChange";

    public static final int TypeLoginIn = 0;
    public static final int TypeLoginOut = 1;
    public static final int TypeListenerChange = 2;
    public static final int TypeDownLoadTrack = 3;

    static {
        BASE_URI = Uri.parse("content://" + AUTHORITY);
    }

    // content://<AUTHORITY>/type/<dataType>
    public static Uri getUriByType(int dataType) {
        // Appends "type" and then the code as a numeric path segment; for example, type 2 gives
        // BASE_URI/type/2.
        return ContentUris.withAppendedId(Uri.withAppendedPath(BASE_URI, "type"), dataType);
    }
}

/*
 * A content provider that in effect only reads: query returns a cursor over shared data, while
 * insert, delete and update change nothing and return null or zero. onCreate returns true, so the
 * provider always reports that it loaded.
 */
package com.ximalaya.ting.himalaya.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SharedDataContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The uri, selection, selection arguments and sort order are ignored, so each query yields
        // a new ColumnSchema over the fixed name "ting_international_data", shaped only by the
        // caller's projection.
        return new ColumnSchema(getContext(), "ting_international_data", projection);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return uri.toString();
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

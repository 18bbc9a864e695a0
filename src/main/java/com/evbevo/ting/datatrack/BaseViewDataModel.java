/*
 * Base for parcelable view models that turn their fields into sorted maps for tracking, one
 * describing the current view and one the previous view.
 */
package com.evbevo.ting.datatrack;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.TreeMap;

public abstract class BaseViewDataModel implements Parcelable {


    public abstract TreeMap<String, Object> convertToMap();

    public abstract TreeMap<String, Object> convertPreviousToMap();

    protected void addToMap(@NonNull TreeMap<String, Object> map, String key, String value) {
        // Null or empty keys and values leave no entry at all.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) return;
        map.put(key, value);
    }
}

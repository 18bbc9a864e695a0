/*
 * Opens a preference file under the name the caller gives, with the shared helper's methods. The
 * constructor only passes the context and name up.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;

/**
 * A preference file of its own name, apart from the shared "ting_data" one.
 */
public class OtherSharedPreferencesUtil extends SharedPreferencesUtil {

    public OtherSharedPreferencesUtil(Context context, String prefName) {
        super(context, prefName);
    }
}

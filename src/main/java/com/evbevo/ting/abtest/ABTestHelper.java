/*
 * Static pass-throughs to the configure center's shared instance. init hands that instance the
 * context and the signer for its requests, and getBucketIds reads back the bucket ids the same
 * instance holds.
 */
package com.evbevo.ting.abtest;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;

/**
 * The user's AB test buckets, which come with the configure center's settings.
 */
public class ABTestHelper {

    /** Sets the configure center up to sign its requests the app's way. */
    public static void init(Context context, ICreateSignature createSignature) {
        ConfigureCenter.getInstance().init(context, createSignature);
    }

    /** The ids of the user's buckets ("1,2"), or "" before the first fetch. */
    public static String getBucketIds(Context context) {
        return ConfigureCenter.getInstance().getXABTestBucketIds(context);
    }
}

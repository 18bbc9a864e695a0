/*
 * Forwards to the configure center's shared instance. Any NoCreateSignatureException from it is
 * passed on to the caller, not handled here.
 */
package com.evbevo.ting.config;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;

/**
 * The app's use of the configure center.
 */
public class ConfigureCenterHelper {

    /** Fetches all settings (and the AB test buckets) anew; the main screen does so on resume. */
    public static void update(Context context) throws NoCreateSignatureException {
        ConfigureCenter.getInstance().update(context);
    }
}

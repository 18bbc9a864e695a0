package com.ximalaya.ting.android.configurecenter.base;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;

/**
 * Fetches settings from the server.
 */
public interface IRequest {

    /**
     * Asks the server for the settings of the given parts (all parts when none are given); the
     * answer replaces the stored ones of those parts.
     */
    void update(Context context, String... keys) throws NoCreateSignatureException;
}

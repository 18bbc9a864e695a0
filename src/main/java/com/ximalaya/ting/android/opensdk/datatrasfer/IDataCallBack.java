/*
 * Callers implement this to receive a request's result. onSuccess may be given null.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.support.annotation.Nullable;

/**
 * Result of an asynchronous data request: the data, or an error code with its message.
 */
public interface IDataCallBack<T> {

    void onSuccess(@Nullable T object);

    void onError(int code, String message);
}

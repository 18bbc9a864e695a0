/*
 * A single-method callback through which a database read hands back its typed result.
 */
package com.ximalaya.ting.android.opensdk.util;

/**
 * Result of a database read: called once with what was read (an empty list rather than null when
 * nothing is stored).
 */
public interface IDbDataCallBack<T> {

    void onResult(T result);
}

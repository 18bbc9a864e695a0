/*
 * Receives a started fragment's result code and result arguments when that fragment finishes.
 */
package com.ximalaya.ting.oneactivity;

import android.support.annotation.Nullable;

/**
 * Result of a fragment started with {@link OneActivity#startFragmentForResult(FragmentIntent,
 * FragmentResultCallback)}: the code it finished with and the arguments it set.
 */
public interface FragmentResultCallback {
    void onFragmentResult(int resultCode, @Nullable Object... data);
}

/*
 * Declares the single callback through which a started fragment's result is handed back to whoever
 * asked for it.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Bundle;

/**
 * Receives the result of a fragment started for result; kept in the started fragment's record
 * and called when that fragment finishes.
 */
interface ResultCallback {
    void onResult(int requestCode, int resultCode, Bundle data, Object[] args);
}

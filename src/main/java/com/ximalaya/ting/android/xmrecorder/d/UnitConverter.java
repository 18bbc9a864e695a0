/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel.
 */
package com.ximalaya.ting.android.xmrecorder.d;

import android.content.Context;

public class UnitConverter {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values; for example, 10 dp at density 2.75
        // gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

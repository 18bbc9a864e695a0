/*
 * Reformats decimal strings for display through BigDecimal, returning unparseable input unchanged
 * and null as an empty string.
 */
package com.ximalaya.ting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * A decimal number for display, rounded half up to two places without trailing zeros:
     * "1.990000" gives "1.99", "2.000000" gives "2". Text that is no number is returned as is.
     */
    public static String formatDecimal(String number) {
        if (number == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP);
            // Anything that rounds to zero, such as -0.004, returns a plain "0" without going
            // through stripTrailingZeros.
            if (value.signum() == 0) {
                return "0";
            }
            // toPlainString keeps whole values readable after stripping: 100 stays "100" instead
            // of "1E+2".
            return value.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}

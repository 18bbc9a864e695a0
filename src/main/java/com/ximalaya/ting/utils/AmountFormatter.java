/*
 * A static formatter that turns a BigDecimal into a fixed two-place string; a null amount yields
 * an empty string.
 */
package com.ximalaya.ting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts for display: two decimal places, rounded half up ("4.5" gives "4.50").
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static String format(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        // Rounding happens before toPlainString, which avoids exponent notation: 2.345 gives 2.35
        // and 1E+3 gives 1000.00.
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

/*
 * Formats byte counts as short readable sizes in B, K, M or G, and as plain megabytes.
 */
package com.ximalaya.ting.android.framework.util;

import java.util.Locale;

public final class StringUtil {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    private StringUtil() {
    }

    /** A byte count in the largest fitting unit: "512B", "1.5K", "12.3M", "1.25G". */
    public static String getFriendlyFileSize(long bytes) {
        if (bytes < KB) {
            // Negative counts print as "0B".
            return Math.max(bytes, 0) + "B";
        }
        if (bytes < MB) {
            // Worked: 1536 gives "1.5K". Just under a unit, rounding can show the next unit's
            // size: 1048575 gives "1024.0K".
            return String.format(Locale.US, "%.1fK", bytes / (double) KB);
        }
        if (bytes < GB) {
            return String.format(Locale.US, "%.1fM", bytes / (double) MB);
        }
        return String.format(Locale.US, "%.2fG", bytes / (double) GB);
    }

    /** A byte count in megabytes with one decimal, without the unit: 1572864 gives "1.5". */
    public static String toMBFormatString(long bytes) {
        // Negative counts print as "0.0".
        return String.format(Locale.US, "%.1f", Math.max(bytes, 0) / (double) MB);
    }
}

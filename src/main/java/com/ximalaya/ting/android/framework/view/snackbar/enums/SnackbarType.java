/*
 * Pairs each snackbar text layout with its smallest height in dp and the most lines it shows, both
 * read through the getters.
 */
package com.ximalaya.ting.android.framework.view.snackbar.enums;

/**
 * Line layout of a snackbar's text: the smallest height and the most lines it shows.
 */
public enum SnackbarType {
    SINGLE_LINE(48, 1),
    MULTI_LINE(80, 2),
    INTERNATIONAL_TYPE(48, 1),
    /**
     * Up to three lines, at the single-line height of 48 dp.
     */
    INTERNATIONAL_MULTI_LINE_TYPE(48, 3);

    private final int minHeightDp;
    private final int maxLines;

    SnackbarType(int minHeightDp, int maxLines) {
        this.minHeightDp = minHeightDp;
        this.maxLines = maxLines;
    }

    public int getMinHeightDp() {
        return minHeightDp;
    }

    public int getMaxLines() {
        return maxLines;
    }
}

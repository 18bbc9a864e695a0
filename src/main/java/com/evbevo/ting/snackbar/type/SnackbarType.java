/*
 * Chooses how many text lines a bar may show before ellipsizing: one or three, read by
 * SnackbarView.bind.
 */
package com.evbevo.ting.snackbar.type;

/**
 * How many lines of text a snackbar shows.
 */
public enum SnackbarType {
    INTERNATIONAL_TYPE(1),
    INTERNATIONAL_MULTI_LINE_TYPE(3);

    private final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}

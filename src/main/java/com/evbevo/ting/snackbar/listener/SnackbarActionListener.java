/*
 * Callback for a tap on a bar's action, run just before the bar is dismissed.
 */
package com.evbevo.ting.snackbar.listener;

import com.evbevo.ting.snackbar.SnackbarView;

public interface SnackbarActionListener {

    void onActionClicked(SnackbarView snackbarView);
}

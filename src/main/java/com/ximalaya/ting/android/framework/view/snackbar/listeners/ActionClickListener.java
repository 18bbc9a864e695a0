/*
 * Callback run when a snackbar's action is clicked, given that snackbar.
 */
package com.ximalaya.ting.android.framework.view.snackbar.listeners;

import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;

public interface ActionClickListener {

    void onActionClicked(Snackbar snackbar);
}

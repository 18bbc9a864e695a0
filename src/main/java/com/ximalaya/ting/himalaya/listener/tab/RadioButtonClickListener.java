/*
 * Passes the view id of the tapped button, which implementers compare with tab ids such as the
 * Account tab's.
 */
package com.ximalaya.ting.himalaya.listener.tab;

import android.support.annotation.IdRes;

/**
 * Told when a tab button of the main screen is tapped, including a tap on the tab already shown.
 */
public interface RadioButtonClickListener {
    void onClick(@IdRes int radioButtonId);
}

/*
 * Holds SDK-wide settings: a mutable debug switch and the intent action used to open an installed
 * app.
 */
package com.ximalaya.ting.android.opensdk.constants;

import android.content.Intent;

public class ConstantsOpenSdk {

    /** Debug checks of the SDK code: extra warnings and exceptions on misuse. */
    public static boolean isDebug = false;

    /** Action of the intent that opens an app whose package the download service installed. */
    public static final String OPEN_APP_ACTION = Intent.ACTION_MAIN;
}

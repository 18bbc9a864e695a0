/*
 * AlertDialog subclass whose three constructors pass their arguments straight to AlertDialog. It
 * adds no fields, methods or overrides of its own.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TransparentAlertDialog extends AlertDialog {

    public TransparentAlertDialog(Context context) {
        super(context);
    }

    public TransparentAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TransparentAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

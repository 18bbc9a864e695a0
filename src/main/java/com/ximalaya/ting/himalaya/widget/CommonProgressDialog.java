/*
 * A progress dialog whose show can be delayed. delayShow schedules mShowRunnable on a main-looper
 * Handler, and dismiss cancels it. mShowPending makes isShowing report true during the wait, so
 * callers that dismiss whatever is showing also cancel a pending show. When it runs, the runnable
 * unwraps the context and drops the show if the Activity is finishing.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.ximalaya.ting.himalaya.R;

/**
 * A spinner in a small dark box over the screen while something runs. delayShow shows it only
 * if the work is still running after a moment, so quick work never flashes it.
 */
public class CommonProgressDialog extends Dialog {
    private static final long DEFAULT_DELAY_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShowPending;
    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Pending is cleared first, so from here isShowing reports only the real dialog state.
            mShowPending = false;
            Context context = getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // No show once the owning Activity is finishing.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            show();
        }
    };

    public CommonProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_progress);
        Window window = getWindow();
        if (window != null) {
            // The window background is made transparent so only the layout's own box is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void delayShow() {
        delayShow(DEFAULT_DELAY_MS);
    }

    /**
     * Shows the dialog after delayMs unless dismiss comes first.
     */
    public void delayShow(long delayMs) {
        // A new call replaces any pending one, so the delay counts from the last call.
        mHandler.removeCallbacks(mShowRunnable);
        mShowPending = true;
        mHandler.postDelayed(mShowRunnable, delayMs);
    }

    /**
     * Also true while a delayed show is waiting.
     */
    @Override
    public boolean isShowing() {
        return mShowPending || super.isShowing();
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mShowRunnable);
        mShowPending = false;
        // dismiss can be called at any time, including when only a delayed show was pending; the
        // real dialog is dismissed only if it is on screen.
        if (super.isShowing()) {
            super.dismiss();
        }
    }
}

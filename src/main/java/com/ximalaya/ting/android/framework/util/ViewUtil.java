/*
 * Finds a window's content view, holds a flag for showing dialogs, and sends a looper one empty
 * message once it goes idle.
 */
package com.ximalaya.ting.android.framework.util;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.Window;

/**
 * View helpers of the SDK parts.
 */
public class ViewUtil {

    /** Whether one of DialogBuilder's dialogs is showing. */
    public static volatile boolean haveDialogShow;

    /** The window's content view (android.R.id.content), or null. */
    public static View getContentView(Window window) {
        if (window == null) {
            return null;
        }
        return window.getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Once the looper is idle, sends it an empty message: a thread that last handled a dialog's
     * message keeps that message (and the dialog it points to) as a stack local until it takes the
     * next one, and this gives it a next one.
     */
    public static void flushStackLocalLeaks(Looper looper) {
        // The posted runnable and the idle handler both run on the looper's own thread, so
        // Looper.myQueue() below is that looper's queue.
        final Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        // The handler has no handleMessage, so this message does nothing when
                        // handled. Taking it from the queue is what replaces the thread's old
                        // local.
                        handler.sendMessageAtFrontOfQueue(handler.obtainMessage());
                        // Returning false removes the idle handler after its first call, so each
                        // call sends only one message.
                        return false;
                    }
                });
            }
        });
    }
}

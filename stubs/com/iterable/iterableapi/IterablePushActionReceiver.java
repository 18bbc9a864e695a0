package com.iterable.iterableapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Iterable's IterablePushActionReceiver: gets the tap on a push notification and
 * hands it to the app's IterableActionHandler, as a custom action when the push carries one.
 */
public class IterablePushActionReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_ACTION = "com.iterable.push.ACTION_PUSH_ACTION";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_ACTION_DATA = "actionData";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH_ACTION.equals(intent.getAction())) {
            return;
        }
        IterableActionHandler handler = IterableApi.getInstance().getActionHandler();
        if (handler == null) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_ACTION_TYPE);
        if (type != null && !IterableAction.ACTION_TYPE_OPEN_URL.equals(type)) {
            handler.handleIterableCustomAction(
                    new IterableAction(type, intent.getStringExtra(EXTRA_ACTION_DATA)));
        } else {
            // This stub only passes the tap to the app's handler; the SDK also records the push
            // open.
            handler.handlePushOpen(intent);
        }
    }
}

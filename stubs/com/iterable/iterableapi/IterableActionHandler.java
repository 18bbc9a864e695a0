package com.iterable.iterableapi;

import android.content.Intent;

/**
 * Stand-in for the push handler of the Iterable SDK build this app was made with (public releases
 * split it into IterableUrlHandler and IterableCustomActionHandler): told when the user opens a
 * push, and asked about custom actions.
 */
public interface IterableActionHandler {

    /** The user opened a push; returns true when the app handled it. */
    boolean handlePushOpen(Intent intent);

    /** A custom action from a push; returns true when the app handled it. */
    boolean handleIterableCustomAction(IterableAction action);
}

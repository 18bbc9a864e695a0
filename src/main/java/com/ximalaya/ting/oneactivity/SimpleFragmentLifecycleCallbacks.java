/*
 * Gives an empty body to every fragment lifecycle event, so a subclass overrides only the events
 * it needs and inherits no-ops for the rest. The type parameter lets those overrides take the
 * concrete fragment type without casting. Nothing here is stored or called by this class itself.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lifecycle events of the fragments on a {@link OneActivity}'s stacks. Override the events of
 * interest; register with {@link OneActivity#registerFragmentLifecycleCallbacks}.
 */
public class SimpleFragmentLifecycleCallbacks<F extends AbstractFragment> {

    public void onCreateView(F fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    public void onViewCreated(F fragment, View view, Bundle savedInstanceState) {
    }

    public void onResumeView(F fragment) {
    }

    public void onPauseView(F fragment) {
    }

    public void onNewIntent(F fragment, FragmentIntent intent) {
    }

    public void onDestroyView(F fragment) {
    }

    public void onPushEnter(F fragment) {
    }

    public void onPushExit(F fragment) {
    }

    public void onPopEnter(F fragment) {
    }

    public void onPopExit(F fragment) {
    }
}

/*
 * Lets presenters ask their view for a context to work with.
 */
package com.evbevo.ting.base;

import android.content.Context;

/**
 * Base view of the presenters in this package family: a view can give its context.
 */
public interface BaseView {
    Context getContext();
}

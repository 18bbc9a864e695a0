package com.squareup.picasso;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;

/**
 * One pending load and where its result goes: an ImageView, a Target, RemoteViews, or only the
 * caches (fetch). Used on the main thread.
 */
final class Action {

    final Picasso picasso;
    final RequestCreator.Data data;
    final String key;
    final Object tag;
    final Callback callback;
    final boolean noFade;
    final boolean fadeAlways;
    final int errorResId;
    final Drawable errorDrawable;

    private final WeakReference<ImageView> mImageView;
    /**
     * Held strongly, unlike Picasso, which keeps a Target only weakly, so here a Target is never
     * garbage-collected while its load is pending.
     */
    private final Target mTarget;
    private final RemoteViews mRemoteViews;
    private final int mViewId;
    private final int[] mAppWidgetIds;
    private final int mNotificationId;
    private final Notification mNotification;
    boolean cancelled;

    Action(Picasso picasso, RequestCreator.Data data, String key, Object tag, Callback callback,
           boolean noFade, boolean fadeAlways, int errorResId, Drawable errorDrawable,
           ImageView imageView, Target target, RemoteViews remoteViews, int viewId,
           int[] appWidgetIds, int notificationId, Notification notification) {
        this.picasso = picasso;
        this.data = data;
        this.key = key;
        this.tag = tag;
        this.callback = callback;
        this.noFade = noFade;
        this.fadeAlways = fadeAlways;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        mImageView = imageView == null ? null : new WeakReference<>(imageView);
        mTarget = target;
        mRemoteViews = remoteViews;
        mViewId = viewId;
        mAppWidgetIds = appWidgetIds;
        mNotificationId = notificationId;
        mNotification = notification;
    }

    /** The object a newer load replaces this one on, or null for fetches and RemoteViews. */
    Object getTarget() {
        return mImageView != null ? mImageView.get() : mTarget;
    }

    void complete(Bitmap bitmap, Picasso.LoadedFrom from) {
        Context context = picasso.context;
        if (mImageView != null) {
            ImageView view = mImageView.get();
            if (view == null) {
                return;
            }
            PicassoDrawable.setBitmap(view, context, bitmap, from, noFade, fadeAlways);
        } else if (mTarget != null) {
            mTarget.onBitmapLoaded(bitmap, from);
        } else if (mRemoteViews != null) {
            mRemoteViews.setImageViewBitmap(mViewId, bitmap);
            updateRemoteViews(context);
        }
        if (callback != null) {
            callback.onSuccess(bitmap);
        }
    }

    void error(Exception e) {
        Context context = picasso.context;
        Drawable error = errorResId != 0 ? context.getResources().getDrawable(errorResId) : errorDrawable;
        if (mImageView != null) {
            ImageView view = mImageView.get();
            if (view == null) {
                return;
            }
            if (error != null) {
                view.setImageDrawable(error);
            }
        } else if (mTarget != null) {
            mTarget.onBitmapFailed(e, error);
        } else if (mRemoteViews != null && errorResId != 0) {
            mRemoteViews.setImageViewResource(mViewId, errorResId);
            updateRemoteViews(context);
        }
        if (callback != null) {
            callback.onError(e);
        }
    }

    private void updateRemoteViews(Context context) {
        if (mAppWidgetIds != null) {
            AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetIds, mRemoteViews);
        } else if (mNotification != null) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(mNotificationId, mNotification);
            }
        }
    }
}

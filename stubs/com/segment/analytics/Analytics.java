package com.segment.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Segment's Analytics client. Events are queued in memory with the current user id
 * and the process tag; flush() (or a full queue) writes them to the log and empties the queue.
 * Nothing is sent to a server.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final int FLUSH_QUEUE_SIZE = 20;

    private static Analytics sSingleton;

    private final Application mApplication;
    private final String mWriteKey;
    private final String mTag;
    private final LogLevel mLogLevel;
    private final List<String> mQueue = new ArrayList<>();
    private final Traits mTraits = new Traits();

    public enum LogLevel {
        NONE, INFO, DEBUG, BASIC, VERBOSE;

        boolean log() {
            return this != NONE;
        }
    }

    Analytics(Application application, String writeKey, String tag, LogLevel logLevel,
              boolean trackLifecycle) {
        mApplication = application;
        mWriteKey = writeKey;
        mTag = tag;
        mLogLevel = logLevel;
        if (trackLifecycle && application != null) {
            application.registerActivityLifecycleCallbacks(new LifecycleTracker());
        }
    }

    /**
     * The instance set with setSingletonInstance(), or one built without a write key when none was
     * set.
     */
    public static Analytics with(Context context) {
        synchronized (Analytics.class) {
            if (sSingleton == null) {
                // When no instance was set, Segment builds one from the write key in the app's
                // resources and throws if there is none; this stub builds a keyless one whose
                // LogLevel.NONE means its events are never logged.
                Context app = context == null ? null : context.getApplicationContext();
                sSingleton = new Analytics(app instanceof Application ? (Application) app : null,
                        null, "default", LogLevel.NONE, false);
                Log.w(TAG, "Analytics.with() before setSingletonInstance(); events stay local");
            }
            return sSingleton;
        }
    }

    /**
     * Like the real client, one instance per process. A new Application object (as each
     * Robolectric test makes) counts as a new process and may set its own.
     */
    public static void setSingletonInstance(Analytics analytics) {
        synchronized (Analytics.class) {
            // Segment throws whenever an instance is already set; this stub also lets a new one
            // replace an instance without a write key.
            if (sSingleton != null && sSingleton.mWriteKey != null
                    && sSingleton.mApplication == analytics.mApplication) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            sSingleton = analytics;
        }
    }

    public void identify(String userId) {
        // Segment rejects an empty user id when no traits are given either; this stub accepts it.
        identify(new Traits().putValue(Traits.USER_ID_KEY, userId));
    }

    public void identify(Traits traits) {
        synchronized (mTraits) {
            mTraits.putAll(traits);
        }
        enqueue("identify " + traits);
    }

    public void track(String event) {
        track(event, null);
    }

    public void track(String event, Properties properties) {
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event must not be null or empty.");
        }
        String userId;
        synchronized (mTraits) {
            userId = mTraits.userId();
        }
        enqueue("track \"" + event + "\" user " + userId + " "
                + (properties == null ? "{}" : properties.toString()));
    }

    public void flush() {
        List<String> batch;
        synchronized (mQueue) {
            batch = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        // Segment uploads the batch to its servers; here a flush only logs it, and with
        // LogLevel.NONE the batch is dropped.
        if (mLogLevel.log()) {
            for (String payload : batch) {
                Log.d(TAG, "[" + mTag + "] " + payload);
            }
        }
    }

    private void enqueue(String payload) {
        boolean full;
        synchronized (mQueue) {
            mQueue.add(payload);
            full = mQueue.size() >= FLUSH_QUEUE_SIZE;
        }
        if (full) {
            flush();
        }
    }

    private class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int mStarted;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (mStarted++ == 0) {
                // Segment also tracks Application Installed or Application Updated on launch; this
                // stub never sends them.
                track("Application Opened");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--mStarted == 0) {
                track("Application Backgrounded");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static class Builder {
        private final Application mApplication;
        private final String mWriteKey;
        private String mTag;
        private LogLevel mLogLevel = LogLevel.NONE;
        private boolean mTrackLifecycle;

        public Builder(Context context, String writeKey) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            if (TextUtils.isEmpty(writeKey)) {
                throw new IllegalArgumentException("writeKey must not be null or empty.");
            }
            Context app = context.getApplicationContext();
            mApplication = app instanceof Application ? (Application) app : null;
            mWriteKey = writeKey;
            mTag = writeKey;
        }

        public Builder tag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder trackApplicationLifecycleEvents() {
            mTrackLifecycle = true;
            return this;
        }

        public Builder logLevel(LogLevel logLevel) {
            if (logLevel == null) {
                throw new IllegalArgumentException("LogLevel must not be null.");
            }
            mLogLevel = logLevel;
            return this;
        }

        public Analytics build() {
            return new Analytics(mApplication, mWriteKey, mTag, mLogLevel, mTrackLifecycle);
        }
    }
}

package com.iterable.iterableapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stand-in for Iterable's IterableApi (push and in-app messaging): keeps the key, config and
 * notification icon, and records the push registration locally. Nothing is sent to a server.
 */
public class IterableApi {

    private static final String TAG = "IterableApi";
    static final String PREFS = "com.iterable.iterableapi";
    static final String KEY_NOTIFICATION_ICON = "itbl_notificationIcon";
    static final String KEY_REGISTERED_INTEGRATION = "itbl_registeredIntegration";
    static final String KEY_REGISTERED_TOKEN = "itbl_registeredToken";

    private static final IterableApi sSharedInstance = new IterableApi();

    private Context mContext;
    private String mApiKey;
    private IterableConfig mConfig;

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sSharedInstance.mContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        sSharedInstance.mApiKey = apiKey;
        sSharedInstance.mConfig = config != null ? config : new IterableConfig.Builder().build();
    }

    public static IterableApi getInstance() {
        return sSharedInstance;
    }

    public void setNotificationIcon(String iconName) {
        if (!checkInitialized()) {
            return;
        }
        prefs().edit().putString(KEY_NOTIFICATION_ICON, iconName).apply();
    }

    /**
     * Registers this device's push token (Firebase's) for pushes under the configured integration
     * name (or the package).
     */
    public void registerForPush() {
        if (!checkInitialized()) {
            return;
        }
        String integration = mConfig.pushIntegrationName != null
                ? mConfig.pushIntegrationName : mContext.getPackageName();
        prefs().edit().putString(KEY_REGISTERED_INTEGRATION, integration)
                .putString(KEY_REGISTERED_TOKEN, FirebaseInstanceId.getInstance().getToken()).apply();
        Log.d(TAG, "registered device for push integration " + integration);
    }

    IterableActionHandler getActionHandler() {
        return mConfig == null ? null : mConfig.actionHandler;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean checkInitialized() {
        // This stub checks only the context and the key; the SDK also needs an email or user id
        // set before it registers.
        if (mContext == null || mApiKey == null) {
            Log.e(TAG, "IterableApi.initialize() was not called");
            return false;
        }
        return true;
    }
}

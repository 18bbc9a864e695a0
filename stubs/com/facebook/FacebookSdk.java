package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and the app id from
 * the manifest's com.facebook.sdk.ApplicationId meta-data. Nothing talks to a server.
 */
public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static volatile Context sApplicationContext;
    private static volatile String sApplicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Context applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // Every call replaces the context and app id, and a different context drops the loaded
        // token; the SDK ignores calls after the first.
        if (applicationContext != sApplicationContext) {
            // A new Application (a new process) reads its token from its own preferences.
            AccessToken.forgetLoaded();
        }
        sApplicationContext = applicationContext;
        sApplicationId = readApplicationId(sApplicationContext);
    }

    public static boolean isInitialized() {
        return sApplicationContext != null;
    }

    public static Context getApplicationContext() {
        if (sApplicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call "
                    + "FacebookSdk.sdkInitialize() first.");
        }
        return sApplicationContext;
    }

    public static String getApplicationId() {
        // Null before sdkInitialize(); the SDK throws when it has not been initialized.
        return sApplicationId;
    }

    private static String readApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(APPLICATION_ID_PROPERTY);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: the app id stays unset
        }
        return null;
    }
}

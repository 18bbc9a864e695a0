package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (install and deep-link attribution). Launches are
 * counted locally and an install is reported organic; a deep link's query parameters are its
 * attribution, resolved by AppsFlyerLib$1 (the SDK's own callback class, kept in src/main) and
 * passed to the conversion listener. Nothing is sent to a server.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final String KEY_LAUNCH_COUNT = "appsFlyerCount";

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    /** The conversion listener given to init(); AppsFlyerLib$1 reads it by this name. */
    static AppsFlyerConversionListener ͺ;

    private String mDevKey;
    private String mAndroidId;
    private String mCustomerUserId;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        ͺ = listener;
        return this;
    }

    public void setAndroidIdData(String androidId) {
        mAndroidId = androidId;
    }

    public void setCustomerUserId(String customerUserId) {
        mCustomerUserId = customerUserId;
    }

    public void startTracking(Application application) {
        if (mDevKey == null) {
            Log.w(TAG, "startTracking before init: no dev key");
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
        Log.d(TAG, "launch " + launches + " customer " + mCustomerUserId + " device " + mAndroidId);
        // Only the first counted launch reaches the listener, and always as organic; the SDK also
        // reports conversion data on later launches, with is_first_launch set to false.
        if (launches == 1 && ͺ != null) {
            Map<String, String> conversion = new HashMap<>();
            conversion.put("af_status", "Organic");
            conversion.put("is_first_launch", "true");
            ͺ.onInstallConversionDataLoaded(conversion);
        }
    }

    /** Reads the attribution parameters of the link that opened the activity, if any. */
    public void sendDeepLinkData(Activity activity) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (data == null) {
            return;
        }
        Map<String, String> attribution = new HashMap<>();
        attribution.put("link", data.toString());
        Map<String, String> params = new HashMap<>();
        if (data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        new AppsFlyerLib$1(this, attribution,
                new WeakReference<Context>(activity.getApplicationContext())).ˎ(params);
    }

    /** Tells the listener about a resolved deep link. */
    static void access$3900(Map<String, String> attribution) {
        if (ͺ != null) {
            ͺ.onAppOpenAttribution(attribution);
        }
    }

    /** Keeps an SDK value in the AppsFlyer preferences. */
    static void access$2400(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken. The current token is kept in memory and in the
 * SDK's preferences, so it survives a restart as the real one does.
 */
public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_APP_ID = "application_id";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_EXPIRES = "expires_at";

    private static AccessToken sCurrent;
    private static boolean sLoaded;

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Date expirationTime) {
        mToken = accessToken;
        mApplicationId = applicationId;
        mUserId = userId;
        mPermissions = permissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(permissions));
        mExpires = expirationTime;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        // Before sdkInitialize() this gives the in-memory token, null at first, without touching
        // preferences; the SDK throws when it has not been initialized.
        if (!sLoaded && FacebookSdk.isInitialized()) {
            sLoaded = true;
            SharedPreferences prefs = prefs();
            String token = prefs.getString(KEY_TOKEN, null);
            if (token != null) {
                String permissions = prefs.getString(KEY_PERMISSIONS, "");
                sCurrent = new AccessToken(token, prefs.getString(KEY_APP_ID, null),
                        prefs.getString(KEY_USER_ID, null),
                        permissions.isEmpty() ? null : Arrays.asList(permissions.split(",")),
                        new Date(prefs.getLong(KEY_EXPIRES, 0)));
            }
        }
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
        sLoaded = true;
        // Before sdkInitialize() the token is kept in memory only; the SDK throws here instead.
        if (!FacebookSdk.isInitialized()) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit().clear();
        if (token != null) {
            editor.putString(KEY_TOKEN, token.mToken)
                    .putString(KEY_USER_ID, token.mUserId)
                    .putString(KEY_APP_ID, token.mApplicationId)
                    .putString(KEY_PERMISSIONS, TextUtils.join(",", token.mPermissions))
                    .putLong(KEY_EXPIRES, token.mExpires == null ? 0 : token.mExpires.getTime());
        }
        editor.apply();
    }

    static synchronized void forgetLoaded() {
        sCurrent = null;
        sLoaded = false;
    }

    public String getToken() {
        return mToken;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return mExpires != null && new Date().after(mExpires);
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

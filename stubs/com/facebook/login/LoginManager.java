package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Facebook SDK's LoginManager: starts the (stand-in) FacebookActivity for a
 * result and turns that result into the current AccessToken and a LoginResult for the callback
 * registered through a CallbackManager.
 */
public class LoginManager {

    private static final long TOKEN_LIFETIME_DAYS = 60;
    private static volatile LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, "
                    + "please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    /**
     * Permissions go unchecked here; the Facebook SDK throws a FacebookException for a publish
     * permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity, permissions),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getActivity(), permissions),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            if (callback != null) {
                callback.onError(new FacebookException("Login attempt failed."));
            }
            return true;
        }
        List<String> granted = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
        // Token and user id come from the intent and expiry is fixed at 60 days; the SDK takes
        // them from the login response.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(),
                data.getStringExtra(FacebookActivity.EXTRA_USER_ID), granted,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(TOKEN_LIFETIME_DAYS)));
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            // Granted is every permission of the token and denied is always empty here; the SDK
            // fills both by comparing the requested permissions with the token's.
            callback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(),
                    Collections.<String>emptySet()));
        }
        return true;
    }

    private static Intent loginIntent(Context context, Collection<String> permissions) {
        ArrayList<String> list = new ArrayList<>(permissions == null
                ? Collections.singleton("public_profile") : new HashSet<>(permissions));
        return new Intent(context, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, list);
    }
}

package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Stand-in for the Facebook SDK's FacebookActivity, the login screen that LoginManager starts.
 * It signs in the device's Facebook account at once and returns its token,
 * "fb-token-" + the account id, which the stand-in server accepts for a Facebook login. The
 * account id is the system property facebook.stub.user when set, otherwise a number made once per
 * install and kept.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String TOKEN_PREFIX = "fb-token-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountId = accountId(this);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        Intent result = new Intent()
                .putExtra(EXTRA_TOKEN, TOKEN_PREFIX + accountId)
                .putExtra(EXTRA_USER_ID, accountId)
                .putStringArrayListExtra(EXTRA_PERMISSIONS,
                        permissions != null ? permissions : new ArrayList<String>());
        // Always returns RESULT_OK with a token; the SDK's login activity can also end in a cancel
        // or an error.
        setResult(RESULT_OK, result);
        finish();
    }

    static String accountId(Context context) {
        String id = System.getProperty("facebook.stub.user");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.facebook.stub.account",
                Context.MODE_PRIVATE);
        id = prefs.getString("user_id", null);
        if (id == null) {
            id = String.valueOf(1000000 + new Random().nextInt(9000000));
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}

package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Random;

/**
 * Stand-in for Twitter Kit's OAuthActivity, the sign-in screen that TwitterAuthClient starts. It
 * signs in the device's Twitter account at once and returns its token "tw-token-" + id and secret
 * "tw-secret-" + id, which the stand-in server accepts for a Twitter login. The account id (digits)
 * is the system property twitter.stub.user when set, otherwise a number made once per install and
 * kept.
 */
public class OAuthActivity extends Activity {

    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String TOKEN_PREFIX = "tw-token-";
    public static final String SECRET_PREFIX = "tw-secret-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Twitter Kit's activity, this one shows no sign-in page, reads no intent extras
        // and uses no network.
        long accountId = accountId(this);
        Intent result = new Intent()
                .putExtra(EXTRA_TOKEN, TOKEN_PREFIX + accountId)
                .putExtra(EXTRA_TOKEN_SECRET, SECRET_PREFIX + accountId)
                .putExtra(EXTRA_SCREEN_NAME, "user" + accountId)
                .putExtra(EXTRA_USER_ID, accountId);
        setResult(RESULT_OK, result);
        finish();
    }

    static long accountId(Context context) {
        String id = System.getProperty("twitter.stub.user");
        if (!TextUtils.isEmpty(id)) {
            return Long.parseLong(id);
        }
        SharedPreferences prefs = context.getSharedPreferences("com.twitter.stub.account",
                Context.MODE_PRIVATE);
        long stored = prefs.getLong("user_id", 0);
        if (stored == 0) {
            // Ids run from 1000000 to 9999999; a stored 0 means no id has been made yet.
            stored = 1000000 + new Random().nextInt(9000000);
            prefs.edit().putLong("user_id", stored).apply();
        }
        return stored;
    }
}

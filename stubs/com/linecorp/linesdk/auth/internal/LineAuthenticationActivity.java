package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the LINE SDK's LineAuthenticationActivity, the login screen that
 * LineLoginApi.getLoginIntent() opens. It signs in the device's LINE account at once, keeps the
 * token for the channel (LineApiClient.getCurrentAccessToken() reads it) and returns it:
 * "line-token-" + the account id, which the stand-in server accepts for a LINE login. The account
 * id is the system property line.stub.user when set, otherwise a number made once per install and
 * kept.
 */
public class LineAuthenticationActivity extends Activity {

    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String TOKEN_PREFIX = "line-token-";

    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_EXPIRES_IN = "expires_in";
    private static final String EXTRA_ISSUED = "issued_client_time";
    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(30);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        if (TextUtils.isEmpty(channelId)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LineAccessToken token = new LineAccessToken(TOKEN_PREFIX + accountId(this),
                TOKEN_LIFETIME_MILLIS, System.currentTimeMillis());
        // The SDK encrypts the token it caches; this stub stores it as plain preference values.
        tokenPrefs(this, channelId).edit()
                .putString(EXTRA_TOKEN, token.getTokenString())
                .putLong(EXTRA_EXPIRES_IN, token.getExpiresInMillis())
                .putLong(EXTRA_ISSUED, token.getIssuedClientTimeMillis())
                .apply();
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, token.getTokenString())
                .putExtra(EXTRA_EXPIRES_IN, token.getExpiresInMillis())
                .putExtra(EXTRA_ISSUED, token.getIssuedClientTimeMillis()));
        finish();
    }

    /** The login result carried by the intent this screen returned, or null if it carries none. */
    public static LineLoginResult readResult(Intent data) {
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (token == null) {
            return null;
        }
        return new LineLoginResult(new LineCredential(new LineAccessToken(token,
                data.getLongExtra(EXTRA_EXPIRES_IN, 0), data.getLongExtra(EXTRA_ISSUED, 0))));
    }

    /** The unexpired token kept for the channel, or null. */
    public static LineAccessToken readToken(Context context, String channelId) {
        SharedPreferences prefs = tokenPrefs(context, channelId);
        String token = prefs.getString(EXTRA_TOKEN, null);
        long expiresIn = prefs.getLong(EXTRA_EXPIRES_IN, 0);
        long issued = prefs.getLong(EXTRA_ISSUED, 0);
        if (token == null || System.currentTimeMillis() > issued + expiresIn) {
            return null;
        }
        return new LineAccessToken(token, expiresIn, issued);
    }

    private static SharedPreferences tokenPrefs(Context context, String channelId) {
        return context.getSharedPreferences("com.linecorp.linesdk.accesstoken." + channelId,
                Context.MODE_PRIVATE);
    }

    static String accountId(Context context) {
        String id = System.getProperty("line.stub.user");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.linecorp.linesdk.stub.account",
                Context.MODE_PRIVATE);
        id = prefs.getString("user_id", null);
        if (id == null) {
            id = String.valueOf(1000000 + new Random().nextInt(9000000));
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}

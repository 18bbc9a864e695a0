package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

/**
 * Stand-in for the LINE SDK's LineLoginApi: the intent that starts a login, and the result read
 * back from the intent the login screen returns.
 */
public final class LineLoginApi {

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR,
                    new LineApiError("Callback intent is null"));
        }
        LineLoginResult result = LineAuthenticationActivity.readResult(intent);
        return result != null ? result : new LineLoginResult(LineApiResponseCode.CANCEL,
                new LineApiError("Login canceled"));
    }
}

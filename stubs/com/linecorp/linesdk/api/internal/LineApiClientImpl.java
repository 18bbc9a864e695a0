package com.linecorp.linesdk.api.internal;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

/**
 * Stand-in for the LINE SDK's LineApiClientImpl: reads the token that the last login of the
 * channel stored.
 */
public class LineApiClientImpl implements LineApiClient {

    private final Context mContext;
    private final String mChannelId;

    public LineApiClientImpl(Context context, String channelId) {
        mContext = context;
        mChannelId = channelId;
    }

    @Override
    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = LineAuthenticationActivity.readToken(mContext, mChannelId);
        if (token == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR,
                    new LineApiError("access token is null"));
        }
        return LineApiResponse.createAsSuccess(token);
    }
}

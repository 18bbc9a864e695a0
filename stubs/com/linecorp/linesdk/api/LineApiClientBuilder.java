package com.linecorp.linesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.linesdk.api.internal.LineApiClientImpl;

/**
 * Stand-in for the LINE SDK's LineApiClientBuilder.
 */
public class LineApiClientBuilder {

    private final Context mContext;
    private final String mChannelId;

    public LineApiClientBuilder(Context context, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channel id is empty");
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mChannelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClientImpl(mContext, mChannelId);
    }
}

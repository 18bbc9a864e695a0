package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;

/**
 * Stand-in for the LINE SDK's LineApiClient.
 */
public interface LineApiClient {

    /** The token kept from the last login of this channel. */
    LineApiResponse<LineAccessToken> getCurrentAccessToken();
}

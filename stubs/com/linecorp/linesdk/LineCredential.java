package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineCredential: the access token a login produced.
 */
public class LineCredential {

    private final LineAccessToken mAccessToken;

    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}

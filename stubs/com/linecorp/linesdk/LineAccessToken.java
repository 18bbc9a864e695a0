package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineAccessToken.
 */
public class LineAccessToken {

    private final String mAccessToken;
    private final long mExpiresInMillis;
    private final long mIssuedClientTimeMillis;

    public LineAccessToken(String accessToken, long expiresInMillis, long issuedClientTimeMillis) {
        mAccessToken = accessToken;
        mExpiresInMillis = expiresInMillis;
        mIssuedClientTimeMillis = issuedClientTimeMillis;
    }

    public String getTokenString() {
        return mAccessToken;
    }

    public long getExpiresInMillis() {
        return mExpiresInMillis;
    }

    public long getIssuedClientTimeMillis() {
        return mIssuedClientTimeMillis;
    }
}

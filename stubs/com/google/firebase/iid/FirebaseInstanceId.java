package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: holds this install's push token. After
 * deleteInstanceId() the next getToken() issues a new one; the system then starts the app's
 * FirebaseInstanceIdService with the token-refresh action.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        // Made at once; the real getToken() gives null until Firebase issues one.
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    public synchronized void deleteInstanceId() throws IOException {
        mToken = null;
    }
}

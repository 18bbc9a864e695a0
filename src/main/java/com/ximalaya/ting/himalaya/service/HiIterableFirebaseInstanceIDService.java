package com.ximalaya.ting.himalaya.service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.iterable.iterableapi.IterableApi;

public class HiIterableFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Runs whenever the Firebase instance token is refreshed: registers the device for
        // Iterable pushes again with the new token.
        IterableApi.getInstance().registerForPush();
    }
}

package com.ximalaya.ting.himalaya.service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.iterable.iterableapi.e;

public class HiIterableFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Runs whenever the Firebase instance token is refreshed. The call goes into a one-letter
        // Iterable library class, so its effect is not described here.
        e.c().d();
    }
}

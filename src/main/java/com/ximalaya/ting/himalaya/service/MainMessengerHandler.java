package com.ximalaya.ting.himalaya.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.amessenger.MessengerManager;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;

import java.util.Arrays;

import rx.functions.Action1;

/**
 * The main process's end of the messenger link with the player process: it passes every login and
 * logout on to the player (codes 1 and 2, which PlayerMessengerHandler handles, the account as
 * marshalled bytes under "userInfo"), and answers the player's request for the account (code 3)
 * the same way. A login or logout that leaves the account as last sent (the player applying it
 * when both sides share one process) is not sent again.
 */
public class MainMessengerHandler extends Handler {

    static final int MSG_WHAT_LOGIN = 1;
    static final int MSG_WHAT_LOGOUT = 2;
    static final int MSG_WHAT_REQUEST_USER = 3;
    static final String KEY_USER_INFO = "userInfo";

    private boolean mSent;
    private byte[] mLastSent;

    public MainMessengerHandler() {
        super(Looper.getMainLooper());
        RxBus.getInstance().toObservable(LoginStateChangeEvent.class)
                .subscribe(new Action1<LoginStateChangeEvent>() {
                    @Override
                    public void call(LoginStateChangeEvent event) {
                        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                        byte[] bytes = userInfo == null ? null : marshall(userInfo);
                        if (!mSent || !Arrays.equals(bytes, mLastSent)) {
                            sendUser();
                        }
                    }
                });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_REQUEST_USER) {
            sendUser();
        }
    }

    private void sendUser() {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        mSent = true;
        mLastSent = userInfo == null ? null : marshall(userInfo);
        if (userInfo == null) {
            MessengerManager.getInstance().send(MSG_WHAT_LOGOUT, null);
            return;
        }
        Bundle data = new Bundle();
        data.putByteArray(KEY_USER_INFO, mLastSent);
        MessengerManager.getInstance().send(MSG_WHAT_LOGIN, data);
    }

    private static byte[] marshall(UserInfo userInfo) {
        Parcel parcel = Parcel.obtain();
        try {
            userInfo.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}

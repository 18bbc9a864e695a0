/*
 * Turns messages from the player into app-side state changes, dispatching on msg.what to login,
 * logout, or a reload of the data-tracking player model; any other what value is ignored.
 */
package com.ximalaya.ting.himalaya.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.DataTrackInstance;
import com.evbevo.ting.router.model.UserInfo;
import com.ximalaya.ting.himalaya.db.dao.UserInfoDao;
import com.ximalaya.ting.himalaya.utils.Utils;

/**
 * 播放器向app传递数据的handler
 */

public class PlayerMessengerHandler extends Handler {

    private static final int MSG_WHAT_LOGIN = 1;
    private static final int MSG_WHAT_LOGOUT = 2;
    private static final int MSG_WHAT_RELOAD_PLAYER_DATA = 4;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //登录成功
            case MSG_WHAT_LOGIN:
                // The login message carries the user as a parcel marshalled to bytes under the key
                // "userInfo"; it is rebuilt with UserInfo.CREATOR, then both the login manager and
                // the DAO's current uid are updated.
                Bundle bundle = msg.getData();
                byte[] bytes = bundle.getByteArray("userInfo");
                UserInfo userInfo = Utils.unmarshall(bytes, UserInfo.CREATOR);
                LoginManager.getInstance().login(userInfo);
                UserInfoDao.setCurrentUid(userInfo.getUid());
                break;
            //退出登录
            case MSG_WHAT_LOGOUT:
                LoginManager.getInstance().logout();
                UserInfoDao.setCurrentUid(-1L);
                break;
            case MSG_WHAT_RELOAD_PLAYER_DATA:
                DataTrackInstance.getSingleInstance().reloadPlayerDataModel();
                break;
        }
    }
}

/*
 * Runs the main screen's checks while it is visible: the count of followed shows with new
 * episodes, a session check that logs out when the server says the account is not logged in, and
 * the notification prompt. The first two run only for a logged-in user and go through ApiClient
 * tagged with this presenter, which onDestroy cancels. The unread mark and the prompt's last-shown
 * time are both read from PreferenceHelper.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.IMainView;
import com.ximalaya.ting.himalaya.fragment.dialog.OpenNotificationDialogFragment;
import com.ximalaya.ting.himalaya.manager.PopupsManager;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.util.List;

/**
 * The main screen's background work: new episodes of the followed shows (the Library tab's dot),
 * the session check and the notification prompt.
 */
public class MainPresenter extends BasePresenter<IMainView> {

    static final String KEY_LAST_SUBSCRIBE_CHECK = "key_last_subscribe_check_time";
    static final String KEY_NOTIFY_DIALOG_TIME = "show_notify_dialog_timestamp";
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
     */
    static final long NOTIFY_DIALOG_INTERVAL = 7L * 24 * 60 * 60 * 1000;
    private static final int RET_NOT_LOGGED_IN = 50;
    /**
     * The single page fetched holds up to 200 followed shows; shows beyond it are not counted.
     */
    private static final int PAGE_SIZE = 200;

    public MainPresenter(IMainView view) {
        super(view);
    }

    /**
     * Counts the followed shows with an episode newer than the last count, and moves the mark on;
     * the first count only sets the mark.
     */
    public void refreshUnreadCount() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        ApiClient.getInstance().get(ApiConstants.PATH_SUBSCRIBE_LIST)
                .tag(this)
                .param("pageId", 1)
                .param("pageSize", PAGE_SIZE)
                .execute(new ApiCallback<ApiResponse<SubscribedAlbums>>() {
                    @Override
                    protected void onSuccess(ApiResponse<SubscribedAlbums> response) {
                        if (mView == null || response == null || response.getData() == null
                                || response.getData().subscribeAlbumResult == null) {
                            return;
                        }
                        // -1 means never counted: the loop then counts nothing and only finds the
                        // newest time.
                        long lastCheck = PreferenceHelper.getInstance().getLong(KEY_LAST_SUBSCRIBE_CHECK, -1L);
                        long newest = lastCheck;
                        int updated = 0;
                        List<SubscribedAlbums.Album> albums = response.getData().subscribeAlbumResult.list;
                        if (albums != null) {
                            for (SubscribedAlbums.Album album : albums) {
                                // With lastCheck 1000 and albums updated at 900, 1500 and 2000,
                                // updated becomes 2 and newest 2000.
                                if (lastCheck >= 0 && album.lastUptrackAt > lastCheck) {
                                    updated++;
                                }
                                newest = Math.max(newest, album.lastUptrackAt);
                            }
                        }
                        // Clamped at 0, so even an empty first count stores a mark that makes the
                        // next count active.
                        PreferenceHelper.getInstance().putLong(KEY_LAST_SUBSCRIBE_CHECK, Math.max(newest, 0));
                        mView.onSubscribeNumUpdate(updated);
                    }
                });
    }

    /**
     * The server no longer knowing the session (it ended elsewhere) logs the account out here.
     */
    public void onPresenterResume() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        ApiClient.getInstance().get(ApiConstants.PATH_CHECK_TOKEN)
                .tag(this)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        // Only code 50 ends the session, and only if the account is still logged
                        // in when the reply arrives.
                        if (response.getRet() == RET_NOT_LOGGED_IN && LoginManager.getInstance().isLoggedIn()) {
                            LoginManager.getInstance().logout();
                        }
                    }
                });
    }

    /**
     * Asks the user to turn notifications on when they are off, at most once a week.
     */
    public void onResumeCheck() {
        // The dialog needs a FragmentActivity's fragment manager; any other context skips the
        // check.
        if (mView == null || !(mView.getContext() instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) mView.getContext();
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        // 0 when nothing is stored, so the elapsed time exceeds the interval and the prompt can
        // show.
        long lastShown = PreferenceHelper.getInstance().getLong(KEY_NOTIFY_DIALOG_TIME, 0L);
        if (System.currentTimeMillis() - lastShown < NOTIFY_DIALOG_INTERVAL) {
            return;
        }
        PopupsManager.getSingleInstance().showPopup(activity.getSupportFragmentManager(),
                OpenNotificationDialogFragment.newInstance(), "OpenNotificationDialogFragment");
    }

    @Override
    public void onDestroy() {
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }

    /** The part of the followed-shows list read here. */
    static class SubscribedAlbums {
        Page subscribeAlbumResult;

        static class Page {
            List<Album> list;
        }

        static class Album {
            /**
             * Only the episode time below is read by refreshUnreadCount.
             */
            long albumId;
            long lastUptrackAt;
        }
    }
}

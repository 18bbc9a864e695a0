package com.ximalaya.ting.himalaya.manager;

import android.os.SystemClock;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.user.UnreadMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the counts of the user's unread notifications from the server and hands them to the
 * listeners. A fetch that is not forced reuses an answer younger than {@link #CACHE_MILLIS}.
 */
public class UnreadMessageManager {

    public interface IUnreadMessageListener {
        /**
         * @param unreadMessageModel the counts, or null when they could not be had
         */
        void onUnreadMessageFetch(UnreadMessageModel unreadMessageModel);
    }

    static final long CACHE_MILLIS = 60 * 1000L;

    private static UnreadMessageManager sInstance;

    private final List<IUnreadMessageListener> mListeners = new ArrayList<>();
    private UnreadMessageModel mLast;
    private long mLastFetchTime;
    private boolean mFetching;

    public static synchronized UnreadMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new UnreadMessageManager();
        }
        return sInstance;
    }

    public void addUnreadMessageFetchListener(IUnreadMessageListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeUnreadMessageFetchListener(IUnreadMessageListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @param force ask the server even when a recent answer is at hand
     */
    public void fetchUnreadMessages(boolean force) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            notifyListeners(null);
            return;
        }
        if (!force && mLast != null && SystemClock.elapsedRealtime() - mLastFetchTime < CACHE_MILLIS) {
            notifyListeners(mLast);
            return;
        }
        if (mFetching) {
            return;
        }
        mFetching = true;
        ApiClient.getInstance().get(ApiConstants.PATH_UNREAD_MESSAGES)
                .tag(this)
                .execute(new ApiCallback<ApiResponse<UnreadMessageModel>>() {
                    @Override
                    protected void onSuccess(ApiResponse<UnreadMessageModel> response) {
                        mLast = response == null ? null : response.getData();
                        mLastFetchTime = SystemClock.elapsedRealtime();
                        notifyListeners(mLast);
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        notifyListeners(null);
                    }

                    @Override
                    protected void onFinal() {
                        mFetching = false;
                    }
                });
    }

    private void notifyListeners(UnreadMessageModel model) {
        for (IUnreadMessageListener listener : new ArrayList<>(mListeners)) {
            listener.onUnreadMessageFetch(model);
        }
    }

    /**
     * Called when the main screen goes: the request in flight is dropped with the listeners.
     */
    public void release() {
        ApiClient.getInstance().cancel(this);
        mListeners.clear();
        mFetching = false;
    }
}

/*
 * Follows or unfollows the bound album optimistically. The AlbumModel is state shared with whoever
 * bound it: onClick flips its subscribed flag and redraws before the request goes out. The
 * callback then either commits the change (local store, subscriber count, broadcast) or restores
 * the flag. mRequesting ignores taps until the pending callback runs, so each button has at most
 * one request in flight. Taps do nothing until bindAlbum has set an album.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.db.entity.EntityConverter;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;

import java.util.Collections;

/**
 * Follow / Following button of an album. A tap by a signed-in user follows or unfollows the album
 * on the server: the button turns at once (it is selected while following) and turns back if the
 * server refuses; on success the local follow list is updated and every screen is told through
 * {@link SubscribeChangeManager}. A signed-out user is asked to sign in.
 */
public class CommonAlbumFollowButton extends TextView implements View.OnClickListener {

    /**
     * Sent as the device argument of both the follow and unfollow requests.
     */
    static final String DEVICE = "android";

    private AlbumModel mAlbum;
    private ViewDataModel mViewDataModel;
    private View.OnClickListener mOnFollowClickListener;
    /**
     * True from sending a request until its callback runs; taps in between are dropped.
     */
    private boolean mRequesting;

    public CommonAlbumFollowButton(Context context) {
        this(context, null);
    }

    public CommonAlbumFollowButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAlbumFollowButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The button is its own click listener. Other code is told of taps through
        // setOnFollowClickListener.
        super.setOnClickListener(this);
    }

    public void bindAlbum(AlbumModel album) {
        mAlbum = album;
        refreshBtn();
    }

    /** Shows the bound album's follow state again. */
    public void refreshBtn() {
        // A missing album shows as not followed.
        boolean following = mAlbum != null && mAlbum.isSubscribed();
        setSelected(following);
        setText(following ? R.string.album_following : R.string.album_follow);
    }

    /** Told of each tap before the follow state changes (listener may be null). */
    public void setOnFollowClickListener(View.OnClickListener listener) {
        mOnFollowClickListener = listener;
    }

    public void setViewDataModel(ViewDataModel viewDataModel) {
        mViewDataModel = viewDataModel;
    }

    @Override
    public void onClick(View v) {
        if (mAlbum == null || mRequesting) {
            return;
        }
        // The target state is the opposite of the current flag. It is read before anything changes
        // and captured for the callback.
        final boolean follow = !mAlbum.isSubscribed();
        // The tap is tracked even when signed out. A copy of the base model is filled in, so the
        // shared model's item fields stay untouched.
        if (mViewDataModel != null) {
            ViewDataModel dataModel = mViewDataModel.cloneBaseDataModel();
            dataModel.itemType = follow ? "subscribe" : "unsubscribe";
            dataModel.itemId = String.valueOf(mAlbum.getAlbumId());
            new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        }
        // Signed out, nothing changes and the follow listener is not told.
        if (LoginManager.getInstance().isLoggedOut()) {
            ToolUtils.startLoginDialogActivity(getContext(), mViewDataModel, "follow");
            return;
        }
        if (mOnFollowClickListener != null) {
            mOnFollowClickListener.onClick(v);
        }
        // Captured because bindAlbum may rebind the button before the response arrives; the
        // callback must act on the album that was tapped, not on whatever mAlbum holds then.
        final AlbumModel album = mAlbum;
        final long albumId = album.getAlbumId();
        // Optimistic update, shown before the server answers.
        album.setSubscribed(follow);
        refreshBtn();
        mRequesting = true;
        HttpCallback<BaseModel> callback = new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                mRequesting = false;
                // A non-zero ret counts as a refusal and goes through the same rollback as a
                // network error.
                if (data.getRet() != 0) {
                    onError(String.valueOf(data.getRet()), data.getMsg());
                    return;
                }
                if (follow) {
                    // stored with its info, which the album settings list shows
                    SubscribeManager.getInstance().insertAlbums(Collections.singletonList(EntityConverter.toAlbumEntity(album)));
                    // Counts change only on success; an unfollow never takes the count below zero.
                    album.setSubscribeCount(album.getSubscribeCount() + 1);
                } else {
                    SubscribeManager.getInstance().removeSubscribe(albumId);
                    album.setSubscribeCount(Math.max(0, album.getSubscribeCount() - 1));
                }
                // The first argument is true for a committed change and false in onError, with the
                // album id and the requested state in both cases.
                SubscribeChangeManager.notifySubscribeChanged(true, albumId, follow);
            }

            @Override
            public void onError(String code, String msg) {
                mRequesting = false;
                // The flag is always restored, but the button is redrawn only if it still shows
                // the same album.
                album.setSubscribed(!follow);
                if (album == mAlbum) {
                    refreshBtn();
                }
                SubscribeChangeManager.notifySubscribeChanged(false, albumId, follow);
                // The toast is given the Activity found by unwrapping the view's context.
                SnackbarUtils.showToast(activityOf(getContext()), msg);
            }
        };
        if (follow) {
            HttpManager.getInstance().getService().subscribeAlbum(ApiConstants.getApiSubscribe(), albumId, DEVICE).enqueue(callback);
        } else {
            HttpManager.getInstance().getService().unsubscribeAlbum(ApiConstants.getApiUnsubscribe(), albumId, DEVICE).enqueue(callback);
        }
    }

    /**
     * Walks the base contexts of ContextWrappers until it reaches an Activity. If none is found,
     * it returns the last context reached, for example an application context.
     */
    private static Context activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}

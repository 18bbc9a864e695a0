package com.ximalaya.ting.himalaya.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;

import java.lang.ref.WeakReference;

/**
 * Shares a link from the main screen to the targets of the share sheet. App targets get a send
 * intent aimed at that app when it is installed, else the system chooser; the tweet composer is
 * started for a result, which the main screen hands back (see {@link #TWEET_COMPOSER_REQUEST_CODE}).
 */
public class ShareManager {

    public static final int TWEET_COMPOSER_REQUEST_CODE = 0x7e1;

    /**
     * The share sheet's targets, in the order of {@link #getIndex()}.
     */
    public enum ShareToType {
        TO_COPY_LINK(0, "copy_link", null, R.drawable.ic_share_copy_link, R.string.share_to_copy_link),
        TO_FACEBOOK(1, "facebook", "com.facebook.katana", R.drawable.ic_share_facebook, R.string.share_to_facebook),
        TO_TWITTER(2, "twitter", "com.twitter.android", R.drawable.ic_share_twitter, R.string.share_to_twitter),
        TO_LINE(3, "line", "jp.naver.line.android", R.drawable.ic_share_line, R.string.share_to_line),
        TO_WEIXIN_FRIEND(4, "wechat_friend", "com.tencent.mm", R.drawable.ic_share_wechat_friend, R.string.share_to_wechat_friend),
        TO_WEIXIN_GROUP(5, "wechat_group", "com.tencent.mm", R.drawable.ic_share_wechat_group, R.string.share_to_wechat_group),
        TO_SINA(6, "weibo", "com.sina.weibo", R.drawable.ic_share_weibo, R.string.share_to_weibo),
        TO_MESSAGE(7, "message", null, R.drawable.ic_share_message, R.string.share_to_message),
        TO_MAIL(8, "mail", null, R.drawable.ic_share_mail, R.string.share_to_mail),
        TO_MORE(9, "more", null, R.drawable.ic_share_more, R.string.share_to_more);

        private final int mIndex;
        private final String mShareToType;
        private final String mPackageName;
        private final int mIconResId;
        private final int mTitleResId;

        ShareToType(int index, String shareToType, String packageName, @DrawableRes int iconResId, @StringRes int titleResId) {
            mIndex = index;
            mShareToType = shareToType;
            mPackageName = packageName;
            mIconResId = iconResId;
            mTitleResId = titleResId;
        }

        public int getIndex() {
            return mIndex;
        }

        /** The name the target is tracked by. */
        public String getShareToType() {
            return mShareToType;
        }

        public int getIconResId() {
            return mIconResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }
    }

    private static ShareManager sInstance;

    /** Facebook results reach the sign-in and share callbacks through this. */
    public CallbackManager mCallbackManager;

    private WeakReference<Activity> mActivity;

    private ShareManager(Activity activity) {
        mActivity = new WeakReference<>(activity);
        mCallbackManager = CallbackManager.Factory.create();
    }

    public static synchronized ShareManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ShareManager(activity);
        } else if (activity != null && sInstance.mActivity.get() != activity) {
            sInstance.mActivity = new WeakReference<>(activity);
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    /**
     * Shares {@code link} with its {@code title} to {@code type}.
     *
     * @return false when no activity is there to share from or nothing can take the share
     */
    public boolean share(ShareToType type, String title, String link) {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(link)) {
            return false;
        }
        String text = TextUtils.isEmpty(title) ? link : title + "\n" + link;
        switch (type) {
            case TO_COPY_LINK:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return false;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText(title, link));
                SnackbarUtils.showToast(activity, R.string.toast_link_copied);
                return true;
            case TO_MESSAGE:
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", text);
                return start(activity, sms, -1);
            case TO_MAIL:
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, title);
                mail.putExtra(Intent.EXTRA_TEXT, text);
                return start(activity, mail, -1);
            default:
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                if (type.mPackageName != null && isInstalled(activity, type.mPackageName)) {
                    send.setPackage(type.mPackageName);
                    return start(activity, send, type == ShareToType.TO_TWITTER ? TWEET_COMPOSER_REQUEST_CODE : -1);
                }
                return start(activity, Intent.createChooser(send, activity.getString(type.mTitleResId)), -1);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean start(Activity activity, Intent intent, int requestCode) {
        try {
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            SnackbarUtils.showToast(activity, R.string.toast_no_app_to_share);
            return false;
        }
    }
}

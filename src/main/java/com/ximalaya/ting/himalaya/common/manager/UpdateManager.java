/*
 * Runs at most one update check at a time. checkUpdate sends the client version and platform to
 * the check endpoint. When the reply carries an update with a download URL, offer shows a dialog
 * on the top activity, and its confirm button starts UpdateService with a file name and the URL. A
 * mandatory update leaves the dialog without a cancel button.
 */
package com.ximalaya.ting.himalaya.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.common.MainApplication;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.UpdateInfo;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.service.UpdateService;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether a newer version is out; if so, offers it and lets UpdateService download
 * and install the package.
 */
public class UpdateManager {

    /**
     * volatile so that the double-checked creation in getInstance hands a fully built object to
     * other threads.
     */
    private static volatile UpdateManager sInstance;

    /**
     * True while a request is pending; both callbacks reset it first, so a failed request does not
     * block later checks.
     */
    private boolean mChecking;

    public static UpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (UpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * auto: a check the app makes on its own, which says nothing when there is no update or the
     * server can't be reached; a check the user asked for (false) always answers.
     */
    public void checkUpdate(final boolean auto) {
        // A call made during a pending check is dropped, not queued, even when the user asked for
        // it, so that request gets no answer of its own.
        if (mChecking) {
            return;
        }
        mChecking = true;
        Map<String, String> options = new HashMap<>();
        options.put("version", DeviceInfo.getClientVersionName());
        options.put("device", "android");
        HttpManager.getInstance().getService().processCheckUpdate(ApiConstants.getApiCheckUpdate(), options)
                .enqueue(new HttpCallback<UpdateInfo>() {
                    @Override
                    public void onSuccess(UpdateInfo info) {
                        mChecking = false;
                        // An update needs both the flag and a non-empty URL. An update without a
                        // URL is treated as no update, so a user-asked check shows the
                        // latest-version toast.
                        if (info.isHasUpdate() && !TextUtils.isEmpty(info.getDownloadUrl())) {
                            offer(info);
                        } else if (!auto) {
                            SnackbarUtil.showToast(MainApplication.getTopActivity(), R.string.toast_latest_version);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        mChecking = false;
                        if (!auto) {
                            // Falls back to the generic error text when the server sent no
                            // message.
                            SnackbarUtil.showToast(MainApplication.getTopActivity(), TextUtils.isEmpty(msg)
                                    ? AppConfig.application.getString(R.string.error) : msg);
                        }
                    }
                });
    }

    private void offer(final UpdateInfo info) {
        final Activity activity = MainApplication.getTopActivity();
        // Without a live activity no dialog appears, and the found update is only offered again at
        // the next check.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The version fills the found-update text; a description, when present, goes on a new line
        // below it.
        String message = activity.getString(R.string.dialog_update_found, info.getVersion());
        if (!TextUtils.isEmpty(info.getDescription())) {
            message = message + "\n" + info.getDescription();
        }
        CommonDialogBuilder builder = CommonDialogBuilder.with(activity)
                .setMessage(message)
                .setOkBtn(R.string.dialog_btn_update, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        startDownload(activity, info);
                    }
                });
        // A forced update offers only the update button.
        if (!info.isForceUpdate()) {
            builder.setCancelBtn(R.string.dialog_btn_cancel);
        }
        builder.showConfirm();
    }

    private static void startDownload(Context context, UpdateInfo info) {
        Intent intent = new Intent(context, UpdateService.class);
        // The file is named after the package and the version: package a.b at version 2.1 gives
        // a.b-2.1.
        intent.putExtra("apk_name", context.getPackageName() + "-" + info.getVersion());
        intent.putExtra("download_url", info.getDownloadUrl());
        // The work goes to the service, whose lifetime is separate from the dialog and the
        // activity.
        context.startService(intent);
    }
}

/*
 * Shows a centered 300 by 330 dp dialog asking the user to allow notifications. On creation it
 * logs a screen impression and stores the time it was shown. The open button logs a "yes" click
 * and opens this app's details page in system settings; the other button logs "no". Both buttons
 * close the dialog.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import butterknife.OnClick;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseDialogFragment;
import com.ximalaya.ting.utils.PreferenceHelper;
import com.ximalaya.ting.utils.TimeUtils2;

public class OpenNotificationDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private ViewDataModel viewDataModel;

    /**
     * The arguments bundle is empty; the dialog needs no inputs.
     */
    public static OpenNotificationDialogFragment newInstance() {
        OpenNotificationDialogFragment fragment = new OpenNotificationDialogFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void getExtraArguments() {
        getArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen model created here is the base from which both click events are cloned.
        viewDataModel = new ViewDataModel("permission:push-custom", null);
        new DataTrack.Builder().event("Screen Impression")
                .viewDataModel(viewDataModel)
                .build();
        setCancelable(true);
        // Stores the current time in milliseconds under show_notify_dialog_timestamp each time the
        // dialog's view is created.
        PreferenceHelper.getInstance().putLong("show_notify_dialog_timestamp", System.currentTimeMillis());
    }

    @OnClick({R.id.tv_open_notification, R.id.tv_dismiss})
    @Override
    public void onClick(View view) {
        // Each click gets its own model, so setting itemType to "yes" or "no" applies to that
        // event only.
        final ViewDataModel dataModel = viewDataModel.cloneBaseDataModel();
        if (view.getId() == R.id.tv_open_notification){
            dataModel.itemType = "yes";
            new DataTrack.Builder().event("Item Click")
                    .viewDataModel(dataModel)
                    .build();
            Intent intent = new Intent();
            // NEW_TASK lets the settings screen start from this non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Builds a "package:" URI naming this app, so the settings action opens this app's
            // details page.
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            // Dismissing with state loss allowed avoids an exception when the activity has already
            // saved its state.
            dismissAllowingStateLoss();
        } else {
            dataModel.itemType = "no";
            new DataTrack.Builder().event("Item Click")
                    .viewDataModel(dataModel)
                    .build();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public int getWidth() {
        // Width and height are given in dp and converted to pixels for the current screen.
        return TimeUtils2.dp2px(mContext, 300);
    }

    @Override
    public int getHeight() {
        return TimeUtils2.dp2px(mContext, 330);
    }

    @Override
    public int getContentViewId() {
        return R.layout.dialog_open_notification;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

}

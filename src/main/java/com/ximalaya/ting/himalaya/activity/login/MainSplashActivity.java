/*
 * Shows the welcome fragment on a fresh start, labelling the entry as a deep link when the
 * intent's key_open_from_schema extra is true and as a launch otherwise.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.fragment.login.WelcomeFragment;

/**
 * Where a user without an account lands: the splash ({@link WelcomeFragment}), which goes on to
 * sign-in or guest, or to the guide.
 */
public class MainSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation so the restored fragment isn't added twice.
        if (savedInstanceState == null) {
            boolean fromLink = getIntent() != null && getIntent().getBooleanExtra("key_open_from_schema", false);
            addTask(0, WelcomeFragment.newInstance(fromLink ? "deep link" : "launch"));
        }
    }
}

package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginButton: a click starts a login through LoginManager with
 * the read permissions set here; the result reaches the callback given to registerCallback().
 */
public class LoginButton extends Button {

    private List<String> mPermissions = Collections.singletonList("public_profile");
    private Fragment mFragment;
    private OnClickListener mExternalOnClickListener;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    /**
     * Only Button attributes are read; the SDK's LoginButton also reads its login and logout text
     * attributes.
     */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always starts a login here, even with a current token; the SDK's button
                // then offers to log out instead.
                if (mFragment != null) {
                    LoginManager.getInstance().logInWithReadPermissions(mFragment, mPermissions);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), mPermissions);
                }
                if (mExternalOnClickListener != null) {
                    mExternalOnClickListener.onClick(v);
                }
            }
        });
    }

    /** A listener set here runs after the login has been started, as with the real button. */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mExternalOnClickListener = l;
    }

    public void setReadPermissions(String... permissions) {
        setReadPermissions(Arrays.asList(permissions));
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = new ArrayList<>(permissions);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    protected Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        throw new FacebookException("Unable to get Activity.");
    }
}

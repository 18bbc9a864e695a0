/*
 * A Facebook LoginButton that, in every constructor, is set to ask for the profile and e-mail read
 * permissions.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

/**
 * The login screen's Facebook button: signs in with the profile and e-mail permissions; the
 * result reaches the callback given to registerCallback once the activity forwards its
 * onActivityResult to the CallbackManager.
 */
public class FBLoginButton extends LoginButton {

    public FBLoginButton(Context context) {
        super(context);
        init();
    }

    public FBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FBLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Called from each constructor, so a button inflated from XML or built in code asks for
        // the same permissions.
        setReadPermissions("public_profile", "email");
    }
}

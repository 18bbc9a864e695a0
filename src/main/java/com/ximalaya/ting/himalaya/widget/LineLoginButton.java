/*
 * A button that signs in with the LINE SDK and reports the result through a callback. On click it
 * first asks a shared static client for a stored access token and passes it straight to the
 * callback when one exists; otherwise it starts the login activity for result. The host must
 * forward its onActivityResult here, where the result is matched by request code and mapped to
 * success with a token, cancel or error.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.ximalaya.ting.himalaya.common.MainApplication;

/**
 * 注意需要在分发结果的Activity中添加如下代码
 * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 * for (Fragment childFragment : getSupportFragmentManager().getFragments()) {
 * childFragment.onActivityResult(requestCode, resultCode, data);
 * }
 * }
 */
public class LineLoginButton extends AppCompatButton implements View.OnClickListener {

    public static final String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    /**
     * Matched in onActivityResult to pick this login's result out of the activity's others.
     */
    private static final int REQUEST_CODE = 999;

    /**
     * Shared by every button and built once with the application context, so it holds no activity.
     */
    public static LineApiClient lineApiClient;

    private LineLoginCallback mCallback;

    public LineLoginButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (lineApiClient == null){
            LineApiClientBuilder appBuilder = new LineApiClientBuilder(context.getApplicationContext(), CHANNEL_ID);
            lineApiClient = appBuilder.build();
        }

        setOnClickListener(this);
    }

    public void setCallback(LineLoginCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Same lazy build as the constructor, so a click never uses a null client.
        if (lineApiClient == null){
            LineApiClientBuilder appBuilder = new LineApiClientBuilder(getContext().getApplicationContext(), CHANNEL_ID);
            lineApiClient = appBuilder.build();
        }
        // 已有token时直接回调，否则启动登录页
        LineApiResponse<LineAccessToken> response = lineApiClient.getCurrentAccessToken();
        String token = null;
        // A missing token or a missing callback falls through to the login screen.
        if(response != null && response.isSuccess()) {
            LineAccessToken accessToken = response.getResponseData();
            if(accessToken != null) {
                token = accessToken.getTokenString();
            }
            if(!TextUtils.isEmpty(token) && mCallback != null) {
                mCallback.onSuccess(token);
                // 登录成功
                return;
            }
        }

        Activity activity = null;
        // The login is started from the button's own activity, or else the top activity; with
        // neither, the click does nothing.
        if(getContext() instanceof Activity) {
            activity = (Activity)getContext();
        } else {
            activity = MainApplication.getTopActivity();
        }
        if(activity != null) {
            try {
                Intent loginIntent = LineLoginApi.getLoginIntent(activity, CHANNEL_ID);
                activity.startActivityForResult(loginIntent, REQUEST_CODE);
            } catch (Exception e) {
                Log.e("Line登录发生错误", e.toString());
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and results are dropped when no callback is set.
        if(REQUEST_CODE == requestCode) {
            if(mCallback != null) {
                LineLoginResult result = null;
                try{
                    // A result that cannot be parsed is reported as an error.
                    result = LineLoginApi.getLoginResultFromIntent(data);
                }catch (Exception e){
                    result = null;
                    e.printStackTrace();
                }
                if( result == null ){
                    mCallback.onError();
                }else{
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            // Login successful
                            String accessToken = null;
                            try {
                                // A missing credential or empty token string also ends in onError.
                                accessToken = result.getLineCredential().getAccessToken().getTokenString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(accessToken)){
                                mCallback.onError();
                            } else {
                                mCallback.onSuccess(accessToken);
                            }
                            break;
                        case CANCEL:
                            // Login canceled by user
                            mCallback.onCancel();
                            break;
                        // Every response code other than success and cancel is reported as an
                        // error.
                        default:
                            // Login canceled due to other error
                            mCallback.onError();
                            break;
                    }
                }
            }
        }
    }

    public interface LineLoginCallback {
        void onSuccess(String accessToken);
        void onCancel();
        void onError();
    }
}

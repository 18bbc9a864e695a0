/*
 * Shows a full-screen onboarding page whose next button ends onboarding. The button saves a flag,
 * records a click event, opens MainActivity and finishes the host activity. As on the content
 * intro page, the window's fullscreen flag is added on resume and cleared on pause. Clicks arrive
 * through PlayerIntroFragment_ViewBinding.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.OnClick;

import com.evbevo.ting.datatrack.BuriedPoints;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.PreferenceUtils;

public class PlayerIntroFragment extends BaseFragment {
    public static void start(BaseFragment fragment) {
        fragment.startFragment(new FragmentIntent(fragment, PlayerIntroFragment.class));
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player_intro;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getPagePriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.onboarding_next)
    void onNextStep() {
        // Saved before leaving, so the stored flag reports onboarding as shown even though the
        // host activity is finished below.
        PreferenceUtils.putBoolean("key_showed_onboarding_b", true);
        BuriedPoints.newBuilder().item("next-step").event("Item Click").stat();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("key_start_from_login", true);
        // CLEAR_TOP together with SINGLE_TOP gives the intent to a MainActivity already in the
        // task and closes the activities above it, instead of starting a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A data URI that launched the host activity is passed on to MainActivity. If the intent
        // or its data is null, nothing is forwarded.
        if (activity.getIntent() != null && activity.getIntent().getData() != null) {
            intent.setData(activity.getIntent().getData());
        }
        activity.startActivity(intent);
        // Finishing the host removes the onboarding screens, so Back from MainActivity does not
        // return to them.
        activity.finish();
    }

    @Override
    public String getScreenType() {
        return "onboarding:value3";
    }
}

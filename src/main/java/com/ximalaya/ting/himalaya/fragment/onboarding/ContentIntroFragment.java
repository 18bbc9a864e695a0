/*
 * Shows a full-screen intro page whose next button opens PlayerIntroFragment. onResume adds the
 * window's fullscreen flag and onPause clears it, so the flag holds only while this page is in
 * front. Clicks reach onNextStep through ContentIntroFragment_ViewBinding.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.OnClick;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;

public class ContentIntroFragment extends BaseFragment {
    public static void start(BaseFragment fragment) {
        fragment.startFragment(new FragmentIntent(fragment, ContentIntroFragment.class));
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_intro;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getPagePriority() {
        // Returns the largest int, so no page can report a higher priority than this one.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, so a page shown on top of this one does not keep the fullscreen
        // window.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-added on each resume, including a return from the next page, which may have cleared
        // the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.onboarding_next)
    void onNextStep() {
        PlayerIntroFragment.start(this);
    }

    @Override
    public String getScreenType() {
        return "onboarding:value2";
    }

}

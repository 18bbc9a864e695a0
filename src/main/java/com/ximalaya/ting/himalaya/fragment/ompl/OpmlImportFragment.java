/*
 * Lists podcast apps the user can import OPML subscriptions from. Each tap logs an "Item Click"
 * event and opens the guide screen for that app. When the view is created, it checks which of
 * three apps are installed by matching the keys of OpmlUtils.THIRD_PODCAST against package names
 * of activities found by the package manager. Each click handler passes its flag, a package name
 * and a fixed index from 0 to 4 to OpmlImportGuideFragment.launch, where the index picks the guide
 * page and the flag styles the open button.
 */
package com.ximalaya.ting.himalaya.fragment.ompl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.utils.OpmlUtils;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.List;

public class OpmlImportFragment extends ToolBarFragment {

    @BindView(R.id.ll_others)
    LinearLayout mOthers;

    /**
     * Installed flags read by the click handlers. They start false and are written only by
     * loadInstalledPodcastApps or by the catch path in onViewCreated.
     */
    private boolean castboxInstalled = false;
    private boolean pocketCastInstalled = false;
    private boolean podcastPlayerInstalled = false;

    /**
     * Opens this screen on top of fragment, carrying viewDataModel in the arguments under
     * "key_view_data_model", the same key the guide screen's launch uses.
     */
    public static void launch(BaseFragment fragment, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(fragment, OpmlImportFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        fragment.startFragment(intent);
    }

    @OnClick(R.id.ll_itunes)
    void onItunesClick() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        // Each handler sets its own itemType on the cloned model, so the logged event tells the
        // rows apart.
        viewDataModel.itemType = "itunes";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        // iTunes always passes false, so the guide gets the faded button background. Index 0 also
        // makes the guide hide the button's container.
        OpmlImportGuideFragment.launch(this, viewDataModel, "iTunes", false, "com.google.android.apps.podcasts", 0);
    }

    @OnClick(R.id.ll_podcast_player)
    void onPodcastPlayerClick() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "podcast player";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        OpmlImportGuideFragment.launch(this, viewDataModel, "Podcast Player", podcastPlayerInstalled, "com.podcast.podcasts", 1);
    }

    @OnClick(R.id.ll_pocketcast)
    void onPocketcastClick() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "pocket cast";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        OpmlImportGuideFragment.launch(this, viewDataModel, "Pocket Cast", pocketCastInstalled, "au.com.shiftyjelly.pocketcasts", 2);
    }

    @OnClick(R.id.ll_castbox)
    void onCastboxClick() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "castbox";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        OpmlImportGuideFragment.launch(this, viewDataModel, "Castbox", castboxInstalled, "fm.castbox.audiobook.radio.podcast", 3);
    }

    @OnClick(R.id.ll_others)
    void onOthersClick() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "other apps";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        // Other Apps passes true with an empty package name. Index 4 hides the open button in the
        // guide, and openPackage returns early on an empty name anyway.
        OpmlImportGuideFragment.launch(this, viewDataModel, "Other Apps", true, "", 4);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.opml_import_title));

        try {
            // Runs each time the view is created, so the flags are recomputed whenever the view is
            // rebuilt.
            loadInstalledPodcastApps();
        } catch (Exception e) {
            // If the lookup fails, treat every app as installed
            castboxInstalled = true;
            pocketCastInstalled = true;
            podcastPlayerInstalled = true;
        }
    }

    /**
     * 获取已安装的音频app
     */
    void loadInstalledPodcastApps() {
        // A package counts as installed if any of its activities appears in the ACTION_MAIN query
        // result.
        Intent intent = new Intent("android.intent.action.MAIN");
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        PackageManager pm = getActivity().getPackageManager();
        // Each key is compared against the whole activity list, so k keys and n activities cost up
        // to k times n string compares. For example, if Castbox's package owns an activity in the
        // list, installed turns true at that match and castboxInstalled becomes true.
        for (String key : OpmlUtils.THIRD_PODCAST.keySet()) {
            boolean installed = false;
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (key.equals(resolveInfo.activityInfo.packageName) ) {
                    installed = true;
                    break;
                }
            }
            // Only these three package names update a flag. Other keys are checked but ignored,
            // and a name missing from the keys leaves its flag false.
            if (TextUtils.equals("au.com.shiftyjelly.pocketcasts", key)) {
                pocketCastInstalled = installed;
            } else if (TextUtils.equals("com.podcast.podcasts", key)) {
                podcastPlayerInstalled = installed;
            } else if (TextUtils.equals("fm.castbox.audiobook.radio.podcast", key)) {
                castboxInstalled = installed;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opml_import;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected String getPageName() {
        return "import";
    }

    @Override
    public boolean isNavigationEnabled() {
        return false;
    }

}

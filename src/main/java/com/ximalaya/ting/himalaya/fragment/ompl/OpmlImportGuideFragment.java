/*
 * Shows a web page explaining how to export OPML from one podcast app, plus a button to open that
 * app. launch packs the title, the installed flag, the package name and an index from 0 to 4 into
 * the arguments. onViewCreated reads them back, styles the button, hides it for indexes 0 and 4,
 * configures the WebView and loads guideUrls[index]. onClickOpen logs whether the app was reported
 * installed, then either launches the package through the PackageManager or shows a not-installed
 * toast.
 */
package com.ximalaya.ting.himalaya.fragment.ompl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.oneactivity.FragmentIntent;

public class OpmlImportGuideFragment extends ToolBarFragment {
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.btn_open)
    TextView mBtnOpen;
    @BindView(R.id.webview)
    WebView mWebview;

    private int index;

    /**
     * The test environment switches the host. Every guide URL below is this base plus an app key
     * and the system country.
     */
    private final String baseUrl = AppConfig.sEnvironment == AppConfig.Environment.ENVIRONMENT_TEST ? "https://test.podcasts.example/opml?app_name=" : "https://www.podcasts.example/opml?app_name=";
    /**
     * The order must match the index values passed by OpmlImportFragment, and an index outside 0
     * to 4 makes the array access in onViewCreated throw. For example, index 2 with
     * getSystemCountry returning "US" yields baseUrl + "adPocketCast&lang=US".
     */
    private String[] guideUrls = new String[]{
            baseUrl + "itunes&lang=" + LocationUtils.getSystemCountry(),
            baseUrl + "podcastPlayer&lang=" + LocationUtils.getSystemCountry(),
            baseUrl + "adPocketCast&lang=" + LocationUtils.getSystemCountry(),
            baseUrl + "castbox&lang=" + LocationUtils.getSystemCountry(),
            baseUrl + "adOtherApps&lang=" + LocationUtils.getSystemCountry(),
    };
    /**
     * Read from the "clickAble" argument. It decides the button's background and whether a tap
     * tries to launch the app.
     */
    private boolean clickable = false;

    public static void launch(BaseFragment fragment, ViewDataModel viewDataModel, String title, boolean clickable, String pkgName, int index) {
        FragmentIntent intent = new FragmentIntent(fragment, OpmlImportGuideFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putBoolean("clickAble", clickable);
        bundle.putString("pkgName", pkgName);
        bundle.putString("title", title);
        bundle.putInt("index", index); //0：iTunes，1：podcast player，2：pocketcast，3：castbox，4：other apps
        intent.setArguments(bundle);
        fragment.startFragment(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to false when the argument is absent, which gives the faded button and the
        // toast path.
        clickable = getArguments().getBoolean("clickAble", false);
        String appName = getArguments().getString("title");
        index = getArguments().getInt("index");
        setTitle(getArguments().getString("title"));
        mBtnOpen.setText(getString(R.string.opml_import_open) + " " + appName);
        if (clickable) {
            mBtnOpen.setBackgroundResource(R.drawable.bg_round_rect_red);
        } else {
            mBtnOpen.setBackgroundResource(R.drawable.bg_round_rect_99ff4444);
        }
        // Indexes 0 and 4 hide the whole fl_open container, so onClickOpen cannot be reached for
        // them. Indexes 1 to 3 keep it visible.
        switch (index) {
            case 0:
                findView(R.id.fl_open).setVisibility(View.GONE);
                break;
            case 4:
                findView(R.id.fl_open).setVisibility(View.GONE);
                break;
        }
        mProgressBar.setProgress(0);
        // setupWebView must run before loadUrl so the progress callback observes this load.
        setupWebView();
        mWebview.loadUrl(guideUrls[index]);
    }

    private void setupWebView() {
        //WebView配置
        WebSettings webSettings = mWebview.getSettings();
        if (webSettings != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            try {
                // Mixed content mode is set only above API 21. setJavaScriptEnabled sits in the
                // same try, so an exception from the first call skips enabling JavaScript.
                if (sdkVersion > 21) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);
            // Appends the app version to the default user agent. For example, if getVersionName
            // returns "3.1", the agent ends with " ListenApp/3.1 ".
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " ListenApp/" + Utils.getVersionName(AppConfig.sContext) + " ");
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Network loads stay allowed, while the app cache and file access are turned off.
            webSettings.setBlockNetworkLoads(false);
            webSettings.setAppCacheEnabled(false);
            webSettings.setAllowFileAccess(false);
        }
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        };
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden and never shown again here, so later page loads in this
                // WebView show no progress.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        mWebview.setWebViewClient(webViewClient);
    }

    @OnClick(R.id.btn_open)
    void onClickOpen() {
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        viewDataModel.itemType = "open app";
        // app_exist records the flag as the string "true" or "false".
        viewDataModel.addProperties("app_exist", String.valueOf(clickable));
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        if (clickable) {
            String pkgName = getArguments().getString("pkgName");
            openPackage(pkgName);
        } else {
            SnackbarUtils.showToast(getContext(), R.string.opml_not_install);
        }
    }

    private void openPackage(String pkgName) {
        // A null or empty package name does nothing, with no toast.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        PackageManager manager = getActivity().getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launch activity, for
        // example if it was removed after the flag was computed. A toast is shown in that case.
        Intent openIntent = manager.getLaunchIntentForPackage(pkgName);
        if (openIntent == null) {
            SnackbarUtils.showToast(getContext(), R.string.opml_not_install);
        } else {
            startActivity(openIntent);
        }
    }

    @Override
    protected String getPageName() {
        // The page name is "import:" plus the lower-cased title, for example "import:castbox" for
        // the title "Castbox".
        return "import:" + getArguments().getString("title").toLowerCase();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opml_guide;
    }

    @Override
    protected void initViews() {

    }

    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public boolean isNavigationEnabled() {
        return false;
    }

}

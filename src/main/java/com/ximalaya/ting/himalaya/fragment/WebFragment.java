/*
 * Loads one page in a WebView with JavaScript and DOM storage turned on, shows load progress in a
 * bar, and shows the page's own title in the toolbar when no title resource was given. The
 * arguments fix the address and the title. They also decide whether the signed-in session cookie
 * is set before loading, and whether links to other hosts are handed to an outside app. Back steps
 * through the WebView history before leaving, and onDestroyView stops and destroys the WebView.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;

/**
 * A web page of the app's server (terms, privacy, purchase and account pages, banner and link
 * targets) in a WebView under the toolbar. The toolbar shows the given title, or the page's own
 * when there is none; back goes back in the page's history first.
 */
public class WebFragment extends ToolBarFragment {

    private static final String KEY_URL = "key_url";
    private static final String KEY_TITLE_RES = "key_title_res";
    private static final String KEY_WITH_ACCOUNT = "key_with_account";
    private static final String KEY_LINKS_INSIDE = "key_links_inside";

    private String mUrl;
    private int mTitleRes;
    /**
     * Read once in readArguments. When true and a session exists, its cookie is set for mUrl
     * before the first load.
     */
    private boolean mWithAccount;
    private boolean mLinksInside;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * titleRes: the toolbar title, or 0 / -1 for the page's own title. withAccount: the page gets
     * the signed-in account's session (purchase and account pages). linksInside: links open in
     * this page; otherwise links to other sites go to the browser.
     */
    public static WebFragment newInstance(String url, int titleRes, boolean withAccount, boolean linksInside) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putInt(KEY_TITLE_RES, titleRes);
        args.putBoolean(KEY_WITH_ACCOUNT, withAccount);
        args.putBoolean(KEY_LINKS_INSIDE, linksInside);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing without a host fragment or with an empty address, so callers may pass either
     * unchecked.
     */
    public static void start(BaseFragment from, String url, int titleRes, boolean withAccount, boolean linksInside) {
        if (from != null && !TextUtils.isEmpty(url)) {
            from.startFragment(newInstance(url, titleRes, withAccount, linksInside));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        mUrl = bundle.getString(KEY_URL);
        mTitleRes = bundle.getInt(KEY_TITLE_RES, 0);
        mWithAccount = bundle.getBoolean(KEY_WITH_ACCOUNT);
        mLinksInside = bundle.getBoolean(KEY_LINKS_INSIDE);
    }

    @Override
    protected CharSequence getToolbarTitle() {
        // Any value of 0 or below gives no title here, which leaves the toolbar to
        // onReceivedTitle.
        return mTitleRes > 0 ? getString(mTitleRes) : null;
    }

    @Override
    public void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself; true means another app
                // took it.
                return openOutside(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A fixed title resource wins over whatever title the page reports, and empty page
                // titles are ignored.
                if (mTitleRes <= 0 && mToolbar != null && !TextUtils.isEmpty(title)) {
                    mToolbar.setTitle(title);
                }
            }
        });
        // Without an address nothing is loaded. This also means openOutside, which is reached only
        // from links in a loaded page, always has an mUrl to parse.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mWithAccount) {
            // The cookie must be in CookieManager before loadUrl so that the very first request
            // carries the session.
            String cookie = LoginManager.getInstance().getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                CookieManager.getInstance().setCookie(mUrl, cookie);
            }
        }
        mWebView.loadUrl(mUrl);
    }

    /** true when the link went to the browser instead of this page. */
    private boolean openOutside(String url) {
        // Links stay inside when the caller asked for that or when the address is empty.
        if (mLinksInside || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri start = Uri.parse(mUrl);
        // A link to the same host as the start page stays in the WebView. A link whose host
        // differs, or can't be read, goes on to the outside check.
        if (target.getHost() != null && target.getHost().equals(start.getHost())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, target);
        // When no app can open the address, the WebView loads it itself instead.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back first pops the page's own history, and only reaches the fragment's default once no
        // history is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is stopped and destroyed with the view. Nulling the field makes
            // onBackPressed fall through to the default afterwards.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}

/*
 * Sets up the shared app bar of full screens before subclasses see the view. It finds the spacer,
 * toolbar and app bar (through binding or by id), sizes the spacer to the status bar, applies
 * visibility, elevation, transparency and title, and adds a tappable back image at the toolbar's
 * start. Subclasses steer all of this by overriding the boolean hooks and getToolbarTitle, which
 * are read once per onViewCreated. On every onMyResume and setToolBarMode it pushes the menu mode
 * and the search action to a BaseActivity host.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.manager.ToolBarActionBuilder;
import com.ximalaya.ting.himalaya.presenter.IPresenter;

/**
 * A screen with the app bar layout of the screens (R.id.app_bar_layout, a status bar spacer
 * R.id.status_bar and R.id.toolBar): the spacer takes the status bar's height, the toolbar shows
 * the title and, unless the screen is a tab root, an up arrow that closes the screen.
 */
public abstract class ToolBarFragment<T extends IPresenter> extends BaseFragment<T> {
    @BindView(R.id.app_bar_layout)
    protected AppBarLayout mAppBarLayout;
    @BindView(R.id.status_bar)
    protected View mStatusBar;
    @BindView(R.id.toolBar)
    protected Toolbar mToolbar;
    /** The toolbar and its up button under the names some screens use. */
    protected Toolbar toolBar;
    protected ImageView backButton;

    /**
     * Menu mode sent to the host by updateMenu; it starts at 1 until setToolBarMode changes it.
     */
    private int mToolBarMode = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Toolbar setup runs before super.onViewCreated. A subclass's onViewCreated calls super
        // first, so it then finds toolBar and backButton ready and can replace the default title.
        findToolbarViews(view);
        initStatusBar();
        initToolbar();
        super.onViewCreated(view, savedInstanceState);
    }

    /** Screens whose view binding leaves out the toolbar get its views by id. */
    private void findToolbarViews(View view) {
        // The instanceof check rejects both a missing view and a view of another type under this
        // id, so a layout without an app bar leaves the field null and later steps skip it.
        if (mAppBarLayout == null && view.findViewById(R.id.app_bar_layout) instanceof AppBarLayout) {
            mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        }
        if (mStatusBar == null) {
            mStatusBar = view.findViewById(R.id.status_bar);
        }
        if (mToolbar == null && view.findViewById(R.id.toolBar) instanceof Toolbar) {
            mToolbar = (Toolbar) view.findViewById(R.id.toolBar);
        }
    }

    protected void initStatusBar() {
        if (mStatusBar == null) {
            return;
        }
        // Below KitKat, or when the subclass hides the spacer, it is set to GONE so it takes no
        // space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isStatusBarVisible()) {
            mStatusBar.setVisibility(View.VISIBLE);
            // The height is changed in place on the existing params, which is why requestLayout
            // must follow.
            mStatusBar.getLayoutParams().height = BaseUtil.getStatusBarHeight(mContext);
            mStatusBar.requestLayout();
        } else {
            mStatusBar.setVisibility(View.GONE);
        }
    }

    protected void initToolbar() {
        if (mToolbar == null) {
            return;
        }
        toolBar = mToolbar;
        if (mAppBarLayout != null) {
            // The app bar shows only when both hooks are true. isShowToolBar defaults to
            // shouldShowToolbar, so overriding either one works.
            mAppBarLayout.setVisibility(isShowToolBar() && isToolbarEnabled() ? View.VISIBLE : View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation exists only from Lollipop: 1 pixel when a divider is wanted, otherwise
                // 0.
                mAppBarLayout.setElevation(isShowToolbarDivider() ? 1f : 0f);
            }
            // Transparency is applied only when an app bar was found, and nothing here ever turns
            // it back.
            if (isToolBarTransparent()) {
                mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        CharSequence title = getToolbarTitle();
        // A null or empty title is shown as empty text. Subclasses that compute their title later
        // set it after this step.
        mToolbar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        // The back image is built once per toolbar instance. A new view brings a new toolbar and a
        // new image, and a repeated call on the same toolbar adds no duplicate.
        if (backButton == null || backButton.getParent() != mToolbar) {
            backButton = new ImageView(mToolbar.getContext());
            backButton.setImageResource(R.mipmap.ic_back);
            backButton.setScaleType(ImageView.ScaleType.CENTER);
            // 48 dp converted to pixels; for example, density 2.0 gives a 96 by 96 pixel square.
            int size = (int) (48 * mToolbar.getResources().getDisplayMetrics().density);
            // Index 0 places the image before the toolbar's other children, at the start edge.
            mToolbar.addView(backButton, 0, new Toolbar.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen first gets to consume the tap through onBackPressed, and it is
                    // closed only when that returns false.
                    if (!onBackPressed()) {
                        finishFragment();
                    }
                }
            });
        }
        // Visibility is recomputed on every call, including when the existing image is reused.
        backButton.setVisibility(isBackEnabled() && isNavigationEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the app bar shows at all.
     */
    protected boolean isShowToolBar() {
        return shouldShowToolbar();
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    /** Whether the host's search action shows for this screen. */
    protected boolean isSearchVisible() {
        return true;
    }

    /** Whether the list of this screen may be pulled down to reload. */
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    /** Whether the screen loads its data before it is shown (tab roots load when they open). */
    protected boolean isPreloadEnabled() {
        return true;
    }

    /** Whether the screen sets up a pull-to-refresh layout of its own. */
    protected boolean setupRefreshLayout() {
        return false;
    }

    /**
     * Whether the toolbar has an up arrow; tab roots have none.
     */
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Whether the up button shows; with {@link #isBackEnabled()}.
     */
    public boolean isNavigationEnabled() {
        return true;
    }

    protected boolean isStatusBarVisible() {
        return true;
    }

    protected boolean isShowToolbarDivider() {
        return true;
    }

    protected boolean isToolBarTransparent() {
        return false;
    }

    /**
     * The title shown when the screen opens.
     */
    protected CharSequence getToolbarTitle() {
        return null;
    }

    public void setTitle(CharSequence title) {
        // Before the view exists mToolbar is null, and the title is dropped rather than stored.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    public void setTitle(@StringRes int resId) {
        setTitle(getStringSafe(resId));
    }

    public void setToolbarTitle(CharSequence title) {
        setTitle(title);
    }

    public void setToolbarTitle(@StringRes int resId) {
        setTitle(resId);
    }

    public void setToolBarTitle(CharSequence title) {
        setTitle(title);
    }

    /**
     * The menu mode handed to the host with this screen's toolbar actions.
     */
    public void setToolBarMode(int mode) {
        // The new mode is sent at once instead of waiting for the next resume.
        mToolBarMode = mode;
        updateMenu();
    }

    public Runnable getSearchAction() {
        return null;
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Sent again on every resume, so the host's menu matches whichever screen has come to the
        // front.
        updateMenu();
    }

    public void updateMenu() {
        // Hosts that are not a BaseActivity get nothing. When isSearchVisible is false, null is
        // passed as the search action, and getSearchAction itself returns null unless a subclass
        // overrides it.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateMenuActionBuilder(ToolBarActionBuilder.with()
                    .menuMode(mToolBarMode)
                    .searchAction(isSearchVisible() ? getSearchAction() : null));
        }
    }
}

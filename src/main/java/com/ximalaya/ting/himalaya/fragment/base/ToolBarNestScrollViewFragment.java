/*
 * Base fragment for scrolling screens that have a status-bar spacer and a Toolbar installed as the
 * activity's support action bar. After the views are bound, onViewCreated sizes the spacer and
 * installs the toolbar, and only then runs the parent's setup. Each resume sends the hosting
 * activity a menu description built from menuMode and six Runnable getters, all of which return
 * null unless a subclass overrides them. Subclasses can assign menuMode directly or through
 * setMenuMode, and the change applies at the next updateMenu call.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.manager.ToolBarActionBuilder;
import com.ximalaya.ting.himalaya.presenter.BasePresenter;

public abstract class ToolBarNestScrollViewFragment<T extends BasePresenter> extends BaseNestScrollViewFragment<T> {

    /**
     * The view binder fills these three fields from the layout ids; initToolbar throws if the app
     * bar or toolbar is missing.
     */
    @BindView(R.id.app_bar_layout)
    protected AppBarLayout mAppBarLayout;
    @BindView(R.id.status_bar)
    protected View mStatusBar;
    @BindView(R.id.toolBar)
    protected Toolbar mToolbar;

    /**
     * Passed to the menu builder on every updateMenu call; it starts at 1 and is protected, so
     * subclasses may also assign it directly.
     */
    protected int menuMode = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // These run before super.onViewCreated, so the toolbar is already the support action bar
        // when the parent's setup runs.
        initStatusBar();
        initToolbar();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initStatusBar() {
        // From KitKat on, the spacer is shown and its height is set to BaseUtil's status-bar
        // height. requestLayout is needed because editing the LayoutParams field alone does not
        // start a new layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mStatusBar.setVisibility(View.VISIBLE);
            mStatusBar.getLayoutParams().height = BaseUtil.getStatusBarHeight(getActivity());
            mStatusBar.requestLayout();
        } else {
            mStatusBar.setVisibility(View.GONE);
        }
    }

    protected void initToolbar() {
        // The host activity must be an AppCompatActivity; otherwise the cast below throws
        // ClassCastException.
        if (mAppBarLayout == null || mToolbar == null) {
            throw new IllegalStateException("The subclass of ToolbarActivity must contain a toolbar.");
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // This must follow setSupportActionBar so the flag applies to this toolbar rather than to
        // any earlier action bar.
        setDisplayHomeAsUp(showHomeAsUp());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation takes raw pixels, so this is 1px, not 1dp.
            mAppBarLayout.setElevation(1f);
        }
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    protected void setDisplayHomeAsUp(boolean showHome) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHome);
        }
    }

    /**
     * Override and return false to hide the up arrow; it is read once, during initToolbar.
     */
    protected boolean showHomeAsUp() {
        return true;
    }

    /**
     * Writes directly to the toolbar, so it only works while the views are bound and mToolbar is
     * non-null.
     */
    protected void setTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }

    protected void setTitleRes(@StringRes int res) {
        mToolbar.setTitle(res);
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // The activity's menu is rebuilt on every resume, so it reflects this fragment's current
        // actions and menuMode.
        updateMenu();
    }

    public void updateMenu() {
        // Does nothing under an activity that is not a BaseActivity. Every getter is called again
        // on each call, so overrides can return different actions over time.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateMenuActionBuilder(ToolBarActionBuilder.with()
                    .menuMode(menuMode)
                    // 搜索
                    .searchAction(getSearchAction())
                    // 分享
                    .shareAction(getShareAction())
                    // 删除
                    .deleteAction(getDeleteAction())
                    // 取消/退出
                    .cancelAction(getCancelAction())
                    // 批量下载
                    .batchDownloadAction(getBatchDownloadAction())
                    // 发送
                    .sendAction(getSendAction()));
        }
    }

    /**
     * Only stores the mode; call updateMenu afterwards for it to take effect.
     */
    public void setMenuMode(int mode) {
        menuMode = mode;
    }

    /**
     * A null result leaves that menu slot without an action; subclasses override only the getters
     * they need.
     */
    public Runnable getSearchAction() {
        return null;
    }

    public Runnable getShareAction() {
        return null;
    }

    public Runnable getDeleteAction() {
        return null;
    }

    public Runnable getCancelAction() {
        return null;
    }

    public Runnable getBatchDownloadAction() {
        return null;
    }

    public Runnable getSendAction() {
        return null;
    }
}

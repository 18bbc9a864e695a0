/*
 * Base fragment for list screens that matches the scroll-view base. It sizes a status-bar spacer
 * and installs the Toolbar as the support action bar before the parent's onViewCreated runs. On
 * every resume it sends the activity a menu built from menuMode and seven Runnable getters. A
 * click on the toolbar calls setupRecyclerView, an empty hook for subclasses. Here menuMode is
 * private, so subclasses change it only through setMenuMode, and isHomeAsUpEnabled controls the up
 * arrow.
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
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.manager.ToolBarActionBuilder;
import com.ximalaya.ting.himalaya.presenter.BasePresenter;

public abstract class ToolBarRecycleViewFragment<T extends BasePresenter, E, S extends BaseRecyclerAdapter<E>> extends BaseRecyclerViewFragment<T, E, S> {

    @BindView(R.id.app_bar_layout)
    protected AppBarLayout mAppBarLayout;
    @BindView(R.id.status_bar)
    protected View mStatusBar;
    @BindView(R.id.toolBar)
    protected Toolbar mToolbar;

    /**
     * Private, so subclasses change it only through setMenuMode; the default is 1.
     */
    private int menuMode = 1;

    /**
     * Override and return false to hide the home-as-up button.
     */
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super.onViewCreated, so the toolbar is already the support action bar when
        // the parent's setup runs.
        initStatusBar();
        initToolbar();
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initStatusBar() {
        // From KitKat on, the spacer is sized to BaseUtil's status-bar height. requestLayout is
        // needed because changing the LayoutParams field alone does not re-layout the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mStatusBar.setVisibility(View.VISIBLE);
            mStatusBar.getLayoutParams().height = BaseUtil.getStatusBarHeight(getActivity());
            mStatusBar.requestLayout();
        } else {
            mStatusBar.setVisibility(View.GONE);
        }
    }

    protected void initToolbar() {
        // The host must be an AppCompatActivity for the cast below. Before the toolbar is
        // installed, a click listener is attached that sends every toolbar click through
        // adjustNoNetLayout to setupRecyclerView.
        if (mAppBarLayout == null || mToolbar == null) {
            throw new IllegalStateException("The subclass of ToolbarActivity must contain a toolbar.");
        }
        // toolbar点击事件
        mToolbar.setOnClickListener(this::adjustNoNetLayout);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // 是否显示toolbar -》返回按钮
        setDisplayHomeAsUp(isHomeAsUpEnabled());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation takes raw pixels, so this is 1px on Lollipop and later.
            mAppBarLayout.setElevation(1f);
        }
    }

    /**
     * Adapts the click-listener signature to the no-argument hook; the clicked view is ignored.
     */
    private void adjustNoNetLayout(View view) {
        setupRecyclerView();
    }

    // Called when the toolbar is clicked; subclasses may override.
    protected void setupRecyclerView() {
    }

    /**
     * Only sets the toolbar title from the given string resource.
     */
    protected void showHeaderState(@StringRes int res) {
        mToolbar.setTitle(res);
    }

    protected void setTitle(CharSequence title) {
        mToolbar.setTitle(title);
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

    @Override
    public void onMyResume() {
        super.onMyResume();
        // The menu is rebuilt on every resume, so it shows this fragment's actions and its current
        // menuMode.
        updateMenu();
    }

    public void updateMenu() {
        // Does nothing under a non-BaseActivity host. The delete slot is filled from refreshOrStop
        // and the cancel slot from isHeaderVisible, and this variant also fills a moreAction slot.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).updateMenuActionBuilder(ToolBarActionBuilder.with()
                    .menuMode(menuMode)
                    // 搜索
                    .searchAction(getSearchAction())
                    // 分享
                    .shareAction(getShareAction())
                    // 删除
                    .deleteAction(refreshOrStop())
                    // 取消/退出
                    .cancelAction(isHeaderVisible())
                    // 更多
                    .moreAction(getMoreAction())
                    // 批量下载
                    .batchDownloadAction(getBatchDownloadAction())
                    // 发送
                    .sendAction(getSendAction()));
        }
    }

    /**
     * Stored only; it takes effect at the next updateMenu call.
     */
    public void setMenuMode(int mode) {
        menuMode = mode;
    }

    /**
     * A null result leaves that menu slot without an action; subclasses override what they need.
     */
    public Runnable getSearchAction() {
        return null;
    }

    public Runnable getShareAction() {
        return null;
    }

    /**
     * Supplies the Runnable for the delete slot; null by default.
     */
    public Runnable refreshOrStop() {
        return null;
    }

    /**
     * Supplies the Runnable for the cancel slot; null by default.
     */
    public Runnable isHeaderVisible() {
        return null;
    }

    public Runnable getBatchDownloadAction() {
        return null;
    }

    public Runnable getMoreAction() {
        return null;
    }

    public Runnable getSendAction() {
        return null;
    }
}

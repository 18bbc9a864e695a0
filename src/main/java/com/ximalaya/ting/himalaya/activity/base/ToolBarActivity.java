/*
 * Makes the layout's toolbar the support action bar once views are bound, and wires its navigation
 * button to close the screen through onBackFinish, which subclasses may override.
 */
package com.ximalaya.ting.himalaya.activity.base;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.presenter.IPresenter;

/**
 * An activity whose layout has a toolbar (R.id.toolBar): it becomes the action bar, shows the
 * activity title and an up arrow that leaves the screen when {@link #canBack()} allows.
 */
public abstract class ToolBarActivity<P extends IPresenter> extends BaseActivity<P> {
    @BindView(R.id.toolBar)
    protected Toolbar mToolbar;

    @Override
    protected void onViewBound() {
        super.onViewBound();
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(canBack());
        }
        // canBack() is asked again on every tap, so a subclass whose answer changes later alters
        // what a tap does, but not whether the arrow set above is shown.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canBack()) {
                    onBackFinish();
                }
            }
        });
    }

    /**
     * Whether the up arrow shows and leaves the screen.
     */
    protected boolean canBack() {
        return true;
    }

    /**
     * The up arrow was pressed.
     */
    public void onBackFinish() {
        finish();
    }
}

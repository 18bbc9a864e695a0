/*
 * Connects ClearCacheActivity's two size labels and its click handler to views found under a root
 * view, and undoes that in unbind. The constructor looks up both labels and both clear rows, and
 * routes a click on either row into onRlClearClicked with the tapped view. It keeps the rows so
 * that unbind can detach their listeners. unbind works once: it nulls the target's fields and its
 * own references, then lets the parent binding clear its part.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity_ViewBinding;

public class ClearCacheActivity_ViewBinding extends ToolBarActivity_ViewBinding {
    private ClearCacheActivity target;
    private View viewRlClearDownload;
    private View viewRlClearOthers;

    @UiThread
    public ClearCacheActivity_ViewBinding(ClearCacheActivity target) {
        // The window's decor view is used as the root, so lookups cover the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ClearCacheActivity_ViewBinding(final ClearCacheActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has the wrong type, so the
        // layout ids and the field types must stay in step.
        target.mTvDownloadedSize = Utils.findRequiredViewAsType(source, R.id.tv_downloaded_size, "field 'mTvDownloadedSize'", TextView.class);
        target.mTvOthersSize = Utils.findRequiredViewAsType(source, R.id.tv_others_size, "field 'mTvOthersSize'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_clear_download, "method 'onRlClearClicked'");
        viewRlClearDownload = view;
        // The debouncing listener filters rapid repeat taps, so a quick double tap does not reach
        // the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRlClearClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_others, "method 'onRlClearClicked'");
        viewRlClearOthers = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRlClearClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ClearCacheActivity target = this.target;
        // A null target marks an instance that was already unbound; a second call fails fast
        // instead of touching fields that are already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvDownloadedSize = null;
        target.mTvOthersSize = null;

        // Listeners are removed so that the rows no longer reference the activity after unbinding.
        viewRlClearDownload.setOnClickListener(null);
        viewRlClearDownload = null;
        viewRlClearOthers.setOnClickListener(null);
        viewRlClearOthers = null;

        super.unbind();
    }
}

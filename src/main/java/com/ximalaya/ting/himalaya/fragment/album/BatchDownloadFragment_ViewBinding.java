/*
 * Connects the fragment's annotated view fields and click handler to the inflated layout. The
 * constructor looks up each required view by id, casts it into the matching fragment field, and
 * for the four clickable views installs a debouncing listener that forwards to the fragment's
 * single onClick. The clickable views are also kept here so unbind can detach their listeners
 * after nulling the fragment's fields. Unbinding a second time throws.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment_ViewBinding;

public class BatchDownloadFragment_ViewBinding extends ToolBarRecycleViewFragment_ViewBinding  {
    private BatchDownloadFragment target;

    /**
     * Kept only so unbind can remove the click listeners after the fragment's own fields are
     * cleared.
     */
    private View checkAllView;
    private View selectPageView;
    private View startDownloadView;
    private View checkAllTextView;

    @UiThread
    public BatchDownloadFragment_ViewBinding(final BatchDownloadFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The description string is used in the error raised when a required view is missing from
        // the layout.
        view = Utils.findRequiredView(source, R.id.checkbox_all, "field 'mCheckAll' and method 'onClick'");
        target.mCheckAll = Utils.castView(view, R.id.checkbox_all, "field 'mCheckAll'", CheckBox.class);
        checkAllView = view;
        // Each listener forwards the tapped view to the same onClick, which tells the buttons
        // apart by view id; debouncing drops rapid repeated taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_page, "field 'mSelectPageBtn' and method 'onClick'");
        target.mSelectPageBtn = Utils.castView(view, R.id.tv_select_page, "field 'mSelectPageBtn'", TextView.class);
        selectPageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_start_batch_download, "field 'mStartDownloadBtn' and method 'onClick'");
        target.mStartDownloadBtn = Utils.castView(view, R.id.tv_start_batch_download, "field 'mStartDownloadBtn'", TextView.class);
        startDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The select layout is bound as a plain View with no click listener.
        target.mSelectLayout = Utils.findRequiredView(source, R.id.select_layout, "field 'mSelectLayout'");
        view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'mCheckAllTv' and method 'onClick'");
        target.mCheckAllTv = Utils.castView(view, R.id.tv_select_all, "field 'mCheckAllTv'", TextView.class);
        checkAllTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        BatchDownloadFragment target = this.target;
        // The target is set to null right after this check, so a second unbind call fails here
        // instead of touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mCheckAll = null;
        target.mSelectPageBtn = null;
        target.mStartDownloadBtn = null;
        target.mSelectLayout = null;
        target.mCheckAllTv = null;


        // Listeners are detached before the stored views are released so the views no longer
        // reference the fragment.
        checkAllView.setOnClickListener(null);
        checkAllView = null;
        selectPageView.setOnClickListener(null);
        selectPageView = null;
        startDownloadView.setOnClickListener(null);
        startDownloadView = null;
        checkAllTextView.setOnClickListener(null);
        checkAllTextView = null;

        // The parent binding is released last, after this class's own fields.
        super.unbind();
    }
}

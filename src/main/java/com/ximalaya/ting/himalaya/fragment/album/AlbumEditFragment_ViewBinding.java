/*
 * Connects AlbumEditFragment's annotated fields and click methods to the inflated layout, after
 * the base class binds its own views. The constructor looks up each required view by id and stores
 * it in the fragment. It gives the four clickable views DebouncingOnClickListeners that call the
 * fragment's handlers. unbind clears the fragment's fields and those listeners, and is allowed
 * once per binding.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment_ViewBinding;

public class AlbumEditFragment_ViewBinding extends ToolBarNestScrollViewFragment_ViewBinding {
    /**
     * Null after unbind. This is how a second unbind call is detected.
     */
    private AlbumEditFragment target;

    /**
     * These four references are kept only so unbind can detach their click listeners.
     */
    private View viewAlbumCover;
    private View viewSubmit;
    private View viewOutside;
    private View viewCategory;

    @UiThread
    public AlbumEditFragment_ViewBinding(final AlbumEditFragment target, View source) {
        // Must run first, so the base class binds its own views before this class binds the
        // fragment's.
        super(target, source);

        this.target = target;

        View view;
        target.mIvAlbumCoverBg = Utils.findRequiredViewAsType(source, R.id.iv_album_cover_bg, "field 'mIvAlbumCoverBg'", ImageView.class);
        // The view is looked up once and used both as the field value and as the click source. A
        // missing required view makes ButterKnife throw with the quoted description.
        view = Utils.findRequiredView(source, R.id.iv_album_cover, "field 'mIvAlbumCover' and method 'onAlbumCoverClicked'");
        target.mIvAlbumCover = Utils.castView(view, R.id.iv_album_cover, "field 'mIvAlbumCover'", ImageView.class);
        viewAlbumCover = view;
        // The debouncing listener drops clicks that arrive too close together, so one tap does not
        // start a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumCoverClicked();
            }
        });
        target.mEtAlbumTitle = Utils.findRequiredViewAsType(source, R.id.et_album_title, "field 'mEtAlbumTitle'", EditText.class);
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mBtnSubmit' and method 'onSubmitClicked'");
        target.mBtnSubmit = Utils.castView(view, R.id.tv_submit, "field 'mBtnSubmit'", TextView.class);
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_outside, "method 'onClickOutside'");
        viewOutside = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOutside();
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_category, "method 'onCategoryClicked'");
        viewCategory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCategoryClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field nulled first, so a repeated call fails
        // fast instead of clearing fields twice.
        AlbumEditFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvAlbumCoverBg = null;
        target.mIvAlbumCover = null;
        target.mEtAlbumTitle = null;
        target.mTvCategory = null;
        target.mBtnSubmit = null;

        viewAlbumCover.setOnClickListener(null);
        viewAlbumCover = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
        viewOutside.setOnClickListener(null);
        viewOutside = null;
        viewCategory.setOnClickListener(null);
        viewCategory = null;

        // The base class releases its own bindings last, after this class's fields and listeners
        // are cleared.
        super.unbind();
    }
}

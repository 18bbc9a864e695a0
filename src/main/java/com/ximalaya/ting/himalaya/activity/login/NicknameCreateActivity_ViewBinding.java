/*
 * Connects NicknameCreateActivity's five annotated view fields and its three click handlers to
 * views in the window or in a given root, and clears them in unbind. The back button and the done
 * button are each both a field and a click target, so each lookup is cast for the field and also
 * stored here. The outside layout is stored only for its listener. unbind nulls the fields,
 * detaches all three listeners and throws if it is called a second time.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class NicknameCreateActivity_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind; a null value afterwards marks the bindings as already released.
     */
    private NicknameCreateActivity target;

    /**
     * Views whose listeners unbind must remove; the activity has no field for the outside layout,
     * so this object is the only place that reference lives.
     */
    private View view2131755245;
    private View view2131755239;
    private View view2131755241;

    @UiThread
    public NicknameCreateActivity_ViewBinding(NicknameCreateActivity target) {
        // Searches the whole decor view, so it only works after the content layout is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NicknameCreateActivity_ViewBinding(final NicknameCreateActivity target, View source) {
        this.target = target;

        View view;
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onImgBackClicked'");
        target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
        view2131755245 = view;
        // Debounced: taps in quick succession reach onImgBackClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onImgBackClicked();
            }
        });
        // A missing id or a wrong view class throws here, and the message names the quoted field.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_create_nickname_hint, "field 'mTvTitle'", TextView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_nickname_input, "field 'mEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_done, "field 'mBtnDone' and method 'onBtnDoneClicked'");
        target.mBtnDone = Utils.castView(view, R.id.tv_done, "field 'mBtnDone'", TextView.class);
        view2131755239 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnDoneClicked();
            }
        });
        // Required even without a field: a layout without ll_outside throws, and the message names
        // onClickOutside.
        view = Utils.findRequiredView(source, R.id.ll_outside, "method 'onClickOutside'");
        view2131755241 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOutside();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NicknameCreateActivity target = this.target;
        // A second call throws here instead of reaching the view fields already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mScrollView = null;
        target.mImgBack = null;
        target.mTvTitle = null;
        target.mEditText = null;
        target.mBtnDone = null;

        // Detaching the listeners drops the anonymous classes that captured the activity.
        view2131755245.setOnClickListener(null);
        view2131755245 = null;
        view2131755239.setOnClickListener(null);
        view2131755239 = null;
        view2131755241.setOnClickListener(null);
        view2131755241 = null;
    }
}

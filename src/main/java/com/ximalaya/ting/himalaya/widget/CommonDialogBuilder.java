/*
 * Builds and shows a custom alert dialog from the dialog_alert layout. Setters record texts, flags
 * and callbacks and return the builder for chaining. A show method then calls initMain, which
 * shows the dialog, installs the layout and applies those values, and then wires the buttons. A
 * static flag stops a second builder's dialog from showing while one is open. On dismiss, a weakly
 * held listener clears that flag, unregisters the dialog from a BaseActivity host and calls
 * destroy(), which releases views and callbacks.
 */
package com.ximalaya.ting.himalaya.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.utils.TimeUtils2;

import java.lang.ref.WeakReference;

public class CommonDialogBuilder {
    private Context context; //context
    private AlertDialog dialog;
    private View layout;
    private TextView msgTv;
    private TextView titleTv;
    private TextView cancelBtn;
    private TextView okBtn;
    private TextView neutralBtn;

    /**
     * Empty by default, so initMain hides the title row unless a non-empty title is set.
     */
    private String title = ""; //dialog的title
    private CharSequence message = "Confirm ?"; //对话框的内容文字
    /**
     * Field initializers run before the constructor body, so AppConfig.appContext must be set
     * before any builder is created.
     */
    private String okBtnText = AppConfig.appContext.getString(R.string.ok);
    private String neutralBtnText = "Ignore";
    private String cancelBtnText = AppConfig.appContext.getString(R.string.cancel);

    //dialog的设置
    private boolean cancelable = true;
    //点击外部是否关闭dialog
    private boolean outsideTouchCancel = true;
    //点击外部是否执行动作
    private boolean outsideTouchExecCallback = false;
    private boolean titleVisibility = true;
    /**
     * Third condition, with outsideTouchCancel and outsideTouchExecCallback, for applyCancel to
     * attach the cancel-callback listener.
     */
    private boolean cancelApplyToButton = true;
    /**
     * Applies to the ok and cancel buttons only; the neutral button dismisses whether or not this
     * is set.
     */
    private boolean clickToDismiss = true;
    /**
     * Lets initMain show even when haveDialogShow is already true.
     */
    private boolean forceShowDialog = false;
    /**
     * Color resource id; 0 means no override, and applyOk then leaves the layout's color.
     */
    private int okBtnTextColor;

    //点击事件
    private DialogCallback okCallback;
    private DialogCallback cancelCallback;
    private DialogCallback neutralCallback;
    private UrlCallback urlCallback;

    private ViewDataModel mParentViewDataModel;
    private String mPopupSectionType;
    /**
     * Static, so it is shared by every builder. initMain sets it after show() and the dismiss
     * listener clears it, so while one dialog is open, later builders skip showing unless they set
     * forceShowDialog.
     */
    private static boolean haveDialogShow;

    private DialogInterface.OnKeyListener onKeyListener;

    /**
     * Assigned to the dialog only in initMain, so setOnDismissListener must be called before a
     * show method for the replacement to apply.
     */
    private InnerOnDismissListener onDismissListener = new InnerOnDismissListener(this);

    /**
     * Static nested class with a weak reference, so the listener held by the dialog does not keep
     * the builder reachable.
     */
    private static class InnerOnDismissListener implements DialogInterface.OnDismissListener {

        final WeakReference<CommonDialogBuilder> refCommonDialogBuilder;


        private InnerOnDismissListener(CommonDialogBuilder commonDialogBuilder) {
            refCommonDialogBuilder = new WeakReference<>(commonDialogBuilder);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Cleared before the reference check, so the global flag resets even if the builder
            // has already been collected.
            haveDialogShow = false;
            CommonDialogBuilder commonDialogBuilder = refCommonDialogBuilder.get();
            if (commonDialogBuilder == null) {
                return;
            }

            if (commonDialogBuilder.context instanceof BaseActivity) {
                ((BaseActivity) commonDialogBuilder.context).removeDialog(commonDialogBuilder.dialog);
            }

            // Releases listeners and views; after this every field used by the show methods is
            // null, so this builder cannot show again.
            commonDialogBuilder.destroy();
        }
    }

    private CommonDialogBuilder() {
    }

    /**
     * @param context 此context不能传ApplicationContext
     */
    @SuppressLint("NewApi")
    public CommonDialogBuilder(@Nullable Context context) {
        // With a null context, falls back to the stored context reference. If that is also empty,
        // the constructor returns with every view field null, so each setter that touches views
        // does nothing and initMain returns early.
        if (context == null) {
            context = AppConfig.contextRef.get();
            if (context == null) {
                return;
            }
        }
        this.context = context;
        // The dialog is created here but not shown; its content is replaced with layout inside
        // initMain.
        dialog = new AlertDialog.Builder(context).create();
        // Inflated with no parent; initMain attaches it to the dialog window as its content view.
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);

        if (layout != null) {
            msgTv = (TextView) layout.findViewById(R.id.msg_tv);
            titleTv = (TextView) layout.findViewById(R.id.title_tv);
            cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
            okBtn = (TextView) layout.findViewById(R.id.ok_btn);
            neutralBtn = (TextView) layout.findViewById(R.id.neutral_btn);
        }
    }

    public static CommonDialogBuilder with(@Nullable Context context) {
        return new CommonDialogBuilder(context);
    }

    public CommonDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setTitleVisibility(boolean title_visibility) {
        this.titleVisibility = title_visibility;
        return this;
    }

    /**
     * Resource-id overloads like this one need a context and leave the old value in place when the
     * builder has none.
     */
    public CommonDialogBuilder setTitle(int title) {
        if (context != null) {
            this.title = context.getString(title);
        }
        return this;
    }

    public CommonDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public CommonDialogBuilder setMessage(int message) {
        if (context != null) {
            this.message = context.getString(message);
        }
        return this;
    }

    public CommonDialogBuilder setOkBtn(String text) {
        this.okBtnText = text;
        return this;
    }

    public CommonDialogBuilder setOkBtn(int text) {
        if (context != null) {
            this.okBtnText = context.getString(text);
        }
        return this;
    }

    /**
     * textColorRes is stored as a resource id and resolved with ContextCompat in applyOk only when
     * it is non-zero.
     */
    public CommonDialogBuilder setOkBtn(String text, @ColorRes int textColorRes, DialogCallback callback) {
        this.okBtnText = text;
        this.okCallback = callback;
        this.okBtnTextColor = textColorRes;
        return this;
    }

    public CommonDialogBuilder setOkBtn(String text, DialogCallback callback) {
        this.okBtnText = text;
        this.okCallback = callback;
        return this;
    }

    public CommonDialogBuilder setOkBtn(DialogCallback callback) {
        this.okCallback = callback;
        return this;
    }

    public CommonDialogBuilder setOkBtn(int text, DialogCallback callback) {
        if (context != null) {
            this.okBtnText = context.getString(text);
        }
        this.okCallback = callback;
        return this;
    }

    public CommonDialogBuilder setNeutralBtn(String text, DialogCallback callback) {
        this.neutralBtnText = text;
        this.neutralCallback = callback;
        return this;
    }

    public CommonDialogBuilder setNeutralBtn(int text, DialogCallback callback) {
        if (context != null) {
            this.neutralBtnText = context.getString(text);
        }
        this.neutralCallback = callback;
        return this;
    }

    public CommonDialogBuilder setCancelBtn(String text, DialogCallback callback) {
        this.cancelBtnText = text;
        this.cancelCallback = callback;
        return this;
    }

    public CommonDialogBuilder setCancelBtn(int text, DialogCallback callback) {
        if (context != null) {
            this.cancelBtnText = context.getString(text);
        }
        this.cancelCallback = callback;
        return this;
    }

    public CommonDialogBuilder setCancelBtn(DialogCallback callback) {
        this.cancelCallback = callback;
        return this;
    }

    public CommonDialogBuilder setClickToDismiss(boolean clickToDismiss) {
        this.clickToDismiss = clickToDismiss;
        return this;
    }

    public CommonDialogBuilder setCancelBtn(String text) {
        this.cancelBtnText = text;
        return this;
    }

    public CommonDialogBuilder setCancelBtn(int text) {
        if (context != null) {
            this.cancelBtnText = context.getString(text);
        }
        return this;
    }

    /**
     * Size is in scaled pixels, the unit TextView.setTextSize(float) uses; zero or negative values
     * are ignored.
     */
    public CommonDialogBuilder setTitleTextSize(float size) {
        if (size > 0 && titleTv != null) {
            titleTv.setTextSize(size);
        }
        return this;
    }

    public CommonDialogBuilder setMsgTextSize(float size) {
        if (size > 0 && msgTv != null) {
            msgTv.setTextSize(size);
        }
        return this;
    }

    /**
     * Unlike the resource-id variants, this does not need a context, only the views found at
     * construction.
     */
    public CommonDialogBuilder setBtnTextSize(float size) {
        if (size > 0) {
            if (cancelBtn != null) {
                cancelBtn.setTextSize(size);
            }
            if (okBtn != null) {
                okBtn.setTextSize(size);
            }
            if (neutralBtn != null) {
                neutralBtn.setTextSize(size);
            }
        }
        return this;
    }

    /**
     * Takes a dimension resource id, not a size; the resolved value is applied in raw pixels.
     */
    public CommonDialogBuilder setTitleTextSizeId(int size) {
        if (size > 0 && titleTv != null && context != null) {
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(size));
        }
        return this;
    }

    public CommonDialogBuilder setMsgPaddingTopBottom(int padding) {
        if (padding > 0 && msgTv != null && context != null) {
            // The same dimension resource is applied to top and bottom, and left and right padding
            // are set to 0.
            msgTv.setPadding(0, context.getResources().getDimensionPixelOffset(padding), 0, dialog.getContext().getResources().getDimensionPixelOffset(padding));
        }
        return this;
    }

    public CommonDialogBuilder setMsgTextSizeId(int size) {
        if (size > 0 && msgTv != null && context != null) {
            msgTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(size));
        }
        return this;
    }

    public CommonDialogBuilder setBtnTextSizeId(int size) {
        if (size > 0 && context != null) {
            // The parameter is reused to hold the resolved pixel size for all three buttons.
            size = context.getResources().getDimensionPixelSize(size);
            if (cancelBtn != null) {
                cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (okBtn != null) {
                okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (neutralBtn != null) {
                neutralBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        return this;
    }

    /**
     * Passes the value to setMaxLines on the message view, so it caps the number of visible lines.
     */
    public CommonDialogBuilder setMsgMinLines(int maxLines) {
        if (msgTv != null) {
            msgTv.setMaxLines(maxLines);
        }
        return this;
    }

    public CommonDialogBuilder setMsgGravity(int gravity) {
        if (msgTv != null) {
            msgTv.setGravity(gravity);
        }
        return this;
    }

    /**
     * Turning cancelable off also turns off outside-touch cancel and its callback. A later
     * setOutsideTouchCancel(true) would turn outside-touch cancel back on, so call order matters.
     */
    public CommonDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (!cancelable) {
            setOutsideTouchCancel(false);
            setOutsideTouchExecCallback(false);
        }
        return this;
    }

    public CommonDialogBuilder setForceShowDialog(boolean forceShowDialog) {
        this.forceShowDialog = forceShowDialog;
        return this;
    }

    public CommonDialogBuilder setOutsideTouchCancel(boolean cancel) {
        // Turning outside-touch cancel off also drops the callback flag, since that callback only
        // fires from a cancel.
        if (!cancel) {
            this.outsideTouchExecCallback = false;
        }
        this.outsideTouchCancel = cancel;
        return this;
    }

    public CommonDialogBuilder setOutsideTouchExecCallback(boolean exec) {
        this.outsideTouchExecCallback = exec;
        return this;
    }

    public CommonDialogBuilder setUrlCallback(UrlCallback callback) {
        this.urlCallback = callback;
        return this;
    }

    public CommonDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
        return this;
    }

    public CommonDialogBuilder setParentViewDataModel(ViewDataModel model) {
        this.mParentViewDataModel = model;
        return this;
    }

    public CommonDialogBuilder setPopupSectionType(String popupSectionType) {
        this.mPopupSectionType = popupSectionType;
        return this;
    }

    /**
     * Shows title and message only: the whole button row is hidden, so the dialog closes only by
     * cancel or dismiss.
     */
    public void showAlert() {
        initMain();
        if (layout != null) {
            layout.findViewById(R.id.btn_layout).setVisibility(View.GONE);
        }
    }


    public void showWarning() {
        initMain();
        // Buttons are wired after initMain, which returns early when showing is blocked; the apply
        // methods still configure the views in that case.
        applyNeutral(false);
        applyCancel(false);
        applyOk(true);
    }

    public void showConfirm() {
        initMain();
        applyOk(true);
        applyCancel(true);
        applyNeutral(false);
    }

    public void showMultiButton() {
        initMain();
        applyOk(true);
        applyCancel(true);
        applyNeutral(true);
    }

    /**
     * Clears the click and key listeners and the message movement method so the views drop their
     * references, then nulls every view and callback field. isShowing then returns false and show
     * methods become no-ops.
     */
    public void destroy() {
        if (layout != null) {
            TextView okView = (TextView) layout.findViewById(R.id.ok_btn);
            if (okView != null) {
                okView.setOnClickListener(null);
            }
            TextView cancelView = (TextView) layout.findViewById(R.id.cancel_btn);
            if (cancelView != null) {
                cancelView.setOnClickListener(null);
            }
            TextView neutralView = (TextView) layout.findViewById(R.id.neutral_btn);
            if (neutralView != null) {
                neutralView.setOnClickListener(null);
            }
            onKeyListener = null;
            ((TextView) layout.findViewById(R.id.msg_tv)).setMovementMethod(null);
        }

        if (dialog != null) {
            dialog.setOnKeyListener(null);

            // Detaches the layout from its window parent so the inflated views are released along
            // with the dialog.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeAllViews();
            }
        }

        okCallback = null;
        cancelCallback = null;
        neutralCallback = null;
        urlCallback = null;
        dialog = null;
        layout = null;
        cancelBtn = null;
        okBtn = null;
        neutralBtn = null;
        msgTv = null;
        titleTv = null;
    }

    @SuppressLint("NewApi")
    private void initMain() {

        // Guards run in order: a live Activity context, views not yet destroyed, and no other
        // dialog open unless forced.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        if (dialog == null || layout == null) {
            return;
        }

        if (haveDialogShow && !forceShowDialog) {
            return;
        }

        // An impression event is sent only when a popup section type was set, and only once
        // showing is no longer blocked.
        if (!TextUtils.isEmpty(mPopupSectionType)) {
            ViewDataModel model = new ViewDataModel();
            model.sectionType = mPopupSectionType;
            new DataTrack.Builder().event("Popup Impression").viewDataModel(model).build();
        }

        // Registered with a BaseActivity host so the host can track it; the dismiss listener
        // removes it again.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addDialog(dialog);
        }
        // show() comes before the window setup so that setContentView replaces the content the
        // AlertDialog installs when it is shown.
        dialog.show();
        haveDialogShow = true;

        dialog.setOnDismissListener(onDismissListener);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setContentView(layout);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            //dim的透明度
            dialog.getWindow().setDimAmount(0.5f);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width is the screen width less a 40dp margin; for example, if dp2px returns 120 on a
            // 1080-pixel-wide screen, the dialog is 960 pixels wide.
            params.width = TimeUtils2.getScreenWidth(context) - TimeUtils2.dp2px(context, 40);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideTouchCancel);
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }

        // The title is shown only if it is visible and non-empty. Otherwise the message takes the
        // main title color so it reads as the heading.
        if (titleVisibility && !TextUtils.isEmpty(title)) {
            ((TextView) layout.findViewById(R.id.title_tv)).setText(title);
            layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.title_tv).setVisibility(View.GONE);
            //title不存在时，设置消息文字颜色
            ((TextView) layout.findViewById(R.id.msg_tv)).setTextColor(ContextCompat.getColor(context, R.color.text_main_title));
        }
        if (urlCallback != null) {
            // With a URL callback the message is converted to a string and parsed as HTML, so
            // spans in a CharSequence message are not kept.
            setTextWithHtml((TextView) layout.findViewById(R.id.msg_tv), message.toString(), urlCallback);
        } else {
            ((TextView) layout.findViewById(R.id.msg_tv)).setText(message);
        }
        // Scrolling is installed only when no link movement method is present; replacing a link
        // method would stop link clicks.
        if (!(((TextView) layout.findViewById(R.id.msg_tv)).getMovementMethod() instanceof LinkMovementMethod)) {
            ((TextView) layout.findViewById(R.id.msg_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    /**
     * Wraps the internal listener so the builder's cleanup runs first and then the caller's
     * listener is called with the same dialog.
     */
    public void setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
        this.onDismissListener = new InnerOnDismissListener(this) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                dismissListener.onDismiss(dialog);
            }
        };
    }

    /**
     * Returns when the builder has been destroyed or has no context, since the color lookup needs
     * a context.
     */
    private void applyOk(boolean show) {
        if (layout == null || context == null) {
            return;
        }

        if (show) {
            TextView btn = (TextView) layout.findViewById(R.id.ok_btn);
            btn.setText(okBtnText);
            if (okBtnTextColor != 0) {
                btn.setTextColor(ContextCompat.getColor(context, okBtnTextColor));
            }
            // Dismiss runs before the callback. The dismiss listener, which nulls the callbacks in
            // destroy(), is delivered through the dialog's message handler, so okCallback is still
            // set when this handler reads it.
            btn.setOnClickListener(v -> {
                if (clickToDismiss && dialog != null) {
                    dialog.dismiss();
                }
                if (okCallback != null) {
                    okCallback.onExecute();
                }
            });
            btn.setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.ok_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the ok and cancel buttons, this dismisses on every click, whatever clickToDismiss
     * holds.
     */
    private void applyNeutral(boolean show) {
        if (layout == null) {
            return;
        }
        if (show) {
            TextView neutralBtn = (TextView) layout.findViewById(R.id.neutral_btn);
            neutralBtn.setText(neutralBtnText);
            neutralBtn.setVisibility(View.VISIBLE);
            neutralBtn.setOnClickListener(v -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (neutralCallback != null) {
                    neutralCallback.onExecute();
                }
            });
        } else {
            layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Besides the button, this may attach a cancel listener, so it needs the dialog as well as the
     * layout.
     */
    private void applyCancel(boolean show) {
        if (layout == null || dialog == null) {
            return;
        }
        if (show) {
            TextView btn = (TextView) layout.findViewById(R.id.cancel_btn);
            btn.setText(cancelBtnText);
            btn.setOnClickListener(v -> {
                if (clickToDismiss && dialog != null) {
                    dialog.dismiss();
                }
                if (cancelCallback != null) {
                    cancelCallback.onExecute();
                }
            });
            btn.setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        }

        //外部触摸后关闭dialog时，执行cancel的callback
        if (outsideTouchCancel && outsideTouchExecCallback && cancelApplyToButton) {
            // An OnCancelListener fires on every cancel path: outside touch, the back key when
            // cancelable, and cancle(). So the cancel callback runs for all of these, and only
            // when clickToDismiss is true.
            dialog.setOnCancelListener(dialog -> {
                if (clickToDismiss && cancelCallback != null) {
                    cancelCallback.onExecute();
                }
            });
        }
    }

    /**
     * 是否响应到按钮的cancel回调
     */
    public CommonDialogBuilder setcancelApplyToButton(boolean apply) {
        this.cancelApplyToButton = apply;
        return this;
    }

    public interface DialogCallback {
        void onExecute();
    }

    public interface UrlCallback {
        void goToUrl(String url);
    }

    /**
     * Parses the HTML, removes every span from a copy of the text and then adds back only the link
     * ranges as MyURLSpan. Other formatting from the HTML, such as bold, is dropped. For an anchor
     * wrapping "here", the text becomes "here" with one clickable span over 0 to 4.
     */
    private static void setTextWithHtml(TextView tv, String content, UrlCallback callback) {
        tv.setText(Html.fromHtml(content));
        // Link movement is needed for the spans to receive clicks; initMain leaves it in place.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), callback);
                // Start and end are read from the original spannable, since clearSpans removed the
                // spans from the copy; text inserted at the end of a range extends the span.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            tv.setText(style);
        }
    }

    /**
     * Sends the link's URL to the UrlCallback instead of opening it, and does nothing when no
     * callback is set.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;

        private UrlCallback mCallback;

        MyURLSpan(String url, UrlCallback callback) {
            mUrl = url;
            mCallback = callback;
        }

        @Override
        public void onClick(View widget) {
            if (mCallback != null) {
                mCallback.goToUrl(mUrl);
            }
        }
    }

    /**
     * Must be called before a show method, because it reads the layout; the link movement method
     * it sets also keeps initMain from switching the message to scrolling.
     */
    public CommonDialogBuilder setTextClickable(View.OnClickListener onClickListener) {
        if (layout == null) {
            return this;
        }
        TextView msg = (TextView) layout.findViewById(R.id.msg_tv);
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        msg.setClickable(true);
        msg.setOnClickListener(onClickListener);
        return this;
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    /**
     * cancel() fires the cancel listener set in applyCancel, when one is attached, and then
     * dismisses, which runs the dismiss cleanup.
     */
    public void cancle() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}

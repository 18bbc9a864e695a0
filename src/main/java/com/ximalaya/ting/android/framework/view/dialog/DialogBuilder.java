/*
 * Builds and shows a centered alert dialog from an inflated custom layout, with a title, a message
 * and up to three buttons. The constructor resolves a context, creates the AlertDialog and caches
 * the layout's views. Chained setters then record texts, callbacks and cancel rules, while the
 * size and gravity setters change the cached views at once. A show method calls initMain, which
 * shows the dialog and fills the title and message, and then applies its button variant and
 * separator borders. destory detaches the listeners and drops the held views and callbacks.
 */
package com.ximalaya.ting.android.framework.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.util.ViewUtil;

public class DialogBuilder{

    /**
     * Private, so a builder can only be made through the context constructor, which sets up the
     * dialog and the layout.
     */
    private DialogBuilder() {}

	/**
	 * Defaults used by initMain and the apply methods when no setter replaces them.
	 */
	private String title = "温馨提示";
	private CharSequence message = "是否确认？";
	private String ok_btn_text = "确定", neutral_btn_text = "忽略", cancel_btn_text = "取消";
	@Nullable
	private View layout;
	
	/**
	 * Color resource id for the ok button text; 0 keeps the layout's own color, as applyOk checks.
	 */
	private int okBtnTextColor;
	@Nullable
	private AlertDialog dialog;
	@Nullable
	private Button ok_btn, cancel_btn, neutral_btn;
	/**
	 * These flags are only read when a show method runs (initMain and applyCancel), so setting
	 * them after showing has no effect on the dialog on screen.
	 */
	private boolean cancelable = true, outsideTouchCancel = true, outsideTouchExecCallback = true, titleVisibility = true;
	
	/**
	 * Together with both outside-touch flags, this decides whether applyCancel installs a cancel
	 * listener that runs the cancel button callback when the dialog is cancelled, for example by
	 * the back key or an outside touch.
	 */
	private boolean cancelApplyToButton = true;
	/**
	 * Stays null when no context is passed and no top activity exists; dialog and layout then stay
	 * null too, and initMain returns early, so nothing is shown.
	 */
	@Nullable
	private Context con;
	private DialogCallback ok_callback, cancle_callback, neutral_callback;
	@Nullable
	private TextView msgTv, titleTv;
	private DialogInterface.OnKeyListener onKeyListener;
	private UrlCallback urlCallback;
	
	@SuppressLint("NewApi")
	public DialogBuilder(@Nullable Context con){
		// A null context falls back to the top activity from BaseApplication; if that is also
		// null, the constructor leaves every view field null.
		if(con == null){
			con = BaseApplication.getTopActivity();
			if(con == null){
				return;
			}
		}
		this.con = con;
		
		// The dialog is built on the given context so its window belongs to that activity; the
		// layout is inflated with a null root and gets its params when initMain sets it as the
		// window content.
		dialog = new AlertDialog.Builder(con).create();
		layout = LayoutInflater.from(con.getApplicationContext()).inflate(R.layout.alert_dialog, null);
		if(layout != null){
			msgTv = (TextView) layout.findViewById(R.id.msg_tv);
			titleTv = (TextView) layout.findViewById(R.id.title_tv);
			cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
			ok_btn = (Button) layout.findViewById(R.id.ok_btn);
			neutral_btn = (Button) layout.findViewById(R.id.neutral_btn);
		}
	}
	
	public DialogBuilder setTitle(String title){
		this.title = title;
		return this;
	}
	
	public DialogBuilder setTitleVisibility(boolean visible){
		this.titleVisibility = visible;
		return this;
	}
	
	/**
	 * The resource-id setters resolve the string only when a context exists; otherwise the
	 * previous text is kept.
	 */
	public DialogBuilder setTitle(int resId){
		if(con != null){
			this.title = con.getString(resId);
		}
		return this;
	}
	
	public DialogBuilder setMessage(CharSequence message){
		this.message = message;
		return this;
	}
	
	public DialogBuilder setMessage(int resId){
		if(con != null){
			this.message = con.getString(resId);
		}
		return this;
	}
	
	public DialogBuilder setOkBtn(String ok_btn_text){
		this.ok_btn_text = ok_btn_text;
		return this;
	}
	
	public DialogBuilder setOkBtn(int ok_btn_text){
		if(con != null){
			this.ok_btn_text = con.getString(ok_btn_text);
		}
		return this;
	}
	
	/**
	 * The color is a resource id, resolved with ContextCompat in applyOk when the ok button is
	 * shown.
	 */
	public DialogBuilder setOkBtn(String ok_btn_text, @ColorRes int okBtnTextColor, DialogCallback callback){
		this.ok_btn_text = ok_btn_text;
		this.ok_callback = callback;
		this.okBtnTextColor = okBtnTextColor;
		return this;
	}
	
	public DialogBuilder setOkBtn(String ok_btn_text, DialogCallback callback){
		this.ok_btn_text = ok_btn_text;
		this.ok_callback = callback;
		return this;
	}
	
	public DialogBuilder setOkBtn(DialogCallback callback){
		this.ok_callback = callback;
		return this;
	}
	
	public DialogBuilder setOkBtn(int ok_btn_text, DialogCallback callback){
		if(con != null){
			this.ok_btn_text = con.getString(ok_btn_text);
		}
		this.ok_callback = callback;
		return this;
	}
	
	
	public DialogBuilder setNeutralBtn(String neutral_btn_text, DialogCallback callback){
		this.neutral_btn_text = neutral_btn_text;
		this.neutral_callback = callback;
		return this;
	}
	
	public DialogBuilder setNeutralBtn(int neutral_btn_text, DialogCallback callback){
		if(con != null){
			this.neutral_btn_text = con.getString(neutral_btn_text);
		}
		this.neutral_callback = callback;
		return this;
	}
	
	public DialogBuilder setCancelBtn(String cancel_btn_text, DialogCallback callback){
		this.cancel_btn_text = cancel_btn_text;
		this.cancle_callback = callback;
		return this;
	}
	
	public DialogBuilder setCancelBtn(int cancel_btn_text, DialogCallback callback){
		if(con != null){
			this.cancel_btn_text = con.getString(cancel_btn_text);
		}
		this.cancle_callback = callback;
		return this;
	}
	
	public DialogBuilder setCancelBtn(DialogCallback callback){
		this.cancle_callback = callback;
		return this;
	}
	
	public DialogBuilder setCancelBtn(String cancel_btn_text){
		this.cancel_btn_text = cancel_btn_text;
		return this;
	}
	
	public DialogBuilder setCancelBtn(int cancel_btn_text){
		if(con != null){
			this.cancel_btn_text = con.getString(cancel_btn_text);
		}
		return this;
	}
	
	/**
	 * Acts on the cached view at once and in sp; a size of 0 or less is ignored and keeps the
	 * layout's size.
	 */
	public DialogBuilder setTitleTextSize(float size){
		if (size > 0 && titleTv != null) {
			titleTv.setTextSize(size);
		}
		return this;
	}
	
	public DialogBuilder setMsgTextSize(float size){
		if (size > 0 && msgTv != null) {
			msgTv.setTextSize(size);
		}
		return this;
	}
	
	public DialogBuilder setBtnTextSize (float size) {
		if (size > 0) {
			if (cancel_btn != null)
				cancel_btn.setTextSize(size);
			if (ok_btn != null)
				ok_btn.setTextSize(size);
			if (neutral_btn != null)
				neutral_btn.setTextSize(size);
		}
		return this;
	}
	
	/**
	 * The argument is a dimension resource id, converted to whole pixels and set with
	 * COMPLEX_UNIT_PX so it is not scaled a second time; a 16dp dimension on a density-2 screen
	 * gives 32 px.
	 */
	public DialogBuilder setTitleTextSizeId(int size){
		if (size > 0 && titleTv != null && con != null) {
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimensionPixelSize(size));;
		}
		return this;
	}
	
	/**
	 * Top and bottom padding both come from the same dimension resource, and the left and right
	 * padding are set to 0.
	 */
	public DialogBuilder setMsgPaddingTopBottom(int paddingId){
		if (paddingId > 0 && msgTv != null  && con != null) {
			int pixelSize = con.getResources().getDimensionPixelOffset(paddingId);
			msgTv.setPadding(0, pixelSize, 0, dialog.getContext().getResources().getDimensionPixelOffset(paddingId));
		}
		return this;
		
	}
	
	public DialogBuilder setMsgTextSizeId(int size){
		if (size > 0 && msgTv != null  && con != null) {
			msgTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, con.getResources().getDimensionPixelSize(size));;
		}
		
		return this;
	}
	
	public DialogBuilder setBtnTextSizeId (int size) {
		if (size > 0  && con != null) {
			int pixelSize = con.getResources().getDimensionPixelSize(size);
			if (cancel_btn != null)
				cancel_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);;
			if (ok_btn != null)
				ok_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);;
				
			if (neutral_btn != null)
				neutral_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
		}
		return this;
	}
	
	/**
	 * 设置取消弹窗时是否执行取消按钮的回调
	 * */
	public DialogBuilder setcancelApplyToButton (boolean cancelApplyToButton) {
		this.cancelApplyToButton = cancelApplyToButton;
		return this;
	}
	
	/**
	 * 设置content显示行数上限
	 * */
	public DialogBuilder setMsgMinLines(int lines){
		if(msgTv != null){
			msgTv.setMaxLines(lines);
		}
		return this;
	}
	
	/**
	 * 设置msg的对齐方式
	 * */
	public DialogBuilder setMsgGravity(int gravity){
		if(msgTv != null){
			msgTv.setGravity(gravity);
		}
		return this;
	}
	
	/**
	 * 设置是否为可取消状态,默认为true
	 * 此方法会覆盖外部点击取消设置
	 */
	public DialogBuilder setCancelable(boolean cancelable){
		// Passing false also clears both outside-touch flags, so no cancel listener is installed
		// later; passing true does not turn them back on.
		this.cancelable = cancelable;
		
		if(!cancelable){
			setOutsideTouchCancel(false);
			setOutsideTouchExecCallback(false);
		}
		return this;
	}
	
	/**
	 * 设置是否可在外部点击取消
	 * 
	 * 注1：设置为false时外部点击也不再执行cancel回调
	 * 注2：设置true的时候弹窗cancel时是否执行cancel回调请看 @setOutsideTouchExecCallback
	 */
	public DialogBuilder setOutsideTouchCancel(boolean outsideTouchCancel){
		
		// Turning outside cancel off also turns off the callback, which keeps applyCancel from
		// installing its cancel listener.
		if(outsideTouchCancel == false){
			outsideTouchExecCallback = false;
		}
		
		this.outsideTouchCancel = outsideTouchCancel;
		
		return this;
	}
	
	/**
	 * 设置外部点击是否执行cancel回调
	 */
	public DialogBuilder setOutsideTouchExecCallback(boolean outsideTouchExecCallback){
		this.outsideTouchExecCallback = outsideTouchExecCallback;
		
		return this;
	}
	
	/**
	 * 设置消息中链接的点击回调，设置后消息按html显示
	 */
	public DialogBuilder setUrlCallback(UrlCallback urlCallback){
		// When a callback is set, initMain renders the message as HTML through setTextWithHtml
		// instead of plain scrolling text.
		this.urlCallback = urlCallback;
		
		return this;
	}
	
	/**
	 * 设置弹框的按键监听
	 */
	public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){
		this.onKeyListener = onKeyListener;
		return this;
	}
	
	/**
	 * Shows only the title and message and hides the button row and its border; the dialog can
	 * then only be closed by cancelling it when it is cancelable.
	 */
	public void showAlert() {
		initMain();
		
		if(layout != null){
			layout.findViewById(R.id.btn_border).setVisibility(View.GONE);
			layout.findViewById(R.id.btn_layout).setVisibility(View.GONE);
		}
	}
	
	/* 只显示确定按钮
	 */
	public void showWarning() {
		// applyCancel(false) still runs, so a back-key cancel can fire the cancel callback under
		// the flag rules even though no cancel button is shown.
		initMain();
		
		applyNeutral(false);
		applyCancel( false);
		applyOk(true);
		if(layout != null){
			 // With a single button, its background is swapped for a rounded-bottom selector to
			 // fill the button row.
			 layout.findViewById(R.id.ok_btn).setBackgroundResource(R.drawable.round_bottom_btn_bg_selector);
		}
		refreshBorder(0);
	}
	
	/* 显示确定、取消按钮
	 */
	public void showConfirm() {
		initMain();
		
		applyOk(true);
		applyCancel( true);
		applyNeutral(false);
		
		// One visible separator sits between the two buttons.
		refreshBorder(1);
		
	}
	
	/* 显示确定、取消、忽略按钮
	 */
	public void showMultiButton() {
		initMain();
		
		applyOk(true);
		applyCancel( true);
		applyNeutral(true);
		
		// Two separators for three buttons.
		refreshBorder(2);
	}

	/**
	 * Clears the click, key and movement listeners so the views no longer reach this builder,
	 * removes the layout from its window parent and nulls the references; afterwards the show
	 * methods return early because dialog and layout are null.
	 */
	public void destory(){
		if (layout!=null) {
			Button btn = (Button) layout.findViewById(R.id.ok_btn);
			if(btn!=null){
				btn.setOnClickListener(null);
			}
			Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
			if (cancelBtn!=null) {
				cancelBtn.setOnClickListener(null);
			}
			Button neutralBtn = (Button) layout.findViewById(R.id.neutral_btn);
			if (neutralBtn!=null) {
				neutralBtn.setOnClickListener(null);
			}
			this.onKeyListener = null;
			TextView textView = (TextView) layout.findViewById(R.id.msg_tv);
			textView.setMovementMethod(null);
		}
		if(dialog!=null){
			dialog.setOnKeyListener(null);
			// Clearing the parent detaches the layout from the dialog window's content.
			if (layout.getParent()!=null) {
				((ViewGroup)layout.getParent()).removeAllViews();
			}
		}
		ok_callback = null;
		cancle_callback = null;
		neutral_callback = null;
		urlCallback = null;
		dialog = null;
		layout = null;
		cancel_btn = null;
		ok_btn = null;
		neutral_btn = null;
		msgTv = null;
		titleTv = null;
		ViewUtil.flushStackLocalLeaks(Looper.getMainLooper());
	}

	@SuppressLint("NewApi")
	private void initMain(){
		// Showing needs a live Activity context, so a non-Activity context or a finishing activity
		// skips the whole show.
		if(!(con instanceof Activity) || ((Activity)con).isFinishing()){
			return;
		}
		if(dialog == null || layout == null){
			return;
		}
		// show() comes before setContentView because AlertDialog installs its own content on first
		// show, and the custom layout must replace it afterwards.
		dialog.show();
		// Global flag that the dismiss listener sets back to false.
		ViewUtil.haveDialogShow = true;
		// The listener is attached at show time, so setOnDismissListener only takes effect if it
		// is called before a show method.
		dialog.setOnDismissListener(onDismissListener);
		if(dialog.getWindow() != null){
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setContentView(layout);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().setDimAmount(0.5f);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(outsideTouchCancel);
		if(onKeyListener != null){
			dialog.setOnKeyListener(onKeyListener);
		}
		// When the title is hidden by the setter, the title view and its border keep whatever
		// visibility the layout declares.
		if(titleVisibility){
			((TextView)layout.findViewById(R.id.title_tv)).setText(title);
			layout.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
		}
		
		// With a URL callback the message goes through HTML parsing with link handling; otherwise
		// it is plain text that can scroll inside its view.
		if(urlCallback != null){
			setTextWithHtml(((TextView) layout.findViewById(R.id.msg_tv)), message.toString(), urlCallback);
		}else{
			((TextView)layout.findViewById(R.id.msg_tv)).setText(message);
			((TextView)layout.findViewById(R.id.msg_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		
	}
	
	/**
	 * Default dismiss listener that only resets the global dialog flag.
	 */
	private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			ViewUtil.haveDialogShow = false;
		}
	};
	
	/**
	 * Replaces the default listener with one that still resets the global flag before forwarding
	 * to the caller's listener.
	 */
	public void setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
		onDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ViewUtil.haveDialogShow = false;
				dismissListener.onDismiss(dialog);
			}
		};
	}
	
	
	/**
	 * type is the number of separators to show between buttons: 0, 1 or 2. Other values leave both
	 * separators as they are.
	 */
	private void refreshBorder(int type){
		if(layout == null) {
			return;
		}
		
		if(type == 0){
			layout.findViewById(R.id.btn_separator_border_1).setVisibility(View.GONE);
			layout.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
			
		}else if(type == 1){
			layout.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
			
		}else if(type == 2){
			layout.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_separator_border_2).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Without a context the color cannot be resolved, so the ok button is left untouched.
	 */
	private void applyOk(boolean visible){
		
		if(layout == null || con == null){
			return;
		}
		
		if(visible == true){
			Button okBtn = (Button) layout.findViewById(R.id.ok_btn);
			okBtn.setText(ok_btn_text);
			if (okBtnTextColor != 0) {
				okBtn.setTextColor(ContextCompat.getColor(con, okBtnTextColor));
			}
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses dismiss rather than cancel, so the cancel listener from applyCancel
					// does not also run the cancel callback; the ok callback runs after the dialog
					// is gone.
					if(dialog != null){
						dialog.dismiss();
					}
					if(ok_callback!=null){
						ok_callback.onExecute();
					}
				}
			});
			okBtn.setVisibility(View.VISIBLE);
		}else{
			layout.findViewById(R.id.ok_btn).setVisibility(View.GONE);
		}
	}

	private void applyNeutral(boolean visible){
		
		if(layout == null)
			return;
		
		if(visible == true){
			Button neutralBtn = (Button) layout.findViewById(R.id.neutral_btn);
			neutralBtn.setText(neutral_btn_text);
			neutralBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog != null){
						dialog.dismiss();
					}
					if(neutral_callback!=null){
						neutral_callback.onExecute();
					}
				}
			});
		}else{
			layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
		}
	}

	/**
	 * Needs the dialog as well as the layout, because it may install a cancel listener on the
	 * dialog.
	 */
	private void applyCancel(boolean visible){
		
		if(layout == null || dialog == null){
			return;
		}
		
		if(visible == true){
			Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
			cancelBtn.setText(cancel_btn_text);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog != null){
						dialog.dismiss();
					}
					if(cancle_callback!=null){
						cancle_callback.onExecute();
					}
				}
			});
			cancelBtn.setVisibility(View.VISIBLE);
		}else{
			layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
		}
		
		// Installed only when outside cancel, its callback and cancelApplyToButton are all true. A
		// cancel from the back key, an outside touch or cancle() then runs the cancel callback,
		// while the cancel button itself uses dismiss, so its callback runs once.
		if(outsideTouchCancel == true && outsideTouchExecCallback == true && cancelApplyToButton == true){
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(cancle_callback!=null){
						cancle_callback.onExecute();
					}
				}
			});
		}
	}
	
	/**
	 * Run by a button's click handler after the dialog is dismissed.
	 */
	public interface DialogCallback{
		public void onExecute();
	}
	
	
	/*********** 点击url链接的回调 *************/
	public interface UrlCallback{
		public void goToUrl(String url);
	}
	
	/**
	 * Parses the text as HTML, then rebuilds it with all spans cleared and each URL span replaced
	 * by a MyURLSpan over the same range, so link clicks reach the callback instead of the default
	 * URL handling. Other formatting spans from the HTML are dropped as well. LinkMovementMethod
	 * is what makes the clickable spans react to touches.
	 */
	private static void setTextWithHtml(TextView view, String text, UrlCallback callback){
		view.setText(Html.fromHtml(text));
		view.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence chars = view.getText();
		// The cast below needs the displayed text to be Spannable; otherwise the parsed text is
		// left as it is.
		if (chars instanceof Spannable) {
			int end = chars.length();
			Spannable spannableText = (Spannable) view.getText();
			URLSpan[] sss = spannableText.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(chars);
			style.clearSpans();
			 for (URLSpan span : sss) {
				 MyURLSpan myU = new MyURLSpan(span.getURL(), callback);
				 style.setSpan(myU, spannableText.getSpanStart(span), spannableText.getSpanEnd(span),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		      }
			 view.setText(style);
		}
	}
	
	
	
	/**
	 * Clickable span that passes its stored URL to the callback and ignores clicks when the
	 * callback is null.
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
            if(mCallback != null) mCallback.goToUrl(mUrl);
        }
    }
	
	/**
	 * Acts on the message view at once; initMain sets the movement method again when showing, so
	 * only the click listener and the clickable flag carry over.
	 */
	public DialogBuilder setTextClickable(View.OnClickListener listener) {
		if (layout != null) {
			TextView textView = ((TextView)layout.findViewById(R.id.msg_tv));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setClickable(true);
			textView.setOnClickListener(listener);
		}
		return this;
	}
	
	public boolean isShowing () {
		return dialog != null && dialog.isShowing();
	}
	
	/**
	 * Calls cancel rather than dismiss, so the cancel listener, when applyCancel installed one,
	 * runs the cancel callback.
	 */
	public void cancle() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}

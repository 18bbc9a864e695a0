/*
 * Renders an HTML fragment in a transparent WebView and reports page events back to Java
 * listeners. setData turns on JavaScript, registers a JsInterface bridge object and loads a
 * generated style head, then the content, then an optional script that swaps image sources. A tap,
 * measured in CSS pixels, triggers an injected script that returns the index of the tapped image
 * and every image's URLs through the bridge. Link taps go to a system intent or to the URL
 * listener, and custom selection-menu items hand the selected text to the action listener. onDraw
 * sends content-height changes through a Handler, and destroy clears the page and the bridge
 * before the superclass teardown.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch listener, registered in setData, so it can detect image taps while still
 * passing every event on to the WebView.
 */
public class RichWebView extends WebView implements View.OnTouchListener {

    /**
     * Name under which the bridge is exposed to page JavaScript; the injected scripts call
     * JsInterface.click and JsInterface.callback, and release removes the bridge by this same
     * name, so these must stay in step.
     */
    private final static String JsInterfaceName = "JsInterface";
    /**
     * Appended after the content only when enableImageClick is set. It runs once, inline at load,
     * and points each img that has a data-preview attribute at that value; images added to the
     * page later are not rewritten.
     */
    private final String scriptForImage = "\n" +
            "<script type=\"text/javascript\">\n" +
            "  var x =document.getElementsByTagName(\"img\");\n" +
            "  for (var i = 0; i < x.length; i++) {\n" +
            "  \tif(x[i].getAttribute(\"data-preview\") != null) {\n" +
            "  \t\tx[i].setAttribute(\"src\" ,x[i].getAttribute(\"data-preview\"));\n" +
            "  \t}\n" +
            "  }\n" +
            "</script>\n";
    /**
     * Titles of the custom selection-menu items; each title becomes one menu item and is later
     * handed to the page script as the action name.
     */
    private List<String> mActionList = new ArrayList<String>();
    /**
     * Held so that releaseAction can finish the selection mode after a menu item is used, or when
     * the view pauses or is destroyed.
     */
    private ActionMode mActionMode;
    private ActionSelectListener mActionSelectListener;
    /**
     * 点击超链接监听器
     */
    private URLClickListener mURLClickListener = new URLClickListener() {
        @Override
        public boolean urlClick(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            Activity activity = AppConfig.currentActivity.get();
            // The URL is only opened when the current activity is MainActivity; a null or other
            // activity skips the intent but still returns true.
            if (activity instanceof MainActivity) {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A URL with no app to open it is logged instead of crashing the tap.
                    ThrowableExtension.printStackTrace(e);
                }
                return true;
            }
            return true;
        }
    };
    /**
     * 判断是否开启图片点击事件
     */
    private boolean enableImageClick = true;
    /**
     * 设置图片点击监听器的接口
     */
    private IOnImageClickListener onImageClickListener;
    /**
     * 点击超链接的client
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webview, String url) {
            if (getSettings() != null) {
                // Turns network images back on once the page has finished, but only on API levels
                // above KitKat.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    getSettings().setBlockNetworkImage(false);
                }
            }
            // Passes the rendered body height to the bridge once the page has finished.
            webview.loadUrl("javascript:JsInterface.resize(document.body.getBoundingClientRect().height)");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!TextUtils.isEmpty(url)) {
                // These schemes go to matchSystemUri and are always consumed, even when no app can
                // handle them, so the WebView never tries to load them.
                if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
                    matchSystemUri(url);
                    return true;
                }
                //拦截url并做自己的事情
                if (mURLClickListener != null && mURLClickListener.urlClick(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    };
    /**
     * Content height seen at the previous onDraw; it starts at 0, so the first draw that has
     * content counts as a change.
     */
    private int lastContentHeight = 0;
    /**
     * Down position in CSS pixels, compared against the up position to tell a tap from a drag.
     */
    private float x;
    private float y;
    private IContentChangeListener onContentChangeListener = null;
    private static final int MSG_CONTENT_CHANGE = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. onDraw posts
     * to it, so the content listener runs after the draw pass instead of inside it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CONTENT_CHANGE) {
                if(onContentChangeListener != null) {
                    onContentChangeListener.onContentChange();
                }
            }
        }
    };

    public void setEnableImageClick(boolean enableImageClick) {
        this.enableImageClick = enableImageClick;
    }

    /**
     * Opens a tel, mailto or sms link with ACTION_VIEW. It returns quietly when there is no
     * current activity or when resolveActivity finds no handler, and it logs any failure from
     * parsing or launching.
     */
    private void matchSystemUri(String url) {
        Activity activity = AppConfig.currentActivity.get();
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return;
            }
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (ActivityNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public RichWebView(Context context) {
        this(context, null);
    }

    public RichWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background is made transparent, and its alpha is set to 0, so the host layout shows
     * through the page.
     */
    public RichWebView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        setBackgroundColor(Color.TRANSPARENT);
        if (getBackground()!=null) {
            getBackground().setAlpha(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open selection menu so that it does not outlive the paused view.
        dismissAction();
    }

    @Override
    public void destroy() {
        // release runs first because it loads a page, removes the bridge and changes settings, and
        // all of these need a WebView that has not yet been destroyed.
        release();
        super.destroy();
    }

    public void setURLClickListener(URLClickListener listener) {
        this.mURLClickListener = listener;
    }

    public void setActionSelectListener(ActionSelectListener listener) {
        this.mActionSelectListener = listener;
    }

    public void setOnImageClickListener(IOnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // Any Throwable raised by the platform implementation is swallowed, so setting the mode
        // can never throw out of this view.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Throwable e) {

        }
    }

    /**
     * Must be called on a thread that has a Looper, or it does nothing. A null attr is replaced by
     * the defaults, which select the old CSS branch. The image-tap and selection features depend
     * on the bridge registered here, so they only work after this call. Each call installs the
     * client, settings, touch listener and bridge again, then loads the new HTML.
     */
    public void setData(String data, RichWebViewAttr attr) {
        //没有Looper的线程中不加载
        if (Looper.myLooper() == null) {
            return;
        }
        setWebViewClient(mWebViewClient);
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);// 启用js
            settings.setSupportZoom(false); // 是否可以缩放，默认true
            settings.setBuiltInZoomControls(false); // 是否显示缩放按钮，默认false
            settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置webview推荐使用的窗口，使页面缩放到webview大小
            settings.setBlockNetworkImage(false);// 是否阻止加载图—片
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            settings.setDomStorageEnabled(true);// 设置DOM storage API是否可用；默认为false
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 优先渲染，加快webview在加载html时的解析速度,
            settings.setAppCacheEnabled(false); // 关闭应用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 无缓存加载
            // The media-gesture setting exists only from API 17, and any failure while setting it
            // is ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    settings.setMediaPlaybackRequiresUserGesture(false);
                } catch (Throwable th) {

                }
            }
        }
        // Image-tap detection in onTouch depends on this registration.
        setOnTouchListener(this);
        try {
            // A failed registration is only logged; the page still loads, but image taps and
            // selection actions then have no bridge to call.
            addJavascriptInterface(new JsInterface(), JsInterfaceName);
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        }
        if (attr == null) {
            attr = new RichWebViewAttr();
        }
        try {
            loadDataWithBaseURL(null, getCss(attr) + data +
                    (enableImageClick ? scriptForImage : ""), "text/html", "utf-8", null);
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        }
        setFocusable(false);
        // Runs after the load so that the only bridge left exposed to the page is JsInterface.
        dealJavascriptLeak();
    }

    /**
     * Always returns false so the WebView still scrolls, selects text and follows links. A tap is
     * an up event within 10 physical pixels of the down event on both axes. For example, at
     * density 3 the limit is 10/3 ≈ 3.33 CSS pixels. A down at (300,600) and an up at (306,603) in
     * view pixels become (100,200) and (102,201), offsets of 2 and 1, so this counts as a tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enableImageClick || onImageClickListener == null) {
            return false;
        }
        // Dividing by density turns view pixels into the CSS pixels that elementFromPoint expects,
        // given the width=device-width viewport in the style head.
        float scale = getResources().getDisplayMetrics().density;
        float touchX = event.getX() / scale;
        float touchY = event.getY() / scale;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.x = touchX;
            this.y = touchY;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float xOffset = Math.abs(touchX - x);
            float yOffset = Math.abs(touchY - y);
            double rangeFactor = 10.0 / scale;
            if (xOffset < rangeFactor && yOffset < rangeFactor) {
                clickImage(touchX, touchY);
            }
        }
        return false;
    }

    /**
     * Builds the head element that goes before the content. The old branch uses attr's values and,
     * when attr.color lacks a leading '#', adds one to attr.color itself, so attr must have a
     * non-null color. For the defaults this gives font-size 14.0px, color #8d8d91, line-height
     * 1.4em, margin-left 15px and margin-right 10px. The new branch ignores every attr field
     * except useOldCss.
     */
    private String getCss(RichWebViewAttr attr) {
        if (attr == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (attr.useOldCss) {
            if (!attr.color.startsWith("#")) {
                attr.color = "#" + attr.color;
            }
            String textAttrStr =
                    "font-size : " + attr.fontSize + "px;\n" +
                            "color :" + attr.color + ";\n" +
                            "line-height : " + attr.lineExtra + "em;\n" +
                            "font-family:'OpenSans-Regular';\n" +
                            "padding-top:" + attr.paddingTop + "px;\n" +
                            "padding-right:" + attr.paddingRight + "px;\n" +
                            "padding-bottom:" + attr.paddingBottom + "px;\n" +
                            "padding-left:" + attr.paddingLeft + "px;\n" +
                            "margin-top:" + attr.marginTop + "px;\n" +
                            "margin-right:" + attr.marginRight + "px;\n" +
                            "margin-bottom:" + attr.marginBottom + "px;\n" +
                            "margin-left:" + attr.marginLeft + "px;\n";
            builder.append("<head>\n");
            builder.append("   <style type=\"text/css\">\n");
            //文字左对齐
            builder.append("       *{text-align:left;}\n");
            builder.append("       @font-face {\n");
            builder.append("           font-family: 'OpenSans-Regular';\n");
            builder.append("           src: url('file:///android_res/raw/open_sans_regular.ttf');\n");
            builder.append("       }\n");
            builder.append("       body {\n");
            builder.append("           " + textAttrStr);
            //禁止文本复制和弹出对话框
            builder.append("           -webkit-touch-callout:none ;\n");
            builder.append("           -webkit-user-select:none ;\n");
            //自动折行
            builder.append("           word-wrap : break-word;\n");
            builder.append("       }\n");
            //去掉p标签左右的margin
            builder.append("       p {\n");
            builder.append("           margin: 0px; padding: 10px 0px");
            builder.append("       }\n");
            //设置图片居中独占一行
            builder.append("       img {\n");
            builder.append("           clear: both; \n");
            builder.append("           max-width: 92%; \n");
            builder.append("           margin: auto; \n");
            builder.append("           display:block; \n");
            builder.append("       }\n");
            //xbtn按钮样式
            builder.append("       .xbtn {\n");
            builder.append("           margin: 5px 15px; \n");
            builder.append("       }\n");
            //引用样式
            builder.append("       blockquote {\n");
            builder.append("           margin:10px 0px ;\n");
            builder.append("           border-left:5px solid rgb(232, 232, 232) ;\n");
            builder.append("           padding-left: 15px ;\n");
            builder.append("           color:#4990E2;\n");
            builder.append("           font-size: 16px ;\n");
            // Of the two color declarations for blockquote, the later one, #999, is the one the
            // CSS cascade applies.
            builder.append("           color:#999;\n");
            builder.append("       }\n");
            //超链接样式
            builder.append("       a:link,a:visited,a:hover{\n");
            builder.append("           -webkit-tap-highlight-color:rgba(0,0,0,0);\n");
            builder.append("           -webkit-tap-highlight-color: transparent;\n");
            builder.append("           text-decoration:none;\n");
            builder.append("           color:#4990E2;\n");
            builder.append("           background:none;\n");
            builder.append("           outline:none;\n");
            builder.append("       }\n");
            builder.append("   </style>\n");
            builder.append("   <meta charset=\"UTF-8\">\n");
            builder.append("   <title>preview</title>\n");
            builder.append("   <meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\">");
            builder.append("</head>");
        } else {
            builder.append("<head>\n");
            builder.append("   <style>\n");
            builder.append("       @font-face {\n");
            builder.append("           font-family: 'OpenSans-Regular';\n");
            builder.append("           src: url('file:///android_res/raw/open_sans_regular.ttf') format('truetype');\n");
            builder.append("           font-weight: normal;\n");
            builder.append("           font-style: normal;\n");
            builder.append("       }\n");
            builder.append("       body {\n");
            builder.append("           font-size:15px;\n");
            builder.append("           font-family:'OpenSans-Regular';\n");
            builder.append("           color:#505050;\n");
            builder.append("           line-height:135%;\n");
            builder.append("           margin:0px 15px 0px 15px;\n");
            builder.append("           word-wrap:break-word;\n");
            builder.append("           text-align:left;\n");
            builder.append("           -webkit-hyphens:auto;\n");
            builder.append("       }\n");
            builder.append("       p,div {\n");
            builder.append("           font-size: 14px;\n");
            builder.append("           color: rgb(74, 74, 74);\n");
            builder.append("           line-height: 22px;\n");
            builder.append("           margin-top: 20px;\n");
            builder.append("           word-wrap: break-word;\n");
            builder.append("       }\n");
            builder.append("       p p {\n");
            builder.append("           margin: 0px;\n");
            builder.append("       }\n");
            builder.append("       h1, h2, h3, h4, h5, h6 {\n");
            builder.append("           margin: 24px 0px 0px 0px;\n");
            builder.append("           font-family:'OpenSans-Regular',Arial,Helvetica,sans-serif;\n");
            builder.append("       }\n");
            builder.append("       hr {\n");
            builder.append("           margin: 24px 0px;\n");
            builder.append("           width: 100%;\n");
            builder.append("           display: inline-block;\n");
            builder.append("           height: 1px;\n");
            builder.append("           background: rgb(239,239,239);\n");
            builder.append("           border-style: solid;\n");
            builder.append("           border: 0px;\n");
            builder.append("       }\n");
            builder.append("       a {\n");
            builder.append("           color: rgb(74,144,226);\n");
            builder.append("           font-size: 14px;\n");
            builder.append("           line-height: 22px;\n");
            builder.append("           cursor: pointer;\n");
            builder.append("       }\n");
            builder.append("       a:link,a:visited{\n");
            builder.append("           color:rgb(74,144,226);\n");
            builder.append("       }\n");
            // blockquote
            builder.append("       blockquote {\n");
            builder.append("           margin-inline-start: 1px;\n");
            builder.append("           margin-inline-end: 1px;\n");
            builder.append("           background-color: rgb(247, 247, 247);\n");
            builder.append("           color: rgb(243, 32, 147);\n");
            builder.append("           padding: 8px 6px;\n");
            builder.append("           margin: 0px 10px;\n");
            builder.append("       }\n");
            // img
            builder.append("       img {\n");
            builder.append("           margin:10px auto;\n");
            builder.append("           width:auto;\n");
            builder.append("           height:auto;\n");
            builder.append("           max-width:100%;\n");
            builder.append("           display:block;\n");
            builder.append("       }\n");
            builder.append("   </style>\n");
            builder.append("   <meta charset=\"UTF-8\">\n");
            builder.append("   <meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,maximum-scale=1,width=device-width\">");
            builder.append("</head>");
        }
        return builder.toString();

    }

    /**
     * Clears the system selection menu and fills it with one item per mActionList title. Tapping
     * an item sends its title to getSelectedData and finishes the mode. An empty list leaves the
     * menu empty, and a null mode is simply stored as null.
     */
    private ActionMode resolveActionMode(ActionMode mode) {
        if (mode != null) {
            Menu menu = mode.getMenu();
            mActionMode = mode;
            menu.clear();
            for (int i = 0; i < mActionList.size(); i++) {
                menu.add(mActionList.get(i));
            }
            for (int j = 0; j < menu.size(); j++) {
                menu.getItem(j).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        getSelectedData((String) item.getTitle());
                        releaseAction();
                        return true;
                    }
                });
            }
        }
        mActionMode = mode;
        return mode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode mode = super.startActionMode(callback);
        return resolveActionMode(mode);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // The typed overload can throw; the error is logged and the null result means no custom
        // menu is shown.
        ActionMode mode = null;
        try {
            mode = super.startActionMode(callback, type);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return resolveActionMode(mode);
    }

    private void releaseAction() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    /**
     * 点击图片时
     */
    private void clickImage(float touchX, float touchY) {
        loadJsFunction("(function(touchX, touchY) {\n" +
                "    var imgs = [];\n" +
                "    var obj=document.elementFromPoint(touchX, touchY);\n" +
                "    if(obj.src == null) {\n" +
                "        return;\n" +
                "    }\n" +
                "    var x =document.getElementsByTagName('img');\n" +
                "    var index = -1;\n" +
                "    for (var i = 0; i < x.length; i++) {\n" +
                "        if(x[i] == obj) {\n" +
                "            index = i;\n" +
                "        }\n" +
                "\n" +
                "        var imageUrl= {};\n" +
                "        imageUrl['data-large'] = x[i].getAttribute('data-large');\n" +
                "        imageUrl['data-origin'] = x[i].getAttribute('data-origin');\n" +
                "\n" +
                "        imgs.push(imageUrl);\n" +
                "     }\n" +
                "    JsInterface.click(JSON.stringify(imgs), index);\n" +
                "})(" + touchX + "," + touchY + ");");
    }

    /**
     * Reads the current selection through whichever selection API the page offers and passes it,
     * together with the action title, to JsInterface.callback, which forwards both to the action
     * listener.
     */
    private void getSelectedData(String action) {
        StringBuilder sb = new StringBuilder();
        sb.append("(function getSelectedText() {");
        sb.append("var txt;");
        sb.append("var title = \"" + action + "\";");
        sb.append("if (window.getSelection) {");
        sb.append("txt = window.getSelection().toString();");
        sb.append("} else if (window.document.getSelection) {");
        sb.append("txt = window.document.getSelection().toString();");
        sb.append("} else if (window.document.selection) {");
        sb.append("txt = window.document.selection.createRange().text;");
        sb.append("}");
        sb.append("JsInterface.callback(txt,title);");
        sb.append("})()");
        String script = sb.toString();
        loadJsFunction(script);
    }

    /**
     * From KitKat onward the script goes through evaluateJavascript with no result callback; on
     * older versions it is loaded as a javascript: URL.
     */
    private void loadJsFunction(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript("javascript:" + script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    class JsInterface {
        @JavascriptInterface
        public void click(final String url, final int index) {
            // An empty JSON string means there is nothing to report, so the listener is not
            // called.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (onImageClickListener != null) {
                        // The TypeToken keeps the List element type, so Gson builds ImageUrl
                        // objects. Each one takes its values from the data-large and data-origin
                        // keys the script wrote.
                        Type type = new TypeToken<List<ImageUrl>>() {
                        }.getType();
                        List<ImageUrl> imgUrls = new Gson().fromJson(url, type);
                        onImageClickListener.onClick(imgUrls, index);
                    }
                }
            });
        }

        @JavascriptInterface
        public void reSize(final float height) {
        }

        @JavascriptInterface
        public void callback(final String text, final String action) {
            if (mActionSelectListener != null) {
                mActionSelectListener.onClick(action, text);
            }
        }
    }

    /**
     * The list is kept by reference and only read when the next selection mode starts, so later
     * changes to the caller's list affect the next menu.
     */
    public void setActionList(List<String> list) {
        this.mActionList = list;
    }

    public void dismissAction() {
        releaseAction();
    }

    /**
     * Sets up a single copy action and turns on zoom gestures without on-screen controls. It
     * replaces any earlier action listener with one that shows a toast and puts the selected text
     * on the clipboard, labelled with the action title.
     */
    public void enableSelectCopy() {
        List<String> actionList = new ArrayList<>();
        actionList.add("复制");
        setActionList(actionList);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setActionSelectListener(new ActionSelectListener() {

            @Override
            public void onClick(String copy, String text) {
                SnackbarUtils.showSuccessToast(getContext(), "Copy Success");
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(copy, text);
                clipboard.setPrimaryClip(clip);
            }

        });
    }

    /**
     * Loads a blank page, closes the selection menu, removes the bridge, turns JavaScript off and
     * detaches the view from a ViewGroup parent, in that order, before the WebView is destroyed.
     */
    private void release() {
        loadUrl("about:blank");
        releaseAction();
        removeJavascriptInterface(JsInterfaceName);
        if (getSettings() != null) {
            getSettings().setJavaScriptEnabled(false);
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Removes three interface names that some platform WebView versions register on their own, so
     * that JsInterface is the only bridge the page can reach; any failure is only logged.
     */
    private void dealJavascriptLeak() {
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        }

    }



    /**
     * Style values that only the old CSS branch of getCss reads; sizes, padding and margins are
     * written as px, and lineExtra is written as em.
     */
    public static class RichWebViewAttr {
        public float fontSize;
        public String color;
        public float lineExtra;
        public int paddingTop;
        public int paddingBottom;
        public int paddingLeft;
        public int paddingRight;
        public int marginTop;
        public int marginBottom;
        public int marginLeft;
        public int marginRight;
        public boolean useOldCss;

        /**
         * The defaults turn on the old CSS branch with a 14px grey font, a 1.4em line height and
         * side margins of 15px on the left and 10px on the right.
         */
        public RichWebViewAttr() {
            //default value
            fontSize = 14;
            color = "#8d8d91";
            lineExtra = 1.4f;
            marginTop = 0;
            marginLeft = 15;
            marginRight = 10;
            marginBottom = 0;
            paddingTop = 0;
            paddingLeft = 0;
            paddingBottom = 0;
            paddingRight = 0;
            useOldCss = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any difference from the previous draw posts one message, so a page that grows over
        // several frames notifies the content listener once per change.
        if(getContentHeight() != lastContentHeight){
            handler.sendEmptyMessage(MSG_CONTENT_CHANGE);
        }
        // Updated after the comparison so that the next draw is measured against this frame's
        // height.
        lastContentHeight = getContentHeight();
    }

    /**
     * 设置内容高发生变化的监听器
     * @param listener
     */
    public void setOnContentChangeListener(IContentChangeListener listener) {
        onContentChangeListener = listener;
    }

    /**
     * The first argument receives the action title and the second the selected text, in the order
     * used by JsInterface.callback.
     */
    public interface ActionSelectListener {
        void onClick(String share, String content);
    }

    /**
     * Returning true tells the client that the URL was handled and stops the WebView from loading
     * it.
     */
    public interface URLClickListener {
        boolean urlClick(String url);
    }

    /**
     * 设置图片单击监听器
     */
    public interface IOnImageClickListener {
        /**
         * index is the tapped image's position among all page images, or -1 when the tapped
         * element was not one of them.
         */
        void onClick(List<ImageUrl> imgUrls, int index);
    }

    /**
     * 图片的大图地址和原图地址
     */
    public static class ImageUrl {
        /**
         * bitmap的大图url
         */
        @SerializedName("data-large")
        public String largeUrl;
        /**
         * bitmap的原图url
         */
        @SerializedName("data-origin")
        public String originUrl;
        /**
         * 是否已经选择了浏览原图
         */
        boolean browseOriginChosen;
    }

    /**
     * 当html内容被加载进webview时，webview的内容高发生变化时的监听器
     * 当在jsavascript中添加图片等所有影响内容高度的操作完成后，
     * 再去添加本监听器，否则，多会执行监听器的onContentChange
     */
    public interface IContentChangeListener {
        /**
         * 当内容高发生变化时执行本方法
         */
        void onContentChange();
    }
}

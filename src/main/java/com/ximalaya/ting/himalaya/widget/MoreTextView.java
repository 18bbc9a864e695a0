/*
 * Text view whose line limit comes from index 1 of the MoreTextView styleable (default 5). It
 * strips em tags from incoming text and can toggle between that limit and no limit. Every setText
 * returns the view to the fixed limit.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ximalaya.ting.himalaya.R;

/**
 * Description 更多按钮的控件
 */

public class MoreTextView extends AppCompatTextView {

    private final String ELLIPSIS = "…";

    private int mFixedMaxLines;
    /**
     * True while expanded to unlimited lines.
     */
    private boolean changeBounds = false;

    public MoreTextView(Context context) {
        this(context, null);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MoreTextView);

        mFixedMaxLines = typedArray.getInt(1, 5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Looks only at the last laid-out line and returns true when it ends with the ellipsis
     * character. It returns false when there is no layout or no lines yet.
     */
    public boolean hasEndMore() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lineCount = layout.getLineCount();
        if (lineCount < 1) {
            return false;
        }
        String rawStringBuilder = "";
        String completeText = layout.getText().toString();
        int lastLineCount = lineCount - 1;
        rawStringBuilder += completeText.substring(layout.getLineStart(lastLineCount), layout.getLineEnd(lastLineCount));
        // U+FEFF characters are removed so they cannot sit after the ellipsis and defeat endsWith.
        String lastLineString = rawStringBuilder.replaceAll("\\uFEFF", "");    //最后一行完整的字符串
        if (lastLineString.endsWith(ELLIPSIS)) {
            return true;
        }
        return false;
    }

    /**
     * 去掉文本中的<em>和</em>标签
     *
     * @param text       传入的字符串
     * @param bufferType 缓冲类型
     */
    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        // Tags are stripped only when an opening tag is present, which also turns any spans into
        // plain text.
        if (!TextUtils.isEmpty(text) && text.toString().contains("<em>")) {
            text = text.toString().replaceAll("<em>", "").replaceAll("</em>", "");
        }
        changeBounds = false;
        // Each new text starts collapsed.
        setMaxLines(mFixedMaxLines);
        super.setText(text, bufferType);
    }

    /**
     * 展开或折叠显示内容
     */
    public void changeBounds() {
        if (!changeBounds) {
            // Integer.MAX_VALUE acts as no line limit.
            setMaxLines(Integer.MAX_VALUE);
            changeBounds = true;
        } else {
            setMaxLines(mFixedMaxLines);
            changeBounds = false;
        }
    }

    public int getFixedMaxLines() {
        return mFixedMaxLines;
    }
}

/*
 * Shows a single line of text cut to the measured content width with a trailing "...". setText
 * keeps the caller's full text in mOriginalText, and getText returns it. After each measure pass,
 * onMeasure builds a fitted string from that original text using the paint's widths and shows it
 * through super.setText. Going through super bypasses the override, so the stored original is
 * never replaced by the truncated copy. Text containing a newline makes measuring throw.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public class AutoSplitTextView extends AppCompatTextView {

    /**
     * Full text as last given to setText; a null text is stored as an empty string, so toString in
     * autoSplitText gets a value.
     */
    private CharSequence mOriginalText;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Until layout gives the view a real size, no width is available to fit against, so the
        // shown text is left alone.
        if (getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return;
        }

        CharSequence newText = autoSplitText(this);
        // The result is empty only when the original is empty and fits, and then there is nothing
        // to replace.
        if (!TextUtils.isEmpty(newText)) {
            TextView.BufferType type = TextView.BufferType.NORMAL;
            try {
                // Reads TextView's private buffer type by reflection so the truncated text is
                // shown with the same type, such as SPANNABLE, as before; if the lookup fails it
                // falls back to NORMAL.
                Field bufferType = TextView.class.getDeclaredField("mBufferType");
                bufferType.setAccessible(true);
                type = (BufferType) bufferType.get(this);
            } catch (NoSuchFieldException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Calling super instead of this.setText keeps mOriginalText holding the untruncated
            // text.
            super.setText(newText, type);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mOriginalText = text == null ? "" : text;
    }

    @Override
    public CharSequence getText() {
        // Returns the full text, not the possibly shortened string on screen.
        return mOriginalText;
    }

    private CharSequence autoSplitText(TextView tv) {
        // toString drops any spans, so the fitted result is plain text.
        String originalText = mOriginalText.toString();

        if (originalText.contains("\n")) {
            throw new RuntimeException("只支持单行数据");
        }

        final Paint tvPaint = tv.getPaint();

        // Get the TextView's Width
        final float tvWidth = tv.getMeasuredWidth() - tv.getPaddingLeft()
                - tv.getPaddingRight();

        StringBuilder sb = new StringBuilder(originalText.length());

        // Originally detected a line overflow, need to intercept string :
        // the width of the intercept string + "..." <= = TextView width
        if (tvPaint.measureText(originalText) <= tvWidth) {
            sb.append(originalText);
        } else {
            // width of caching
            float width = 0;
            //ellipsis length
            width += tvPaint.measureText("...");

            for (int i = 0; i != originalText.length(); ++i) {
                char charAt = originalText.charAt(i);
                // Each character is measured alone, so the running sum can differ from the width
                // of the joined string.
                width += tvPaint.measureText(String.valueOf(charAt));
                if (width <= tvWidth) {
                    sb.append(charAt);
                } else {
                    break;
                }
            }
            // Appended even when no character fitted, so a very narrow view shows just "...".
            sb.append("...");
        }

        return sb.toString();
    }
}

/*
 * Shows text cut to a line limit (3 when no positive maxLines is set) and, once truncated,
 * replaces the trailing ellipsis with a gray "more" suffix. setText(String) cleans the text,
 * restores END ellipsizing and clears the flag. The next onLayout runs calcEndMoreText, which
 * rebuilds the text from the laid-out lines with the suffix and clears ellipsizing. That makes the
 * following layout pass return early, so the text is set only once. isShowingMore reports whether
 * the suffix was applied.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.utils.LogUtils;

public class MoreEndTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "…";
    /**
     * Fallback limit used by getCurrentMaxLines when getMaxLines() returns zero or less.
     */
    private final int DEFAULT_MAX_LINES = 3;
    private boolean isShowingMore = false;
    private String mRawText;
    private final String TEXT_MORE;

    private final String SUFFIX;
    private boolean enableSuffixText = true;

    public MoreEndTextView(Context context) {
        this(context, null);
    }

    public MoreEndTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MoreTextView);

        // Index 0 of the MoreTextView styleable controls whether the "more" word follows the
        // ellipsis; it defaults to on.
        enableSuffixText = typedArray.getBoolean(0, true);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(getCurrentMaxLines());

        TEXT_MORE = context.getString(R.string.more).toLowerCase();
        // With the word enabled, SUFFIX is the ellipsis, a space and the lowercased string;
        // otherwise it is just the ellipsis, so the suffix never shrinks below one character.
        SUFFIX = enableSuffixText ? ELLIPSIS+" "+TEXT_MORE : ELLIPSIS;
        typedArray.recycle();
    }

    /**
     * Routes through the String overload of setText, so the same cleanup and flag reset apply.
     */
    public void setMoreText(String rawText, boolean forceRecalculate) {
        mRawText = rawText;
        setText(rawText);
    }

    private float getTextWidth(String text) {
        return getPaint().measureText(text);
    }

    public String getRawText() {
        return mRawText;
    }

    public boolean isShowingMore() {
        return isShowingMore;
    }

    private SpannableStringBuilder getSpannedText(String string) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        // Start of the gray span is the start of the trailing word; for a 50-char string and a
        // 4-char word the span covers 46..50. With the suffix off, index equals the length and the
        // span is empty.
        int index = string.length() - (enableSuffixText ? TEXT_MORE.length() : 0);
        if (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppConfig.appContext, R.color.gray_bf)),
                    index, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Replaces the ellipsis at the end of the last visible line with the "more" suffix.
     */
    private void calcEndMoreText() {
        LogUtils.log("calcEndMoreText", getText().toString());
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // Fewer lines than the limit means nothing was cut, so no suffix is needed.
        if (layout.getLineCount() < getCurrentMaxLines()) {
            isShowingMore = false;
            return;
        }
        // Ellipsize stays cleared until setText(String) runs again, so the suffix is already in place.
        if (getEllipsize() == null) {
            return;
        }
        StringBuilder rawStringBuilder = new StringBuilder();    //最后一行之前的所有行放到该builder中，不进行回退剔除的操作
        int lineCount = layout.getLineCount();
        String completeText = layout.getText().toString();
        // Every line before the last is copied unchanged; only the last line is rebuilt.
        for (int i = 0; i < lineCount - 1; i++) {
            rawStringBuilder.append(completeText.substring(layout.getLineStart(i), layout.getLineEnd(i)));
        }
        int startPos = layout.getLineStart(lineCount - 1);
        int endPos = layout.getLineEnd(lineCount - 1);
        // Guards against invalid offsets before calling substring.
        if (startPos < 0 || endPos < 0 || endPos < startPos) {
            return;
        }
        // U+FEFF characters are removed before the ellipsis check and the width measurement.
        String lastLineString = completeText.substring(startPos, endPos).replaceAll("\\uFEFF", "");    //最后一行完整的字符串
        if (lastLineString.endsWith(ELLIPSIS)) {
            int newEndIndex = lastLineString.length() - ELLIPSIS.length();
            // A last line shorter than the suffix is left as the plain ellipsized text; for
            // example, newEndIndex 3 with a 6-char suffix returns here.
            if (newEndIndex - SUFFIX.length() < 0) {
                return;
            }
            String cutOffLast = lastLineString.substring(0, newEndIndex);   //去掉省略号的文字
            StringBuilder cutOffLastBuilder = new StringBuilder(cutOffLast);

            //计算padding
            float totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Drops one character at a time until the trimmed line plus SUFFIX fits the content
            // width, keeping at least one character even if it still overflows.
            while (cutOffLastBuilder.length() > 1 && getTextWidth(new StringBuilder(cutOffLastBuilder).append(SUFFIX)
                    .toString()) > totalWidth) {
                cutOffLastBuilder.deleteCharAt(cutOffLastBuilder.length() - 1);
            }
            String newText = rawStringBuilder.append(cutOffLastBuilder).append(SUFFIX).toString();
            // Clearing ellipsize is what makes the next calcEndMoreText return early.
            setEllipsize(null);
            isShowingMore = true;
            // This triggers another layout; with ellipsize cleared that layout leaves the text and
            // the flag as they are, so the loop stops.
            setText(getSpannedText(newText), BufferType.NORMAL);
        } else {
            isShowingMore = false;
        }
    }

    /**
     * Overload taking String; only calls whose argument is statically a String reach it, while
     * CharSequence calls go to TextView directly.
     */
    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            setText(text, BufferType.NORMAL);
        } else {
            if (getEllipsize() == null) {
                setEllipsize(TextUtils.TruncateAt.END);
            }
            // Newlines and carriage returns become spaces, so line breaks come only from wrapping.
            if (text.contains("\n")) {
                text = text.replaceAll("\n", " ");
            }
            if (text.contains("\r")) {
                text = text.replaceAll("\r", " ");
            }
            // The spaced forms are replaced before the unspaced ones, for both quot and amp.
            if (text.contains("& quot")) {
                text = text.replaceAll("& quot", "\"");
            }
            if (text.contains("&quot")) {
                text = text.replaceAll("&quot", "\"");
            }
            if (text.contains("& amp")) {
                text = text.replaceAll("& amp", "&");
            }
            if (text.contains("&amp")) {
                text = text.replaceAll("&amp", "&");
            }
            // Reset before layout, since calcEndMoreText only sets the flag again when it finds an
            // ellipsis.
            isShowingMore = false;
            setText(text, BufferType.NORMAL);
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super so getLayout reflects the current width and text.
        calcEndMoreText();
    }

    int getCurrentMaxLines() {
        return getMaxLines() <= 0 ? DEFAULT_MAX_LINES : getMaxLines();
    }
}

/*
 * A TextView that shows a long text cut down so that a search keyword stays within the visible
 * lines, with the keyword coloured. Keywords come either from <em> tags, which are stripped and
 * whose positions are recorded, or from a list given by the caller. After every layout, onLayout
 * joins the text of the visible lines and checks it for the keyword. If the keyword is not there,
 * the view shifts or cuts the text one character at a time until it appears, then sets spans on
 * that visible text. getText always reports the full stored text, whatever is on screen.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ximalaya.ting.himalaya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有省略号的关键字高亮显示：
 * 1.通过省略后移的规则，找出关键字在布局内搜索最合适的显示位置
 * 2.关键字高亮
 * 3.可以设置只有点击文字部分才响应点击事件
 * <p>
 * 设置的文字有em标签，可调用setTextWithEM，设置的文字没有em标签，可调用setTextWithoutEM
 */
public class KeywordTextView extends AppCompatTextView {

    /**
     * Both are the single ellipsis character. The em path puts it before the shifted text, and the
     * span code checks for it at the end so the ellipsis keeps its colour.
     */
    private static final String PREFIX = "…";
    private static final String SUFFIX = "…";

    /**
     * Lowercased keywords. In the em path this list runs parallel to the two index lists. In the
     * list path only the words are kept, and spans are found by searching.
     */
    private final List<String> mKeywords = new ArrayList<>();
    /**
     * Start (inclusive) and end (exclusive) of each em keyword in the tag-free text.
     * calcHighlightWord rewrites them in place while it shifts the text, so their values are only
     * valid for the text shown last.
     */
    private final List<Integer> mStartIndexs = new ArrayList<>();
    private final List<Integer> mEndIndexs = new ArrayList<>();

    /**
     * The full text with the tags already stripped. The layout passes always restart from this
     * text, and getText returns it.
     */
    private String mCompleteText;

    private boolean mOnlySupportClickText = false;
    /**
     * Chooses which search onLayout runs. It is set only by the two text setters that go through
     * to highlighting.
     */
    private boolean isHighlightKeyword = false;

    public KeywordTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeywordTextView(Context context) {
        this(context, null);
    }

    /**
     * Text with only one of the two tags is shown plain and all three lists are cleared, so no
     * stale keyword from an earlier call gets coloured.
     */
    public void setTextWithEM(String completeText) {
        mCompleteText = completeText;
        if (TextUtils.isEmpty(completeText)) {
            setText(completeText);
            return;
        }
        if (!completeText.contains("<em>") || !completeText.contains("</em>")) {
            mEndIndexs.clear();
            mStartIndexs.clear();
            mKeywords.clear();
            setText(completeText);
            return;
        }
        setTextWithHighlightKeyword(completeText);
    }

    /**
     * A null list keeps the previous keywords. The actual cutting and colouring happens in the
     * next onLayout, which requestLayout schedules.
     */
    public void setTextWithoutEM(String text, List<String> keywordss){
        isHighlightKeyword = false;
        this.mCompleteText = text;
        if (keywordss != null) {
            mKeywords.clear();
            mKeywords.addAll(keywordss);
        }
        setText(mCompleteText);
        requestLayout();
    }

    private void setTextWithHighlightKeyword(String completeText) {
        isHighlightKeyword = true;
        mCompleteText = completeText;
        mEndIndexs.clear();
        mStartIndexs.clear();
        mKeywords.clear();

        // The indices are taken before the tags are removed. The end index subtracts the four
        // characters of "<em>", so it points into the stripped text. For "a<em>bc</em>d", start is
        // 1 and "</em>" is at 7, so the end is 3. The stripped text "abcd" then gives the keyword
        // "bc".
        while (mCompleteText.contains("<em>")) {
            int startIndex = mCompleteText.indexOf("<em>");
            //减去<em>标签的长度，得到去掉标签后的结束位置
            int endIndex = mCompleteText.indexOf("</em>") - 4;
            // If the close tag comes before the open tag, the text is shown as the stored full
            // text and no further keywords are read.
            if (startIndex < 0 || endIndex < 0 || endIndex < startIndex) {
                setText(getText().toString());
                break;
            }
            mCompleteText = mCompleteText.replace("<em>", "");
            mCompleteText = mCompleteText.replace("</em>", "");
            String keyword = mCompleteText.substring(startIndex, endIndex);
            mKeywords.add(keyword);
            mStartIndexs.add(startIndex);
            mEndIndexs.add(endIndex);
        }
        for (int i = 0; i < mKeywords.size(); i++) {
            mKeywords.set(i, mKeywords.get(i).toLowerCase());
        }
        setText(mCompleteText);
        requestLayout();
    }

    /**
     * When a full text is stored, it is returned instead of the shortened text on screen. That is
     * why the fallbacks that call setText(getText().toString()) restore the whole text, and why
     * touch width is measured on it.
     */
    @Override
    public CharSequence getText() {
        if (!TextUtils.isEmpty(mCompleteText)) {
            return mCompleteText;
        }
        return super.getText();
    }

    /**
     * U+FEFF characters are removed before the spans are placed. A range is coloured only if it
     * fits inside the string. When a keyword ends exactly at a trailing ellipsis, one character
     * less is coloured.
     */
    private SpannableStringBuilder getHighlightSpannedText(String str) {
        str = str.replaceAll("\\uFEFF", "");
        SpannableStringBuilder spannedText = new SpannableStringBuilder(str);

        for (int i = 0; i < mStartIndexs.size(); i++) {
            if (mStartIndexs.get(i) < str.length() && mEndIndexs.get(i) <= str.length()) {
                if (str.endsWith(SUFFIX) && mEndIndexs.get(i) == str.length()) {
                    spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                            R.color.colorPrimary)), mStartIndexs.get(i), mEndIndexs.get(i) - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                            R.color.colorPrimary)), mStartIndexs.get(i), mEndIndexs.get(i), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannedText;
    }

    public void setOnlySupportClickText(boolean onlySupportClickText) {
        mOnlySupportClickText = onlySupportClickText;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In click-the-text-only mode, a release to the right of the full text's single-line width
        // is consumed and no click is reported. Press and move still go to the default handling.
        if (mOnlySupportClickText && hasOnClickListeners() && event.getAction() == MotionEvent.ACTION_UP && event.getX() > getPaint().measureText(getText().toString())) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout runs the search again. The setText calls inside it can cause more layouts,
        // which stop once the keyword is found in the visible lines.
        super.onLayout(changed, left, top, right, bottom);
        if (isHighlightKeyword) {
            calcHighlightWord();
        } else {
            calcHighlightWordWithoutEM();
        }
    }

    /**
     * The text of every laid-out line is joined to get what is actually visible. Bad line bounds
     * restore the full text and return true, which stops the caller from searching further. The
     * keyword counts as visible only if some recorded start index, in order, begins with its own
     * keyword. The loop stops at the first index that lies beyond the visible text. On success the
     * visible text is set again with the spans.
     */
    private boolean hasKeyword(String keyword) {
        StringBuilder sb = new StringBuilder();
        Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        String completeText = layout.getText().toString();
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            if (start < 0 || end < 0 || end < start) {
                setText(getText().toString());
                return true;
            }
            sb.append(completeText.substring(start, end));
        }
        boolean hasKeyword = false;
        String text = sb.toString();
        if (text.toLowerCase().contains(keyword)) {
            text = text.toLowerCase();
            for (int i = 0; i < mStartIndexs.size() && mStartIndexs.get(i) < text.length(); i++) {
                if (text.substring(mStartIndexs.get(i)).startsWith(mKeywords.get(i))) {
                    hasKeyword = true;
                    break;
                }
            }
            if (hasKeyword) {
                setText(getHighlightSpannedText(sb.toString()));
            }
            return hasKeyword;
        }
        return false;
    }

    /**
     * The same visible-text join, but a plain case-insensitive contains is enough here, and all
     * matches are coloured by getSpannedText.
     */
    private boolean hasKeywordWithoutEm(String keyword) {
        StringBuilder sb = new StringBuilder();
        Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        String completeText = layout.getText().toString();
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            if (start < 0 || end < 0 || end < start) {
                setText(getText().toString());
                return true;
            }
            sb.append(completeText.substring(start, end));
        }
        boolean hasKeyword = sb.toString().toLowerCase().contains(keyword);
        if (hasKeyword) {
            setText(getSpannedText(sb.toString()));
        }
        return hasKeyword;
    }

    /**
     * 找出关键字在布局内合适的位置(有em标签)
     */
    private void calcHighlightWord() {
        // The first keyword that occurs anywhere in the full text drives the search. If none
        // occurs, the plain full text is shown.
        if (getLayout() == null || TextUtils.isEmpty(getText())) {
            return;
        }
        String keyword = null;
        String lowercaseCompleteText = mCompleteText.toLowerCase();
        for (String word : mKeywords) {
            word = word.toLowerCase();
            if (lowercaseCompleteText.indexOf(word) >= 0) {
                keyword = word;
                break;
            }
        }
        if (TextUtils.isEmpty(keyword)) {
            setText(mCompleteText);
            return;
        }
        if (hasKeyword(keyword)) {
            return;
        }
        // With the ellipsis at the end, or no ellipsis at all, the search cuts from the front,
        // starting at 0. Otherwise it cuts from the back, starting at the full length.
        int start = mCompleteText.length();
        String completeText = mCompleteText;
        if (getEllipsize() == null || getEllipsize() == TextUtils.TruncateAt.END) {
            start = 0;
        }

        StringBuilder sb;
        while (true) {
            if (getEllipsize() == null || getEllipsize() == TextUtils.TruncateAt.END) { //省略号在后面或者原本没有省略号，并且没有关键字，那就会换到右边
                if (start >= completeText.length()) {
                    sb = new StringBuilder(completeText);
                    break;
                }
                // Each step shows the ellipsis plus the text from start on, and moves the indices
                // to match. On the first pass (start 0) the prefix adds one to them, and each
                // later pass takes one away. So a keyword at 10 becomes 11, then 10, then 9:
                // original minus start plus one. If an index goes negative, the shift stops for
                // the entries after it.
                setText(PREFIX + completeText.substring(start, completeText.length()));
                for (int i = 0; i < mStartIndexs.size(); i++) {
                    if (start > 0) {
                        mStartIndexs.set(i, mStartIndexs.get(i) - 1);
                        mEndIndexs.set(i, mEndIndexs.get(i) - 1);
                    } else { //是相对省略号为前面的情况
                        mStartIndexs.set(i, mStartIndexs.get(i) + 1);
                        mEndIndexs.set(i, mEndIndexs.get(i) + 1);
                    }
                    if (mStartIndexs.get(i) < 0) {   //防止省略号前有关键字
                        break;
                    }
                }
                start++;
            } else {    //省略号在头部或中间
                // When start reaches 0 the loop ends with the full text, so there is always a
                // result.
                if (start == 0) {
                    sb = new StringBuilder(completeText);
                    break;
                }
                setText(completeText.substring(0, start));
                start--;
            }

            // This is the same visible-line join as in hasKeyword, using the text just set.
            sb = new StringBuilder();
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            String completeText2 = layout.getText().toString();
            for (int i = 0; i < lineCount; i++) {
                int startLine = layout.getLineStart(i);
                int endLine = layout.getLineEnd(i);
                if (startLine < 0 || endLine < 0 || endLine < startLine) {
                    setText(getText().toString());
                    return;
                }
                sb.append(completeText2.substring(startLine, endLine));
            }
            boolean found = false;
            if (sb.toString().toLowerCase().contains(keyword)) {
                String text = sb.toString();
                text = text.replaceAll("\\uFEFF", "").toLowerCase();

                for (int i = 0; i < mStartIndexs.size() && mStartIndexs.get(i) < text.length(); i++) {
                    if (text.substring(mStartIndexs.get(i)).startsWith(mKeywords.get(i))) {
                        found = true;
                        break;
                    }
                }
            }

            if (found) {
                break;
            }
        }
        // A negative first index means the keyword was shifted past the ellipsis, so the plain
        // full text is shown instead.
        if (mStartIndexs.get(0) < 0) {
            setText(mCompleteText);
            return;
        }
        setText(getHighlightSpannedText(sb.toString()));
    }

    /**
     * 找出关键字在布局内合适的位置（没有em标签）
     */
    private void calcHighlightWordWithoutEM() {
        if (getLayout() == null || TextUtils.isEmpty(getText()) || TextUtils.isEmpty(mCompleteText)) {
            return;
        }
        String keyword = null;
        String lowercaseCompleteText = mCompleteText.toLowerCase();
        for (String word : mKeywords) {
            word = word.toLowerCase();
            if (lowercaseCompleteText.indexOf(word) >= 0) {
                keyword = word;
                break;
            }
        }
        if (TextUtils.isEmpty(keyword)) {
            setText(mCompleteText);
            return;
        }
        if (hasKeywordWithoutEm(keyword)) {
            return;
        }
        // This is the same search as the em path, but with no index lists to keep in step. Spans
        // are found again from the keywords each time.
        int start = mCompleteText.length();
        String completeText = mCompleteText;
        if (getEllipsize() == null || getEllipsize() == TextUtils.TruncateAt.END) {
            start = 0;
        }

        StringBuilder sb;
        while (true) {
            // exceed stays true until the keyword is visible. As in the em path, the end-ellipsis
            // branch ends with the full text once start reaches the text length.
            boolean exceed = true;
            if (getEllipsize() == null || getEllipsize() == TextUtils.TruncateAt.END) { //省略号在后面或者原本没有省略号，并且没有关键字，那就会换到右边
                if (start >= completeText.length()) {
                    sb = new StringBuilder(completeText);
                    break;
                }
                setText(PREFIX + completeText.substring(start, completeText.length()));
                start++;
            } else {    //省略号在头部或中间
                if (start == 0) {
                    sb = new StringBuilder(completeText);
                    break;
                }
                // Here the back-cut text is coloured right away, so each step is shown
                // highlighted.
                setText(getSpannedText(completeText.substring(0, start)));
                start--;
            }

            sb = new StringBuilder();
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            String completeText2 = layout.getText().toString();
            for (int i = 0; i < lineCount; i++) {
                int startLine = layout.getLineStart(i);
                int endLine = layout.getLineEnd(i);
                if (startLine < 0 || endLine < 0 || endLine < startLine) {
                    setText(getSpannedText(getText().toString()));
                    return;
                }
                sb.append(completeText2.substring(startLine, endLine));
            }
            if (sb.toString().toLowerCase().contains(keyword)) {
                exceed = false;
            }

            if (!exceed) {
                break;
            }
        }
        setText(getSpannedText(sb.toString()));
    }

    /**
     * Every occurrence of each keyword is coloured, matched without regard to case.
     */
    private SpannableStringBuilder getSpannedText(String str) {
        SpannableStringBuilder spannedText = new SpannableStringBuilder(str);
        String lowerCompleteText = str.toLowerCase();
        for (String keyword : mKeywords) {
            keyword = keyword.toLowerCase();
            if (keyword.length() > 1) {
                int startIndex = lowerCompleteText.indexOf(keyword);
                do {
                    if (startIndex == -1) {
                        break;
                    }
                    // 关键字紧挨着末尾的省略号时，少着色一个字符，避免省略号变色
                    if (lowerCompleteText.endsWith(SUFFIX) && keyword.length() + startIndex == lowerCompleteText.length()) {

                        spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                                R.color.colorPrimary)), startIndex, startIndex + keyword.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                                R.color.colorPrimary)), startIndex, startIndex + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // The next search starts after the end of this match, so matches do not
                    // overlap. For "abab…" and "ab", the spans are 0–2 and 2–4.
                    startIndex = lowerCompleteText.indexOf(keyword, startIndex + keyword.length());
                } while (startIndex != -1);
            } else if (keyword.length() == 1) {
                // A one-character keyword colours every matching character. An empty keyword
                // colours nothing.
                char temp = keyword.charAt(0);
                for (int i = 0; i < lowerCompleteText.length(); i++) {
                    if (lowerCompleteText.charAt(i) == temp) {
                        spannedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                                R.color.colorPrimary)), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }

        }
        return spannedText;
    }
}

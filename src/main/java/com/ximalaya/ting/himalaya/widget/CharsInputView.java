/*
 * Shows a row of four character boxes that only mirror the text of a transparent EditText laid
 * over them, so the real field handles the keyboard, paste and delete. Every change reaches
 * afterTextChanged, which redraws all boxes through showChars and then hands the whole text to the
 * listener. The boxes must exist before the EditText's watcher can fire, because showChars indexes
 * mBoxes. The constructor ends with showChars("") so the frames are drawn before any typing.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A verify code field: one box per character over an invisible EditText that takes the typing, so
 * the keyboard, paste and delete work as in a normal field.
 */
public class CharsInputView extends FrameLayout {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * CHAR_COUNT sets the size of the box array, the EditText's length limit and the clamp on the
     * highlighted box in showChars, so changing it changes all three together.
     */
    private static final int CHAR_COUNT = 4;
    private static final int COLOR_BOX = Color.parseColor("#BFBFBF");
    private static final int COLOR_BOX_CURRENT = Color.parseColor("#E53935");

    private final EditText mEditText;
    private final TextView[] mBoxes = new TextView[CHAR_COUNT];
    private OnTextChangeListener mListener;

    public CharsInputView(Context context) {
        this(context, null);
    }

    public CharsInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharsInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int boxSize = dp(48);
        int gap = dp(8);
        for (int i = 0; i < CHAR_COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.parseColor("#212121"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxSize, boxSize);
            // Margins go only between boxes, so four 48dp boxes with 8dp gaps give a row 4*48 +
            // 3*8 = 216dp wide.
            lp.leftMargin = i == 0 ? 0 : gap;
            row.addView(box, lp);
            mBoxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The EditText is added after the row, so it lies on top in the FrameLayout and gets the
        // touches; MATCH_PARENT makes it cover the boxes.
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length limit caps the text at CHAR_COUNT characters, so showChars never gets more
        // characters than there are boxes.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CHAR_COUNT)});
        mEditText.setCursorVisible(false);
        // Transparent text and background plus the hidden cursor leave the boxes as the only
        // visible content, while long press stays enabled for paste.
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setLongClickable(true);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showChars(s.toString());
                if (mListener != null) {
                    // The listener gets the full text on every change, including deletions and
                    // partial input, not only once all boxes are filled.
                    mListener.onTextChange(s.toString());
                }
            }
        });
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With empty text the first box gets the highlight stroke.
        showChars("");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    /** The characters typed so far. */
    public String getCompetedText() {
        return mEditText.getText().toString();
    }

    private void showChars(String text) {
        for (int i = 0; i < CHAR_COUNT; i++) {
            // A box past the end of the text is cleared, so deleting a character empties its box
            // again.
            mBoxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            // Each box gets its own drawable because the stroke colours differ between boxes.
            GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(dp(4));
            // The highlighted box is the next one to fill. With "12", box 2 is red. With all four
            // typed, min(4, 3) keeps the last box highlighted rather than none.
            frame.setStroke(dp(1), i == Math.min(text.length(), CHAR_COUNT - 1) ? COLOR_BOX_CURRENT : COLOR_BOX);
            mBoxes[i].setBackground(frame);
        }
    }

    /**
     * Converts dp to pixels and truncates the result; at density 2, dp(48) is 96.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

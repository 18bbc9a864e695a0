/*
 * A ViewGroup that makes one TextView tag per title and places the tags in wrapping rows.
 * setTitleList rebuilds mItems and the child views together, so child i shows mItems[i]. onMeasure
 * and onLayout use the same wrapping rule, so the rows measured are the rows laid out. The
 * selection is kept in mSelectedIndex and shown only through each child's selected state, which
 * the tag's color list and background switch on.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right, wrapping to a new row when a row is full. One tag at a time is
 * selected; a tap selects it and tells the listener.
 */
public class FlowLayout extends ViewGroup {

    public static class FlowItemModel {
        public String title;

        public FlowItemModel(String title) {
            this.title = title;
        }
    }

    public interface OnSelectListener {
        void onSelect(FlowItemModel item);
    }

    /**
     * Text colors for a plain and a selected tag; the selected color also draws the selected
     * outline.
     */
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFF86442;

    private final List<FlowItemModel> mItems = new ArrayList<>();
    private OnSelectListener mOnSelectListener;
    private int mSelectedIndex = -1;
    /**
     * Both gaps are 8dp, fixed at construction.
     */
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHorizontalSpacing = dp(8);
        mVerticalSpacing = dp(8);
    }

    private int dp(float value) {
        // Converts dp to pixels for the current density and truncates; for example, 8dp at density
        // 2.0 is 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * One tag per item; items are FlowItemModels or anything whose text is the title (Strings).
     * Clears the selection.
     */
    public void setTitleList(List<?> titles) {
        mItems.clear();
        removeAllViews();
        // A new list always clears the selection, even when it has the same titles.
        mSelectedIndex = -1;
        if (titles == null) {
            return;
        }
        for (Object title : titles) {
            // A non-model item, null included, becomes a model with String.valueOf's text, so a
            // null entry shows "null".
            FlowItemModel item = title instanceof FlowItemModel ? (FlowItemModel) title : new FlowItemModel(String.valueOf(title));
            // The position this tag will have in both mItems and the children, fixed here for its
            // click listener.
            final int index = mItems.size();
            mItems.add(item);
            TextView tag = newTag(item.title);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(index);
                    if (mOnSelectListener != null) {
                        // The listener gets the model at this tag's position; when the list held a
                        // FlowItemModel, it is that same object.
                        mOnSelectListener.onSelect(mItems.get(index));
                    }
                }
            });
            addView(tag);
        }
    }

    private TextView newTag(String title) {
        TextView tag = new TextView(getContext());
        tag.setText(title);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tag.setSingleLine(true);
        tag.setPadding(dp(12), dp(5), dp(12), dp(5));
        // Color and outline follow the view's selected state, so setSelected alone restyles a tag.
        tag.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{COLOR_SELECTED, COLOR_NORMAL}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, outline(COLOR_SELECTED));
        // The empty state set matches any state, so it must come after the selected one, since a
        // StateListDrawable uses the first match.
        background.addState(new int[]{}, outline(0xFFDDDDDD));
        tag.setBackground(background);
        return tag;
    }

    private GradientDrawable outline(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(dp(14));
        drawable.setStroke(dp(1), color);
        return drawable;
    }

    /**
     * Marks the tag at index selected without telling the listener; -1 clears.
     */
    public void selectItem(int index) {
        // Anything below -1 or past the last tag is ignored and keeps the current selection; -1
        // falls through and deselects every tag.
        if (index < -1 || index >= getChildCount()) {
            return;
        }
        mSelectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every tag stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tag may be at most the row width, so one very long tag is clipped to the row
            // rather than overflowing it.
            measureChild(child, MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first tag of a row never wraps. Example with a 200 px row and 16 px gaps: tags
            // of 90 and 90 fill 196, and a third tag of 50 gives 262 > 200, so it starts row two.
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + w > maxWidth) {
                // the tag starts a new row
                totalHeight += lineHeight + mVerticalSpacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
            // The widest row sets the wanted width, so a layout with one short row can be narrower
            // than the space given.
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last row, which the loop only closes on a wrap; with no visible tags the height
        // is 0.
        totalHeight += lineHeight;
        // resolveSize stays within the parent's limit: EXACTLY uses the given size, and AT_MOST
        // the smaller of the two.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge of the content area, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The same rule as onMeasure: x already includes the gap after the previous tag, so x
            // + w > maxRight matches lineWidth + spacing + w > maxWidth. A tag at the start of a
            // row is placed even when it is too wide.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mHorizontalSpacing;
            // The row height is the tallest tag's, so shorter tags sit at the top of the row.
            lineHeight = Math.max(lineHeight, h);
        }
    }
}

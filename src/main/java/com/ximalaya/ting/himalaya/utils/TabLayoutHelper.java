/*
 * Turns a TabLayout's existing tabs into custom views and styles them once, when Builder.build
 * constructs the helper and runs apply. apply gives every tab an inflated view_tab_item whose
 * title colour follows the selected state, and sets margins on the tab views. It also registers
 * one selection listener that bolds the selected title and clears any dot on the newly selected
 * tab. The tabs must already exist when build is called: a tab added later has no custom view, so
 * updateTitle skips it and showDot finds no dot. showDot and hideDot share mDotListeners with that
 * selection listener.
 */
package com.ximalaya.ting.himalaya.utils;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.TabLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;

/**
 * Styles the tabs of a TabLayout (after setupWithViewPager): a fixed-size indicator, text colours,
 * bold selected text, margins around each tab, and a dot on a tab that a click on the tab clears.
 */
public class TabLayoutHelper {

    /**
     * Told when the tab at its position is selected while its dot shows.
     */
    public abstract static class TabDotClickListener implements View.OnClickListener {
        /**
         * Index of the tab this listener belongs to, fixed at construction.
         */
        private final int mPosition;

        public TabDotClickListener(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    private final TabLayout mTabLayout;
    private final Builder mBuilder;
    /**
     * Listener per tab index for tabs whose dot is showing. An entry exists only between a showDot
     * with a non-null listener and the tab's next selection or hideDot.
     */
    private final SparseArray<TabDotClickListener> mDotListeners = new SparseArray<>();

    private TabLayoutHelper(Builder builder) {
        mBuilder = builder;
        mTabLayout = builder.mTabLayout;
        apply();
    }

    private void apply() {
        int indicatorColor = mBuilder.mSelectedTextColor;
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(indicatorColor);
        // Wrapping the bar in a LayerDrawable lets it be given a fixed size and centred, instead
        // of filling the whole indicator area.
        LayerDrawable indicator = new LayerDrawable(new android.graphics.drawable.Drawable[]{bar});
        // Width 0, the default, skips sizing, so the bar keeps its natural size within the
        // indicator bounds.
        if (mBuilder.mIndicatorWidth > 0) {
            indicator.setLayerSize(0, mBuilder.mIndicatorWidth, mBuilder.mIndicatorHeight);
            indicator.setLayerGravity(0, Gravity.CENTER);
        }
        mTabLayout.setSelectedTabIndicator(indicator);
        // The colour is set after the drawable, so the bar is also tinted with the selected text
        // colour.
        mTabLayout.setSelectedTabIndicatorColor(indicatorColor);
        mTabLayout.setSelectedTabIndicatorHeight(mBuilder.mIndicatorHeight);
        mTabLayout.setTabTextColors(mBuilder.mNormalTextColor, mBuilder.mSelectedTextColor);

        // The empty state set matches anything, so it must come last: a selected view takes the
        // first colour, any other the second.
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{mBuilder.mSelectedTextColor, mBuilder.mNormalTextColor});
        LayoutInflater inflater = LayoutInflater.from(mTabLayout.getContext());
        // The TabLayout's first child is the strip that holds one view per tab, in tab order; the
        // margins go on those views.
        ViewGroup strip = (ViewGroup) mTabLayout.getChildAt(0);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // Inflated without a parent; the TabLayout attaches it through setCustomView.
            View custom = inflater.inflate(R.layout.view_tab_item, null);
            TextView title = (TextView) custom.findViewById(R.id.tv_tab_title);
            title.setText(tab.getText());
            title.setTextColor(textColors);
            tab.setCustomView(custom);
            // Applies the bold rule to whichever tab is selected at build time, since the listener
            // only reacts to later changes.
            updateTitle(tab, tab.isSelected());
            // The index guard skips a tab with no matching strip child. Margins apply only when
            // the strip's layout params carry margins.
            if (strip != null && i < strip.getChildCount()) {
                View tabView = strip.getChildAt(i);
                ViewGroup.LayoutParams lp = tabView.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).leftMargin = mBuilder.mTabItemMarginLeft;
                    ((ViewGroup.MarginLayoutParams) lp).rightMargin = mBuilder.mTabItemMarginRight;
                    tabView.setLayoutParams(lp);
                }
            }
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTitle(tab, true);
                int position = tab.getPosition();
                // The listener is read before hideDot, because hideDot removes it from
                // mDotListeners.
                TabDotClickListener listener = mDotListeners.get(position);
                hideDot(position);
                // The listener receives the tab's custom view as the clicked view. It fires only
                // if a dot was shown with a listener for this position.
                if (listener != null && tab.getCustomView() != null) {
                    listener.onClick(tab.getCustomView());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTitle(tab, false);
            }

            // Reselecting a tab leaves its dot and listener untouched.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void updateTitle(TabLayout.Tab tab, boolean selected) {
        View custom = tab.getCustomView();
        if (custom == null) {
            return;
        }
        TextView title = (TextView) custom.findViewById(R.id.tv_tab_title);
        // Unselected titles are always normal weight; selected ones are bold only when the builder
        // asked for it.
        title.setTypeface(null, selected && mBuilder.mSelectedBold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Null when the position has no tab or the tab has no custom view, so dot calls on such a
     * position do nothing.
     */
    private View getDot(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        View custom = tab == null ? null : tab.getCustomView();
        return custom == null ? null : custom.findViewById(R.id.view_tab_dot);
    }

    /**
     * Shows the dot on the tab at position; listener (may be null) is told when that tab is
     * selected, which also clears the dot.
     */
    public void showDot(int position, TabDotClickListener listener) {
        View dot = getDot(position);
        if (dot == null) {
            return;
        }
        dot.setVisibility(View.VISIBLE);
        if (listener != null) {
            // A second call for the same position replaces the earlier listener. A null listener
            // removes it, so the dot shows but selecting the tab only hides it.
            mDotListeners.put(position, listener);
        } else {
            mDotListeners.remove(position);
        }
    }

    public void hideDot(int position) {
        // The listener is removed first, so a later selection of this tab calls nothing.
        mDotListeners.remove(position);
        View dot = getDot(position);
        if (dot != null) {
            dot.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the styling values. All default to 0 or false, so a colour left unset is 0, which
     * is fully transparent.
     */
    public static class Builder {
        private final TabLayout mTabLayout;
        private int mIndicatorHeight;
        private int mIndicatorWidth;
        private int mSelectedTextColor;
        private int mNormalTextColor;
        private boolean mSelectedBold;
        private int mTabItemMarginLeft;
        private int mTabItemMarginRight;

        public Builder(TabLayout tabLayout) {
            mTabLayout = tabLayout;
        }

        public Builder setIndicatorHeight(int px) {
            mIndicatorHeight = px;
            return this;
        }

        public Builder setIndicatorWith(int px) {
            mIndicatorWidth = px;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            mSelectedTextColor = color;
            return this;
        }

        public Builder setNormalTextColor(int color) {
            mNormalTextColor = color;
            return this;
        }

        public Builder setSelectedBold(boolean bold) {
            mSelectedBold = bold;
            return this;
        }

        public Builder setTabItemMarginLeft(int px) {
            mTabItemMarginLeft = px;
            return this;
        }

        public Builder setTabItemMarginRight(int px) {
            mTabItemMarginRight = px;
            return this;
        }

        /**
         * Building applies the styling to the TabLayout at once; the returned helper is needed
         * afterwards only to show or hide dots.
         */
        public TabLayoutHelper build() {
            return new TabLayoutHelper(this);
        }
    }
}

/*
 * Builds a pager plus a bottom bar of tip text and dots in code, and fills each page through the
 * Adapter when the pager asks for it. With more than one model the pager runs over
 * count*2*LOOP_PAGES virtual pages, and each virtual position maps to a model by modulo, so
 * swiping in either direction seems endless. setData resets models, dots, adapter and impression
 * set, and it must run before auto play or impressions can mean anything. onPageShown is the one
 * place that updates dots, the tip and the set of shown pages. Auto play is a self-reposting
 * main-thread task that touches and leaving the window pause.
 */
package com.ximalaya.ting.himalaya.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.response.home.Banner;
import com.ximalaya.ting.himalaya.widget.banner.transformer.DefaultPageTransformer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A looping banner: pages of images that the Adapter fills, dots for the current page, an
 * optional tip line, auto play, and a Delegate told of taps. With scroll impressions on, it keeps
 * which pages were shown for getScrollImpressionData.
 */
public class BGABanner extends FrameLayout {

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private static final int AUTO_PLAY_INTERVAL_MS = 3000;
    private static final int PAGE_CHANGE_DURATION_MS = 800;
    /** pages on each side of the middle of a looping pager */
    private static final int LOOP_PAGES = 1000;

    private final BannerViewPager mViewPager;
    private final LinearLayout mPointContainer;
    private final TextView mTipTv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Models in adapter order; every position handed to Adapter, Delegate or the impression data
     * is an index into this list.
     */
    private final List<Object> mModels = new ArrayList<>();
    private final List<String> mTips = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;
    /**
     * Whether auto play is wanted, not whether a step is queued: touches and detaching remove the
     * step but keep this true, so play resumes.
     */
    private boolean mAutoPlaying;

    private boolean mCanStatScrollImpression;
    /**
     * Model indices seen while impressions are counted; the TreeSet drops repeats and keeps them
     * ascending for getScrollImpressionData.
     */
    private final Set<Integer> mShownPositions = new TreeSet<>();
    private CardData mCardData;
    private ViewDataModel mViewDataModel;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Checks the state again on every run, so a run that finds one model or play stopped
            // ends the chain instead of reposting.
            if (mAutoPlaying && getItemCount() > 1) {
                // Always moves forward one virtual page; starting from the middle, the pager
                // reaches its end only after about count*LOOP_PAGES steps.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, AUTO_PLAY_INTERVAL_MS);
            }
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new BannerViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.setPageTransformer(true, new DefaultPageTransformer());
        setPageChangeDuration(mViewPager, PAGE_CHANGE_DURATION_MS);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        bottom.setPadding(padding, padding, padding, padding);
        mTipTv = new TextView(context);
        mTipTv.setTextColor(Color.WHITE);
        mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTipTv.setSingleLine(true);
        mTipTv.setEllipsize(TextUtils.TruncateAt.END);
        mTipTv.setVisibility(GONE);
        bottom.addView(mTipTv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mPointContainer = new LinearLayout(context);
        mPointContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottom.addView(mPointContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager reports a virtual position, which is folded into a model index first.
                onPageShown(toRealPosition(position));
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** slows ViewPager's page change so auto play glides */
    private static void setPageChangeDuration(ViewPager viewPager, int duration) {
        try {
            // getDeclaredField finds the private scroller only while ViewPager declares a field of
            // that exact name; otherwise the exception is swallowed below.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, new BGABannerScroller(viewPager.getContext(), duration));
        } catch (Exception e) {
            // ViewPager keeps its own duration
        }
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Shows one page per model; tips (may be null) give each page's line of text.
     */
    public void setData(List<?> models, List<String> tips) {
        // Stops auto play so the old step cannot page through a pager whose adapter is being
        // replaced; callers restart it with startAutoPlay.
        stopAutoPlay();
        mModels.clear();
        if (models != null) {
            mModels.addAll(models);
        }
        mTips.clear();
        if (tips != null) {
            mTips.addAll(tips);
        }
        mShownPositions.clear();
        initPoints();
        // A new adapter instance every time, so the pager drops all pages built for the old
        // models.
        mViewPager.setAdapter(new BannerPagerAdapter());
        if (getItemCount() > 1) {
            // start in the middle of the loop, on the first model
            mViewPager.setCurrentItem(LOOP_PAGES * getItemCount(), false);
        }
        // With one model no page change is requested, so this call alone sets the tip and records
        // index 0. With more models, repeating onPageSelected's work does no harm, since the dots
        // are simply set again and the set ignores duplicates.
        onPageShown(0);
    }

    /**
     * Shows the card's banners and keeps the card and its tracking model for impressions.
     */
    public void setCardData(CardData<Banner> cardData, ViewDataModel viewDataModel) {
        mCardData = cardData;
        mViewDataModel = viewDataModel;
        // Passes no tips, so card banners never show a tip line; a null card empties the banner.
        setData(cardData == null ? null : cardData.getContentList(), null);
    }

    public int getItemCount() {
        return mModels.size();
    }

    public void setAllowUserScrollable(boolean allowUserScrollable) {
        // Written straight into the inner pager's field, which its intercept and touch handlers
        // read on every event.
        mViewPager.mAllowUserScrollable = allowUserScrollable;
    }

    public void startAutoPlay() {
        // Removing first keeps repeated calls from queuing two steps, which would double the pace.
        mHandler.removeCallbacks(mAutoPlayTask);
        // With zero or one model nothing is queued and mAutoPlaying keeps its previous value.
        if (getItemCount() > 1) {
            mAutoPlaying = true;
            mHandler.postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL_MS);
        }
    }

    public void stopAutoPlay() {
        mAutoPlaying = false;
        mHandler.removeCallbacks(mAutoPlayTask);
    }

    public void setCanStatScrollImpression(boolean canStatScrollImpression) {
        mCanStatScrollImpression = canStatScrollImpression;
        if (canStatScrollImpression && getItemCount() > 0) {
            // Records the page already on screen, because onPageShown ran for it earlier while
            // counting was off.
            mShownPositions.add(toRealPosition(mViewPager.getCurrentItem()));
        }
    }

    /**
     * The banners shown while impressions were counted: {"id_list": [{"index", "id"}...], "index",
     * "section_type", "section_id", "section_name"}; empty when none were counted.
     */
    public JsonObject getScrollImpressionData() {
        JsonObject data = new JsonObject();
        // Counting off or nothing seen gives an empty object, not one with an empty id_list.
        if (!mCanStatScrollImpression || mShownPositions.isEmpty()) {
            return data;
        }
        JsonArray idList = new JsonArray();
        for (int position : mShownPositions) {
            // Skips any index past the current model list.
            if (position >= mModels.size()) {
                continue;
            }
            Object model = mModels.get(position);
            JsonObject item = new JsonObject();
            item.addProperty("index", String.valueOf(position));
            // Models that are not Banner report id -1; index and id both go out as strings.
            item.addProperty("id", String.valueOf(model instanceof Banner ? ((Banner) model).getId() : -1));
            idList.add(item);
        }
        data.add("id_list", idList);
        if (mCardData != null) {
            data.addProperty("index", mCardData.getPosition());
        }
        if (mViewDataModel != null) {
            data.addProperty("section_type", mViewDataModel.sectionType);
            data.addProperty("section_id", mViewDataModel.sectionId);
            data.addProperty("section_name", mViewDataModel.sectionName);
        }
        return data;
    }

    private int toRealPosition(int pagerPosition) {
        int count = getItemCount();
        // E.g. with 4 models, virtual page 4005 maps to model 1; an empty list returns 0 instead
        // of dividing by zero.
        return count == 0 ? 0 : pagerPosition % count;
    }

    private void onPageShown(int position) {
        if (getItemCount() == 0) {
            return;
        }
        // Fewer than two models leave no dots, so this loop then does nothing; each dot gets a
        // fresh drawable.
        for (int i = 0; i < mPointContainer.getChildCount(); i++) {
            mPointContainer.getChildAt(i).setSelected(i == position);
            mPointContainer.getChildAt(i).setBackground(point(i == position));
        }
        // The tips list may be shorter than the models or hold empty entries; those pages hide the
        // tip line.
        if (position < mTips.size() && !TextUtils.isEmpty(mTips.get(position))) {
            mTipTv.setText(mTips.get(position));
            mTipTv.setVisibility(VISIBLE);
        } else {
            mTipTv.setVisibility(GONE);
        }
        if (mCanStatScrollImpression) {
            mShownPositions.add(position);
        }
    }

    private void initPoints() {
        mPointContainer.removeAllViews();
        // A single page gets no dots.
        if (getItemCount() < 2) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < getItemCount(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            point.setBackground(point(false));
            mPointContainer.addView(point, lp);
        }
    }

    private GradientDrawable point(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(selected ? Color.WHITE : 0x80FFFFFF);
        return drawable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a finger on the banner holds auto play until it lifts
        if (mAutoPlaying) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Only the pending step is cancelled; mAutoPlaying stays true, so lifting the
                // finger queues the next step a full interval later.
                mHandler.removeCallbacks(mAutoPlayTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mAutoPlayTask);
                mHandler.postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL_MS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the queued step so the main-looper handler holds no task for a detached view;
        // mAutoPlaying is kept so reattaching resumes play.
        mHandler.removeCallbacks(mAutoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlaying) {
            startAutoPlay();
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = getItemCount();
            // E.g. 4 models give 8000 virtual pages; with 0 or 1 model the count stays as it is
            // and nothing loops.
            return count > 1 ? count * LOOP_PAGES * 2 : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int pagerPosition) {
            // The model index goes to both Adapter and Delegate; the pager's virtual position
            // never leaves this class.
            final int position = toRealPosition(pagerPosition);
            final Object model = mModels.get(position);
            // Every instantiation builds a new ImageView that is never reused; destroyItem removes
            // it from the container.
            final ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mAdapter != null) {
                mAdapter.fillBannerItem(BGABanner.this, itemView, model, position);
            }
            itemView.setOnClickListener(new BGAOnNoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The Delegate is read at tap time, so setting it after the pages exist still
                    // takes effect.
                    if (mDelegate != null) {
                        mDelegate.onBannerItemClick(BGABanner.this, itemView, model, position);
                    }
                }
            });
            container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** a ViewPager whose swiping can be turned off */
    private static class BannerViewPager extends ViewPager {
        boolean mAllowUserScrollable = true;

        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With swiping off, the pager neither intercepts nor handles touches, so they still
            // reach the page views and taps keep working.
            return mAllowUserScrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mAllowUserScrollable && super.onTouchEvent(ev);
        }
    }
}

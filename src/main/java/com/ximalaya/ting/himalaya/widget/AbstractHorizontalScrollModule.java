/*
 * A horizontally scrolling grid of album, playlist or waterfall cards that also reports which
 * cards were seen. setData passes a card's template, source, type and content list to the nested
 * adapter. The adapter picks one item layout and size for the whole list from the template and
 * opens detail pages on click. When a scroll comes to rest, statScrollImpression posts a check one
 * second later on a background handler thread. If the visible range has not changed by then, it
 * builds impression JSON with generateScrollImpressionData and builds a "Scroll Impression" event.
 * That handler thread exists only between onAttachedToWindow and onDetachedFromWindow.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.WaterFallModel;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.PlaylistDetailFragment;
import com.ximalaya.ting.himalaya.manager.MyGridLayoutManager;
import com.ximalaya.ting.himalaya.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 横向滚动的recyclerView， 支持多种模板类型
 *
 * 模板type决定横向item的模板类型
 *
 */
public abstract class AbstractHorizontalScrollModule<T> extends RecyclerView{

    /**
     * Created once in init and never replaced. setData still checks it for null before pushing
     * card fields into it.
     */
    protected HorizontalRecyclerAdapter<T> mAdapter;

    /**
     * Number of grid spans, read from attribute index 0 of HorizontalScrollModule with a default
     * of 1. It sizes the layout manager, picks which positions get a leading margin in the
     * adapter, and picks how many items the first impression reports.
     */
    protected int spanCount;

    /**
     * Card from the last setData call. Its content list seeds the first impression, and its
     * position becomes the top-level "index" of every impression object.
     */
    protected CardData<T> mCardData;

    /**
     * Built in init with spanCount spans and horizontal orientation, so positions 0 to spanCount-1
     * stack in the first column.
     */
    protected MyGridLayoutManager mLayoutManager;

    //统计相关变量
    protected boolean mEnableScrollExpose = true;
    /**
     * mScrollImpressionData is rebuilt on demand from the first items of the card.
     * mTempImpressionData holds the result of the last settled visible-range check. Once that is
     * set, getScrollImpressionData returns it instead.
     */
    protected JsonObject mScrollImpressionData, mTempImpressionData;
    /**
     * Set by setData and read on the background thread. Each event works on the model returned by
     * its cloneBaseDataModel, and the section fields come straight from it.
     */
    protected ViewDataModel mCurViewDataModel;
    /**
     * Bound to mHandlerThread's looper, so delayed impression checks run off the main thread. It
     * is null before attach and after detach.
     */
    protected Handler mScrollImpressionHandler;
    protected HandlerThread mHandlerThread;

    public AbstractHorizontalScrollModule(Context context) {
        this(context, null);
    }

    public AbstractHorizontalScrollModule(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * spanCount must be read here before init runs, because init builds the layout manager from
     * it; swapping the two calls would always give one span.
     */
    public AbstractHorizontalScrollModule(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScrollModule);
        spanCount = a.getInt(0, 1);
        a.recycle();
        init(context);
    }

    void init(Context context) {
        // Prefetching three items lets nearby cards be bound ahead of time while scrolling
        // sideways. Nested scrolling is turned off so this list does not take part in its parent's
        // nested scroll.
        mLayoutManager = new MyGridLayoutManager(context, spanCount);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setItemPrefetchEnabled(true);
        mLayoutManager.setInitialPrefetchItemCount(3);
        setLayoutManager(mLayoutManager);
        setNestedScrollingEnabled(false);

        mAdapter = new HorizontalRecyclerAdapter<>(context, new ArrayList<T>());
        setAdapter(mAdapter);
        // setOnScrollListener keeps a single listener, so a later call to it would replace this
        // impression trigger.
        setOnScrollListener(new OnScrollListener() {

            // Marks that movement happened since the last idle state. A touch that settles without
            // moving then sends no impression.
            boolean mScrolled = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                // Pending checks are cleared before a new one is posted, so only the check from
                // the most recent stop can fire. This uses mScrollImpressionHandler, which is only
                // set while the view is attached.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && mScrolled) {
                    mScrolled = false;
                    //停止时发送统计
                    mScrollImpressionHandler.removeCallbacksAndMessages(null);
                    statScrollImpression();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScrolled = true;
            }
        });
    }

    /**
     * Same as the full overload with scroll exposure enabled.
     */
    public void setData(BaseFragment fragment, CardData<T> data,
                        ViewDataModel viewDataModel, RootViewDataModel rootViewDataModel) {
        setData(fragment, true, data, viewDataModel, rootViewDataModel);
    }

    /**
     * cardData must not be null, because its getters are called directly. The template and span
     * count are given to the adapter before the list, so the new items bind with the new layout
     * and size. The adapter keeps the fragment only through a WeakReference.
     */
    public void setData(BaseFragment fragment, boolean enableScrollExpose, CardData<T> cardData,
                        ViewDataModel viewDataModel, RootViewDataModel rootViewDataModel) {
        this.mCardData = cardData;
        this.mEnableScrollExpose = enableScrollExpose;
        if(mAdapter != null) {
            mAdapter.setFraRef(new WeakReference<>(fragment));
            mAdapter.setTemplate(cardData.getTemplate());
            mAdapter.setSpanCount(spanCount);
            mAdapter.setSource(cardData.getSource());
            mAdapter.setDataType(cardData.getType());
            mAdapter.setViewDataModel(mCurViewDataModel = viewDataModel);
            mAdapter.setRootViewDataModel(rootViewDataModel);
            mAdapter.setData(cardData.getContentList());
        }
    }

    /**
     * Returns an empty object when exposure is off. Otherwise it returns the last settled
     * visible-range result, or, before any exists, the first items of the card. Each call in that
     * second case builds a fresh object.
     */
    public JsonObject getScrollImpressionData() {
        if(!mEnableScrollExpose) {
            return new JsonObject();
        }

        if(mTempImpressionData == null) {
            //不会执行 mLayoutManager.findFirstVisibleItemPosition()
            //首次统计时的数据，只传前3或6条，不管有多少个可见item。
            mScrollImpressionData = new JsonObject();
            List<T> datas = new ArrayList<>();
            if(mCardData != null && mCardData.getContentList() != null) {
                try {
                    // Slices by span count. With 1 or 3 spans and at least three items it takes
                    // the first three; with 1 span and fewer items it takes all of them. With 2
                    // spans it takes the first six only when there are six or more. For example, 2
                    // spans with 5 items, or 3 spans with 2 items, gives an empty list, so the
                    // result is an empty object.
                    if(spanCount == 1 || spanCount == 3) {
                        if(mCardData.getContentList().size() >= 3) {
                            datas.addAll(mCardData.getContentList().subList(0, 3));
                        } else if(spanCount == 1) {
                            datas.addAll(mCardData.getContentList());
                        }
                    } else if(spanCount == 2) {
                        if(mCardData.getContentList().size() >= 6) {
                            datas.addAll(mCardData.getContentList().subList(0, 6));
                        }
                    }

                    // allDatas is null here, so each index is the item's place in the slice. If
                    // this throws, the empty object set above is returned.
                    mScrollImpressionData = generateScrollImpressionData(datas, null);
                } catch(Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            return mScrollImpressionData;
        }

        return mTempImpressionData;
    }

    /**
     * 滚动停止1秒后，统计当前可见item的曝光
     */
    public void statScrollImpression() {
        // Nothing happens without a layout manager or with exposure off.
        if(mLayoutManager == null || !mEnableScrollExpose) {
            return;
        }

        // These positions are taken when the scroll stops. The delayed task compares them with
        // fresh ones to see whether the list is still moving.
        final int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();
        final int firstItemPosition = mLayoutManager.findFirstVisibleItemPosition();

        //1秒后检查是否还在滚动，以拿到稳定的item_list
        mScrollImpressionHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Any exception is printed and swallowed, so a failed stat never ends the handler
                // thread.
                try {
                    //检查当前是否还能显示 index = firstItemPosition 的item, 否则表示正在滚动
                    int fPos = mLayoutManager.findFirstVisibleItemPosition();
                    // The event is sent only if both visible ends are the same a second later.
                    // Otherwise a newer stop will post its own check.
                    int lPos = mLayoutManager.findLastVisibleItemPosition();
                    if (firstItemPosition == fPos && lastItemPosition == lPos) {
                        List<T> datas = mAdapter.getData();
                        // A position of -1 means the layout manager found no visible child.
                        if (datas.size() == 0 || fPos < 0 || lPos < 0) {
                            return;
                        }
                        // When the RecyclerView's adapter is a RecyclerAdapterWrapper, its header
                        // rows count in adapter positions but are not in the data list, so they
                        // are subtracted.
                        int headersCount = 0;
                        if (getAdapter() instanceof RecyclerAdapterWrapper) {
                            headersCount = ((RecyclerAdapterWrapper) getAdapter()).getHeadersCount();
                        }

                        // Clamps the range into the data list. For example, with first 2, last 5,
                        // one header and 4 items, fPos = 1 and lPos = min(4, 3) = 3, so items 1 to
                        // 3 are reported.
                        fPos = Math.max(firstItemPosition - headersCount, 0);
                        lPos = Math.min(lastItemPosition - headersCount, datas.size() - 1);
                        if (datas.size() > lPos && fPos >= 0) {
                            final List<T> datas1 = datas.subList(fPos, lPos + 1);
                            // The full list is passed so each reported index is the item's place
                            // in the whole card, not in the visible slice.
                            mTempImpressionData = generateScrollImpressionData(datas1, datas);

                            JsonArray itemList = new JsonArray();
                            itemList.add(mTempImpressionData);
                            // item_list is put on the model returned by cloneBaseDataModel rather
                            // than on mCurViewDataModel itself. It wraps the single impression
                            // object in an array.
                            ViewDataModel model = mCurViewDataModel.cloneBaseDataModel();
                            model.properties.put("item_list", itemList);
                            new DataTrack.Builder()
                                    .event("Scroll Impression")
                                    .viewDataModel(model)
                                    .build();
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, 1000);
    }

    /**
     *
     * @param scrollDatas 可见范围内的数据
     * @param allDatas 全部数据
     */
    public JsonObject generateScrollImpressionData(List<T> scrollDatas, List<T> allDatas) {
        // Empty or null input gives an empty object with no section fields. Otherwise it returns
        // id_list plus the card index and the section type, id and name. It needs setData to have
        // run, because mCardData and mCurViewDataModel are read at the end.
        if(scrollDatas == null || scrollDatas.isEmpty()) {
            return new JsonObject();
        }

        JsonArray idList = new JsonArray();
        JsonObject commonData = new JsonObject();

        for(int i = 0; i < scrollDatas.size(); i++) {
            T t = scrollDatas.get(i);
            // -1 stays as the id for types other than AlbumModel and PlaylistModel. WaterFallModel
            // fills its own ids below.
            long itemId = -1;
            String recSrc = null;
            String recTrack = null;

            if(t instanceof AlbumModel) {
                AlbumModel albumModel = (AlbumModel) t;
                itemId = albumModel.getAlbumId();
                recSrc = albumModel.getRecSrc();
                recTrack = albumModel.getRecTrack();
            } else if(t instanceof PlaylistModel) {
                PlaylistModel pModel = (PlaylistModel) t;
                itemId = pModel.getPlaylistId();
            }

            JsonObject itemData = new JsonObject();
            int index = i;
            // indexOf finds the first equal item, so duplicates share the first one's index. An
            // item not found keeps its loop position.
            if(allDatas != null) {
                index = allDatas.indexOf(t);
                if(index == -1) {
                    index = i;
                }
            }
            // realIndex maps a waterfall card to slots: index 0 to 0, 1 to 1, 2 to 3, 3 to 4, 4 to
            // 6. Each step from an even index adds one slot and each step from an odd index adds
            // two.
            if(t instanceof WaterFallModel) {
                // 瀑布流中大卡占一个位置，小卡上下两张占两个位置
                int realIndex = index / 2 * 2 + (index + 1) / 2;
                WaterFallModel wModel = (WaterFallModel) t;
                // A card with a big album gives one entry. Otherwise the top small album is used
                // as is, and a bottom one, when present, takes the next slot, realIndex + 1.
                if(wModel.getAlbumModelBig() != null) {
                    itemId = wModel.getAlbumModelBig().getAlbumId();
                    recSrc = wModel.getAlbumModelBig().getRecSrc();
                    recTrack = wModel.getAlbumModelBig().getRecTrack();
                    itemData.addProperty("index", String.valueOf(realIndex));
                    itemData.addProperty("id", String.valueOf(itemId));
                    if(!TextUtils.isEmpty(recSrc)) {
                        itemData.addProperty("rec_src", recSrc);
                    }
                    if(!TextUtils.isEmpty(recTrack)) {
                        itemData.addProperty("rec_track", recTrack);
                    }
                    idList.add(itemData);
                } else {
                    // With no big album, the top small album must not be null.
                    itemId = wModel.getAlbumModelSmallTop().getAlbumId();
                    recSrc = wModel.getAlbumModelSmallTop().getRecSrc();
                    recTrack = wModel.getAlbumModelSmallTop().getRecTrack();
                    itemData.addProperty("index", String.valueOf(realIndex));
                    itemData.addProperty("id", String.valueOf(itemId));
                    if(!TextUtils.isEmpty(recSrc)) {
                        itemData.addProperty("rec_src", recSrc);
                    }
                    if(!TextUtils.isEmpty(recTrack)) {
                        itemData.addProperty("rec_track", recTrack);
                    }
                    idList.add(itemData);

                    if(wModel.getAlbumModelSmallBottom() != null) {
                        JsonObject itemData1 = new JsonObject();
                        itemId = wModel.getAlbumModelSmallBottom().getAlbumId();
                        recSrc = wModel.getAlbumModelSmallBottom().getRecSrc();
                        recTrack = wModel.getAlbumModelSmallBottom().getRecTrack();
                        itemData1.addProperty("index", String.valueOf(realIndex + 1));
                        itemData1.addProperty("id", String.valueOf(itemId));
                        if(!TextUtils.isEmpty(recSrc)) {
                            itemData1.addProperty("rec_src", recSrc);
                        }
                        if(!TextUtils.isEmpty(recTrack)) {
                            itemData1.addProperty("rec_track", recTrack);
                        }
                        idList.add(itemData1);
                    }
                }
            } else {
                // The index and id are written as strings. The rec fields are added only when they
                // are non-empty.
                itemData.addProperty("index", String.valueOf(index));
                itemData.addProperty("id", String.valueOf(itemId));

                if(!TextUtils.isEmpty(recSrc)) {
                    itemData.addProperty("rec_src", recSrc);
                }
                if(!TextUtils.isEmpty(recTrack)) {
                    itemData.addProperty("rec_track", recTrack);
                }
                idList.add(itemData);
            }
        }

        commonData.add("id_list", idList);
        // The top-level index is the card's position, not an item index.
        commonData.addProperty("index", this.mCardData.getPosition());
        commonData.addProperty("section_type", this.mCurViewDataModel.sectionType);
        commonData.addProperty("section_id", this.mCurViewDataModel.sectionId);
        commonData.addProperty("section_name", this.mCurViewDataModel.sectionName);
        return commonData;
    }

    /**
     * Each attach starts a new thread and handler, so a module that is reattached gets a fresh
     * pair.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandlerThread = new HandlerThread("ScrollImpression_HorizontalModule");
        mHandlerThread.start();
        mScrollImpressionHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    protected void onDetachedFromWindow() {
        // quitSafely, available from API 18, lets messages already due finish, while quit drops
        // all pending ones. The pending checks are then removed and both references are cleared.
        super.onDetachedFromWindow();
        if(mHandlerThread != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
            mHandlerThread = null;
        }
        if(mScrollImpressionHandler != null) {
            mScrollImpressionHandler.removeCallbacksAndMessages(null);
            mScrollImpressionHandler = null;
        }
    }

    /**
     * Every position returns the same view type, the template, so one layout and one sizing rule
     * apply to the whole list. Item widths are computed once from the screen width when the
     * adapter is created.
     */
    public static class HorizontalRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

        private int dp8;
        private int dp12;
        private int dp15;
        private int dp16;
        private int screenWidth;

        /**
         * The default of 3 matches no case in getConvertViewId or fillView, so it gets the square
         * grid layout.
         */
        private int template = 3;

        /**
         * Three columns fit in the screen after two outer 16dp and two 8dp gaps. On a 1080px
         * screen where 1dp is 3px, this is (1080 - 48 - 96) / 3 = 312px.
         */
        private int gridWidth;

        /**
         * About two and a half large cards show per screen. On the same screen this is (1080 - 72
         * - 48) / 2.5 = 384px.
         */
        private int largeRowWidth;

        /**
         * The row width less 24dp more. On the same screen this is 984 - 72 = 912px.
         */
        private int rowWidthNew;

        /**
         * Full width less 32dp. On the same screen this is 1080 - 96 = 984px.
         */
        private int rowWidth;

        /**
         * Like largeRowWidth but divided by 2.44. On the same screen this is (int) (960 / 2.44) =
         * 393px.
         */
        private int playlistWidth;

        private int waterFallWidthLarge;

        private int waterFallWidthSmall;

        /**
         * Held weakly so the adapter does not keep the fragment alive. Clicks do nothing once it
         * is cleared.
         */
        private WeakReference<BaseFragment> mFraRef;

        /**
         * A scratch field overwritten on every fillView call. It holds no state between binds.
         */
        private RecyclerView.LayoutParams layoutParams;

        private int mSpanCount;
        /**
         * A value of 3 shows rank numbers on templates 1 and 9.
         */
        private int mSource;
        /**
         * Within this class it is only stored and returned.
         */
        private int mAtomType;
        //统计相关变量及逻辑
        private RootViewDataModel rootViewDataModel;

        HorizontalRecyclerAdapter(Context context, List<T> datas) {
            super(context, datas);
            screenWidth = Utils.getScreenWidth(context);
            dp8 = DensityUtils.dp2px(8.0F);
            dp16 = dp8 * 2;
            dp15 = DensityUtils.dp2px(15.0F);
            dp12 = DensityUtils.dp2px(12.0F);
            // 左右12dp，中间16dp。
            playlistWidth = (int) ((screenWidth - 2 * dp12 - dp16) / 2.44f);
            // 左右12dp，中间16dp。
            largeRowWidth = (int) ((screenWidth - 2 * dp12 - dp16) / 2.5f);
            gridWidth = (screenWidth - 2 * dp8 - 2 * dp16) / 3;
            rowWidth = screenWidth - 2 * dp16;
            rowWidthNew = rowWidth - dp16 - dp8;

            waterFallWidthLarge = DensityUtils.dp2px(185.0F);
            waterFallWidthSmall = DensityUtils.dp2px(87.0F);
        }

        public void setSpanCount(int spanCount) {
            this.mSpanCount = spanCount;
        }

        @Override
        public int getItemViewType(int position) {
            return template;
        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        /**
         * Sizes the view first, then binds it by data type. Each cast assumes the template's
         * layout root is the matching custom view.
         */
        @Override
        protected void convert(CommonRecyclerViewHolder holder, final T t, final int position) {
            fillView(holder, position, mSpanCount, template);
            //初始化自定义控件
            if (t instanceof AlbumModel) {
                CommonAlbumItemView view = (CommonAlbumItemView)holder.getConvertView();
                if(template == 1
                        || template == 9){
                    if(mSource == 3){
                        // The rank is the adapter position plus one, so the first card shows 1.
                        holder.setText(R.id.tv_rank_num, String.valueOf(position + 1));
                        holder.setVisible(R.id.tv_rank_num, true);
                    } else {
                        holder.setVisible(R.id.tv_rank_num, false);
                    }
                }
                // The fragment may be null here if it has already been collected.
                view.bindAlbum((AlbumModel) t, mFraRef == null ? null : mFraRef.get());
                view.setViewDataModel(this.getViewDataModel().cloneBaseDataModel());
            } else if (t instanceof PlaylistModel) {
                CommonPlaylistItemView view = (CommonPlaylistItemView) holder.getConvertView();
                view.bindPlaylistModel((PlaylistModel) t);
                view.setViewDataModel(this.getViewDataModel().cloneBaseDataModel());
            } else if(t instanceof WaterFallModel) {
                WaterFallItemView view = (WaterFallItemView) holder.getConvertView();
                view.setViewDataModel(this.getViewDataModel().cloneBaseDataModel(), rootViewDataModel);
                view.bindWaterFall((WaterFallModel) t, mFraRef);
            }
            //绑定数据后的通用后处理
            if(t instanceof PlaylistModel || t instanceof AlbumModel) {
                //需要传递type和id进去详情页的item, 把data取出来，再设置Listener
                setClickListener(holder.getConvertView(), t, holder, position);
            }
        }

        /**
         * Templates 7 and 10 share a layout. Any unlisted template, including the default 3, uses
         * item_channel_grid.
         */
        @Override
        protected int getConvertViewId(int viewType) {
            switch (viewType) {
                case 1:
                    return R.layout.item_channel_column;
                case 6:
                    return R.layout.item_playlist_grid;
                case 7:
                case 10:
                    return R.layout.item_channel_grid_without_follow;
                case 8:
                    return R.layout.item_channel_water_fall;
                case 9:
                    return R.layout.item_channel_column_without_follow;
            }
            return R.layout.item_channel_grid;
        }

        /**
         * Only AlbumModel and PlaylistModel are handled. Nothing happens once the fragment is
         * gone.
         */
        @Override
        protected void onClick(View v, T data, int index, CommonRecyclerViewHolder holder) {
            if(mFraRef == null || mFraRef.get() == null) {
                return;
            }

            if(data instanceof AlbumModel) {
                final AlbumModel albumModel = (AlbumModel) data;
                final long albumId = albumModel.getAlbumId();
                final String albumTitle = albumModel.getTitle();
                // The click model is a clone tagged as a "channel" item. When a root model exists,
                // it is updated with this item's type, id and section, and it replaces the current
                // root data. setTrackViewData runs before the event is built, and setRootRec then
                // carries the album's rec fields into the detail page.
                ViewDataModel vdModel = this.getViewDataModel().cloneBaseDataModel();
                vdModel.itemType = "channel";
                vdModel.itemId = String.valueOf(albumId);
                if(rootViewDataModel != null) {
                    rootViewDataModel.rootItemType = vdModel.itemType;
                    rootViewDataModel.rootItemId = vdModel.itemId;
                    rootViewDataModel.rootSectionName = vdModel.sectionName;
                    DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
                }
                DataTrackHelper.setTrackViewData(albumModel, vdModel, null);

                new DataTrack.Builder()
                        .event("Item Click")
                        .viewDataModel(vdModel)
                        .build();
                //进入下一层级前，代入专辑的rec信息
                DataTrackHelper.setRootRec(vdModel, vdModel.recSrc, vdModel.recTrack);
                AlbumDetailFragment.startFromAlbum(mFraRef.get(), albumModel, vdModel);
                return;
            }

            if(data instanceof PlaylistModel) {
                // Same flow as albums with the item type "playlist", but without setTrackViewData
                // or setRootRec.
                ViewDataModel vdModel = this.getViewDataModel().cloneBaseDataModel();
                vdModel.itemType = "playlist";
                PlaylistModel plModel = (PlaylistModel) data;
                vdModel.itemId = String.valueOf(plModel.getPlaylistId());
                if(rootViewDataModel != null) {
                    rootViewDataModel.rootItemType = vdModel.itemType;
                    rootViewDataModel.rootItemId = vdModel.itemId;
                    rootViewDataModel.rootSectionName = vdModel.sectionName;
                    DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
                }
                new DataTrack.Builder()
                        .event("Item Click")
                        .viewDataModel(vdModel)
                        .build();
                PlaylistDetailFragment.startFromPlaylist(mFraRef.get(), vdModel, plModel);
            }
        }

        public void setTemplate(int template) {
            this.template = template;
        }

        public int getDataType() {
            return mAtomType;
        }

        public void setDataType(int atomType) {
            this.mAtomType = atomType;
        }

        public void setRootViewDataModel(RootViewDataModel rootViewDataModel) {
            this.rootViewDataModel = rootViewDataModel;
        }

        public void setFraRef(WeakReference<BaseFragment> fraRef) {
            mFraRef = fraRef;
        }

        /**
         * Sets width and horizontal margins per template. Positions 0 to spanCount-1 fill the
         * first column, so they get a 16dp leading margin. New params are written back only when a
         * value differs, which avoids needless relayouts.
         */
        private void fillView(CommonRecyclerViewHolder holder, int position, int spanCount, int template) {
            layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
            if (layoutParams == null) {
                //以下代码判断是必须的，layoutParams可能是LayoutParams、GridLayoutParams
                //不能因为加了rv.getLayoutManager instanceof GridLayoutManager,就可以直接用GridLayoutParams替换上面的代码
                layoutParams = new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }

            boolean update = false;
            switch (template) {
                case 1:
                    int leftMargin = 0;
                    // The leading margin goes to position 0 with any span count, to position 1
                    // with 2 spans, and to positions 1 and 2 with 3 spans.
                    if (position == 0 || position == 1 && spanCount == 2 || (position == 1 || position == 2) && spanCount == 3) {
                        leftMargin = dp16;
                    }
                    if(layoutParams.width != rowWidth || layoutParams.leftMargin != leftMargin || layoutParams.rightMargin != dp8) {
                        update = true;
                        layoutParams.width = rowWidth;
                        layoutParams.leftMargin = leftMargin;
                        layoutParams.rightMargin = dp8;
                    }
                    break;
                case 6:
                    leftMargin = 0;
                    if (position == 0) {
                        leftMargin = dp16;
                    }
                    // The cover is kept square at the card width. It is resized only when the
                    // card's params change.
                    if(layoutParams.width != playlistWidth || layoutParams.leftMargin != leftMargin || layoutParams.rightMargin != dp12) {
                        update = true;
                        layoutParams.width = playlistWidth;
                        layoutParams.leftMargin = leftMargin;
                        layoutParams.rightMargin = dp12;
                        View iv = holder.getView(R.id.miv_cover);
                        // 限制iv宽高始终为正方形
                        if (iv != null) {
                            RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
                            if (iv_params == null) {
                                iv.setLayoutParams(new RelativeLayout.LayoutParams(playlistWidth, playlistWidth));
                            }else if (iv_params.width != playlistWidth) {
                                iv_params.width = playlistWidth;
                                iv_params.height = playlistWidth;
                                iv.setLayoutParams(iv_params);
                            }
                        }
                    }
                    break;
                case 7:// 大卡片
                case 10:
                    leftMargin = 0;
                    // Only 1 and 2 spans are covered here, so with 3 spans position 2 gets no
                    // leading margin.
                    if (position == 0 || position == 1 && spanCount == 2) {
                        leftMargin = dp16;
                    }
                    if(layoutParams.width != largeRowWidth || layoutParams.leftMargin != leftMargin || layoutParams.rightMargin != dp12) {
                        update = true;
                        layoutParams.width = largeRowWidth;
                        layoutParams.leftMargin = leftMargin;
                        layoutParams.rightMargin = dp12;
                        View iv = holder.getView(R.id.iv_cover);
                        // 限制iv宽高始终为正方形
                        if (iv != null) {
                            RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) holder.getView(R.id.iv_cover).getLayoutParams();
                            if (iv_params == null) {
                                iv.setLayoutParams(new RelativeLayout.LayoutParams(playlistWidth, playlistWidth));
                            }else if (iv_params.width != largeRowWidth) {
                                iv_params.width = largeRowWidth;
                                iv_params.height = largeRowWidth;
                                iv.setLayoutParams(iv_params);
                            }
                        }
                    }
                    break;
                case 8: //瀑布流单卡
                    // Template 8 requires every item to be a WaterFallModel. A big card is 185dp
                    // wide, and a stacked pair of small cards is 87dp.
                    WaterFallModel model = (WaterFallModel) mDatas.get(position);
                    int marginLeft = 0;
                    if(position == 0) {
                        marginLeft = dp16;
                    }

                    if(model.getAlbumModelBig() != null) {
                        if(layoutParams.width != waterFallWidthLarge
                                || layoutParams.leftMargin != marginLeft
                                || layoutParams.rightMargin != dp12) {
                            update = true;

                            layoutParams.width = waterFallWidthLarge;
                            layoutParams.leftMargin = marginLeft;
                            layoutParams.rightMargin = dp12;
                        }

                    } else {
                        marginLeft = 0;
                        if(position == 0) {
                            marginLeft = dp16;
                        }
                        if(layoutParams.width != waterFallWidthSmall
                                || layoutParams.leftMargin != marginLeft
                                || layoutParams.rightMargin != dp12) {
                            update = true;

                            layoutParams.width = waterFallWidthSmall;
                            layoutParams.leftMargin = position == 0 ? dp16 : 0;
                            layoutParams.rightMargin = dp12;
                        }

                    }
                    break;
                case 9: //column卡片，支持多列
                    leftMargin = 0;
                    if (position == 0 || position == 1 && spanCount == 2 || (position == 1 || position == 2) && spanCount == 3) {
                        leftMargin = dp16;
                    }
                    if(layoutParams.width != rowWidthNew || layoutParams.leftMargin != leftMargin || layoutParams.rightMargin != dp8) {
                        update = true;
                        layoutParams.width = rowWidthNew;
                        layoutParams.leftMargin = leftMargin;
                        layoutParams.rightMargin = dp8;
                    }
                    break;
                default:
                    leftMargin = 0;
                    if (position == 0 || position == 1 && spanCount == 2 || (position == 1 || position == 2) && spanCount == 3) {
                        leftMargin = dp16;
                    }
                    if(layoutParams.width != gridWidth || layoutParams.leftMargin != leftMargin || layoutParams.rightMargin != dp8) {
                        update = true;
                        layoutParams.width = gridWidth;
                        layoutParams.leftMargin = leftMargin;
                        layoutParams.rightMargin = dp8;
                        // 限制iv宽高始终为正方形
                        View iv = holder.getView(R.id.iv_cover);
                        if (iv != null) {
                            RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) holder.getView(R.id.iv_cover).getLayoutParams();
                            // This branch assumes the cover already has RelativeLayout params.
                            if (iv_params.width != gridWidth) {
                                iv_params.width = gridWidth;
                                iv_params.height = gridWidth;
                                iv.setLayoutParams(iv_params);
                            }
                        }
                    }
                    break;
            }
            // Top and bottom margins are cleared only when something else changed.
            if(update) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                holder.getConvertView().setLayoutParams(layoutParams);
            }
        }

        public void setSource(int source) {
            this.mSource = source;
        }
    }
}

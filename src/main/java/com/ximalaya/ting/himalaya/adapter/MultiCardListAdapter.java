/*
 * Abstract RecyclerView adapter that renders home-style cards from ItemModel entries holding
 * CardData. Each item's view type picks a layout, and convert binds one of several kinds: a
 * horizontal scroll module, a title row with "see all", an image banner, a two-button entrance row
 * or an episodes envelope. Subclasses supply the tracking models through generateViewDataModel and
 * generateRootViewDataModel, which are called when a card is bound, on every click and on every
 * banner tap. onClick routes by clicked view id and card source to a detail fragment, then
 * replaces the current root tracking data and sends an "Item Click" event.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.UrlSchemaModel;
import com.ximalaya.ting.himalaya.data.response.home.Banner;
import com.ximalaya.ting.himalaya.fragment.CardChannelDetailFragment;
import com.ximalaya.ting.himalaya.fragment.CardEpisodesDetailFragment;
import com.ximalaya.ting.himalaya.fragment.CardPlaylistDetailFragment;
import com.ximalaya.ting.himalaya.fragment.RecommendDetailFragment;
import com.ximalaya.ting.himalaya.fragment.TopChartFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.category.CategoriesHomeFragment;
import com.ximalaya.ting.himalaya.fragment.category.FirstCategoryDetailFragment;
import com.ximalaya.ting.himalaya.fragment.category.SecondCategoryDetailFragment;
import com.ximalaya.ting.himalaya.manager.XmIntentManager;
import com.ximalaya.ting.himalaya.utils.GradientDrawableUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.AbstractHorizontalScrollModule;
import com.ximalaya.ting.himalaya.widget.EpisodesEnvelopeView;
import com.ximalaya.ting.himalaya.widget.banner.BGABanner;
import com.ximalaya.ting.oneactivity.OneActivity;

import java.util.List;

public abstract class MultiCardListAdapter extends BaseRecyclerAdapter<ItemModel> {

    /**
     * Host fragment; it is passed to scroll modules and launched fragments, and it tags banner
     * image loads.
     */
    private BaseFragment mFragment;
    /**
     * One pool shared by every horizontal module this adapter binds, so child views scrolled out
     * of one card row can be reused by another.
     */
    private RecyclerView.RecycledViewPool mSharedRecyclerPool = new RecyclerView.RecycledViewPool();
    /**
     * Banner size in pixels, cached after the first bind; 0 means not yet computed.
     */
    private int bannerHeight;
    private int bannerWidth;

    public MultiCardListAdapter(BaseFragment fragment, List datas) {
        super(fragment.getActivity(), datas);
        mFragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type; TITLE and any type not listed fall through to
        // view_card_title.
        switch (mDatas.get(position).getViewType()) {
            case WATER_FALL:
                return R.layout.layout_water_fall_row_grid;
            case SINGLE_ROW_GRID:
                return R.layout.layout_single_row_grid;
            case DOUBLE_ROW_GRID:
                return R.layout.layout_double_row_grid;
            case TRIPLE_ROW_CROSS:
                return R.layout.layout_triple_row_cross;
            case PLAYLIST:
                return R.layout.layout_single_row_playlist_grid;
            case BANNER:
                return R.layout.view_banner;
            case FUNCTION_ENTRANCE:
                return R.layout.item_card_entry;
            case EPISODES_ENVELOPE:
                return R.layout.layout_episodes_envelope;
            default:
                return R.layout.view_card_title;
        }
    }

    @Override
    protected int getConvertViewId(int position) {
        return position;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, ItemModel item, int position) {
        // Items whose model is not CardData are left unbound.
        if (!(item.getModel() instanceof CardData)) {
            return;
        }
        CardData cardData = (CardData) item.getModel();
        switch (item.getViewType()) {
            case WATER_FALL:
            case SINGLE_ROW_GRID:
            case DOUBLE_ROW_GRID:
            case TRIPLE_ROW_CROSS:
            case PLAYLIST:
                ViewDataModel viewDataModel = generateViewDataModel(cardData);
                RootViewDataModel rootViewDataModel = generateRootViewDataModel(cardData);
                // The five scroll types share one binding path, and only the view id looked up
                // differs; if that view is missing, binding is skipped.
                AbstractHorizontalScrollModule rayout = null;
                switch (item.getViewType()) {
                    case WATER_FALL:
                        rayout = holder.getView(R.id.water_fall_row_grid);
                        break;
                    case SINGLE_ROW_GRID:
                        rayout = holder.getView(R.id.single_row_grid);
                        break;
                    case DOUBLE_ROW_GRID:
                        rayout = holder.getView(R.id.double_row_grid);
                        break;
                    case TRIPLE_ROW_CROSS:
                        rayout = holder.getView(R.id.triple_row_cross);
                        break;
                    case PLAYLIST:
                        rayout = holder.getView(R.id.single_row_playlist_grid);
                        break;
                    default:
                        break;
                }
                if (rayout != null) {
                    rayout.setRecycledViewPool(mSharedRecyclerPool);
                    rayout.setData(mFragment, cardData, viewDataModel, rootViewDataModel);
                }

                break;
            case TITLE:
                // The title text is set only when it is non-null.
                if (cardData.getTitle() != null) {
                    holder.setText(R.id.tv_card_title, cardData.getTitle());
                }
                // The "see all" listener is always registered, and cardData.isShowMore() decides
                // whether the button is visible.
                setClickListener(holder.getView(R.id.tv_see_all), item, holder, position);
                holder.setVisible(R.id.tv_see_all, cardData.isShowMore());
                break;
            case BANNER:
                ViewDataModel bannerViewDataModel = generateViewDataModel(cardData);
                final BGABanner banner = holder.getView(R.id.banner_main);
                initBanner(banner, cardData);
                banner.setCardData(cardData, bannerViewDataModel);
                // The banner auto-plays and counts scroll impressions only when the fragment is
                // the top fragment of its OneActivity and there are at least two items. With one
                // item, or when the fragment is not on top, impressions are off and user swiping
                // is disabled.
                if (((OneActivity) mFragment.getActivity()).isTopFragment(mFragment) && cardData.getContentList() != null && cardData.getContentList().size() > 1) {
                    banner.setCanStatScrollImpression(true);
                    banner.startAutoPlay();
                } else {
                    banner.setCanStatScrollImpression(false);
                    banner.setAllowUserScrollable(false);
                }
                break;
            case FUNCTION_ENTRANCE:
                // Each entrance tile gets a fixed two-color gradient background, and both tiles
                // route through onClick by view id.
                holder.getView(R.id.rl_category_entry).setBackground(GradientDrawableUtils.generateDrawable(new int[]{0xffffc384, 0xfffa6161}));
                holder.getView(R.id.rl_rank_entry).setBackground(GradientDrawableUtils.generateDrawable(new int[]{0xffadf5b8, 0xff6189fa}));
                setClickListener(holder.getView(R.id.rl_category_entry), item, holder, position);
                setClickListener(holder.getView(R.id.rl_rank_entry), item, holder, position);
                break;
            case EPISODES_ENVELOPE:
                ViewDataModel envelopeViewDataModel = generateViewDataModel(cardData);
                RootViewDataModel envelopRootViewDataModel = generateRootViewDataModel(cardData);
                // The envelope view and its header listeners are bound only when the layout
                // contains the envelope view.
                if (holder.getView(R.id.view_episodes_envelope) != null) {
                    EpisodesEnvelopeView episodeView = holder.getView(R.id.view_episodes_envelope);
                    episodeView.setCardData(mFragment, cardData, envelopeViewDataModel, envelopRootViewDataModel);
                    setClickListener(holder.getView(R.id.title_layout), item, holder, position);
                    setClickListener(holder.getView(R.id.iv_head), item, holder, position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the per-card tracking model; onClick writes itemType and sectionId into the returned
     * object, so it must not return null.
     */
    protected abstract ViewDataModel generateViewDataModel(CardData cardData);

    /**
     * Builds the root tracking model; onClick and the banner delegate check for null, so returning
     * null skips replacing the root data.
     */
    protected abstract RootViewDataModel generateRootViewDataModel(CardData cardData);

    @Override
    protected void onClick(View v, ItemModel item, int position, CommonRecyclerViewHolder holder) {
        if (item == null || !(item.getModel() instanceof CardData)) {
            return;
        }
        final CardData cardData = (CardData) item.getModel();
        ViewDataModel viewDataModel = generateViewDataModel(cardData);
        RootViewDataModel rootViewDataModel = generateRootViewDataModel(cardData);
        // Dispatch is by clicked view id: the title, head and "see all" views share the "see-all"
        // path. An id not listed here opens nothing but is still tracked below.
        switch (v.getId()) {
            case R.id.tv_see_all:
            case R.id.iv_head:
            case R.id.title_layout:
                viewDataModel.itemType = "see-all";
                // The source code picks the destination. Source 1 goes on the card type (1
                // channel, 7 playlist, 2 episodes); 3 opens a top chart keyed by content; 4 opens
                // recommendations; 7 opens a category; 8 opens episodes. Any other source opens
                // nothing.
                switch (cardData.getSource()) {
                    case 1:
                        viewDataModel.sectionId = cardData.getId() + "";
                        if (cardData.getType() == 1) {
                            // The channel detail is started from AppConfig.currentActivity rather
                            // than from mFragment.
                            CardChannelDetailFragment.start((OneActivity) AppConfig.currentActivity.get(), cardData.getTitle(), cardData.getId(), viewDataModel);
                        } else if (cardData.getType() == 7) {
                            CardPlaylistDetailFragment.launch(mFragment, cardData.getTitle(), cardData.getId(), viewDataModel);
                        } else if (cardData.getType() == 2) {
                            CardEpisodesDetailFragment.start(mFragment, cardData.getTitle(), cardData.getId(), cardData.getTrackingType(), viewDataModel);
                        }
                        break;
                    case 3:
                        viewDataModel.sectionId = cardData.getContent();
                        TopChartFragment.launch(mFragment, cardData.getTitle(), cardData.getContent(), viewDataModel);
                        break;
                    case 4:
                        RecommendDetailFragment.launch(mFragment, cardData.getTitle(), viewDataModel);
                        break;
                    case 7:
                        int id;
                        boolean isFirstLevel = false;
                        // A positive second-level id wins. For example, second 12 with first 3
                        // opens the second-level page for 12, and second 0 with first 3 opens the
                        // first-level page for 3. If both are 0, nothing opens and sectionId stays
                        // unset.
                        if (cardData.getSecondCategoryId() > 0) {
                            isFirstLevel = false;
                            id = cardData.getSecondCategoryId();
                        } else {
                            isFirstLevel = true;
                            id = cardData.getFirstCategoryId();
                        }
                        if (id > 0) {
                            viewDataModel.sectionId = String.valueOf(id);
                            if (isFirstLevel) {
                                FirstCategoryDetailFragment.launch(mFragment, id, cardData.getTitle(), viewDataModel);
                            } else {
                                SecondCategoryDetailFragment.launch(mFragment, id, cardData.getTitle(), viewDataModel);
                            }
                        }
                        break;
                    case 8:
                        CardEpisodesDetailFragment.start(mFragment, cardData.getTitle(), cardData.getId(), cardData.getTrackingType(), viewDataModel);
                        break;
                }
                break;

            case R.id.rl_category_entry:
                viewDataModel.itemType = "categories";
                CategoriesHomeFragment.launch(mFragment, viewDataModel);
                break;
            case R.id.rl_rank_entry:
                viewDataModel.itemType = "top-charts";
                TopChartFragment.launch(mFragment, viewDataModel);
                break;
        }
        // The root model copies itemType and sectionId only after routing, so it reflects the path
        // actually taken.
        if (rootViewDataModel != null) {
            rootViewDataModel.rootItemType = viewDataModel.itemType;
            rootViewDataModel.rootSectionId = viewDataModel.sectionId;
            DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
        }
        new DataTrack.Builder().event("Item Click")
                .viewDataModel(viewDataModel).build();
    }

    @Override
    protected boolean onLongClick(View v, ItemModel item, int position, CommonRecyclerViewHolder holder) {
        // Long clicks are never consumed.
        return false;
    }

    /**
     * Loads each banner picture resized to the cached banner size, tagged with the host fragment
     * and showing a rounded placeholder.
     */
    class BannerAdapter implements BGABanner.Adapter<ImageView, Banner> {
        int mWidth;
        int mHeight;

        public BannerAdapter(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
            ImageLoader.getInstance().load(model.getPic()).resize(mWidth, mHeight).tag(mFragment).placeholder(R.drawable.round_rect_8_ef).into(itemView).start();
        }
    }

    private void initBanner(BGABanner banner, final CardData<Banner> cardData) {
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        if (bannerHeight == 0) {
            // Height is the screen width minus 32dp, times 0.53. For a 1080px-wide screen at 3x
            // density, that is 1080 - 96 = 984 and 984 * 0.53 = 521.52, truncated to 521. Both
            // values are then kept for the adapter's lifetime.
            bannerHeight = (int) ((float) (Utils.getScreenWidth(mContext) - Utils.dp2px(mContext, 32f)) * 0.53f);
        }
        if (bannerWidth == 0) {
            bannerWidth = Utils.getScreenWidth(mContext) - Utils.dp2px(mContext, 32f);
        }

        // Existing FrameLayout params are reused. Any other params are replaced by match-parent
        // FrameLayout params, and the cached height is applied either way.
        if (params instanceof FrameLayout.LayoutParams) {
            params.height = bannerHeight;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = bannerHeight;
        }
        banner.setLayoutParams(params);
        // A new adapter and delegate are installed on every bind, so the delegate always captures
        // the current cardData.
        banner.setAdapter(new BannerAdapter(bannerWidth, bannerHeight));
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                // Taps are handled only for Banner models and only when the context is a
                // MainActivity, which the later cast requires.
                if (model instanceof Banner && mContext instanceof MainActivity) {
                    if (model == null) {
                        return;
                    }
                    if (model instanceof Banner) {
                        UrlSchemaModel schemaModel = XmIntentManager.resolveDataFromUri(((Banner) model).getUrl());
                        // urlSchemaSource is set to 0 before the tracking model is built from the
                        // schema and the card's base model.
                        schemaModel.urlSchemaSource = 0;
                        ViewDataModel viewDataModel = XmIntentManager.generateViewDataModel(schemaModel, generateViewDataModel(cardData));
                        RootViewDataModel rootViewDataModel = generateRootViewDataModel(cardData);
                        if (rootViewDataModel != null) {
                            // Unlike onClick, the banner path copies itemId rather than sectionId
                            // into the root model.
                            rootViewDataModel.rootItemType = viewDataModel.itemType;
                            rootViewDataModel.rootItemId = viewDataModel.itemId;
                            DataTrackHelper.replaceCurRootViewData(rootViewDataModel);
                        }
                        new DataTrack.Builder().event("Item Click")
                                .viewDataModel(viewDataModel).build();
                        XmIntentManager.handleIntent((MainActivity) mContext, schemaModel, viewDataModel);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null data list is reported as an empty adapter instead of throwing.
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size();
    }
}

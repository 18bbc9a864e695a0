/*
 * Builds the home recommendation feed from ItemModel entries of five view types: section titles
 * with an optional "more" link, a banner carousel, single album rows, grids of up to six albums,
 * and a horizontal "guess you like" list. convert() dispatches on the item's view type and
 * registers clickable views; onClick() dispatches on the clicked view's id to open album detail,
 * category, recommendation-detail or web screens, and sends a DataTrack tap event for most of
 * these screens. The banner view found during binding is kept in mBannerMain, so initBanner must
 * run before showBanners, which convert() does in that order. The horizontal list's adapter is
 * supplied from outside through setHorizontalAdapter and attached lazily during binding.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.adapter.base.MultiItemTypeSupport;
import com.ximalaya.ting.himalaya.common.MainApplication;
import com.ximalaya.ting.himalaya.data.BannerType;
import com.ximalaya.ting.himalaya.data.HomeItemTitleModel;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.home.Banner;
import com.ximalaya.ting.himalaya.fragment.RecommendDetailFragment;
import com.ximalaya.ting.himalaya.fragment.RecommendFragment;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.category.CategoryDetailFragment;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.widget.banner.BGABanner;
import com.ximalaya.ting.himalaya.widget.HorizontalRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseRecyclerAdapter<ItemModel> {

    /**
     * Host fragment used to open screens, resolve resources and load album pages; onClick checks
     * it for null before navigating.
     */
    private RecommendFragment mFragment;
    /**
     * Set by initBanner and read by showBanners, so calling showBanners before any banner row has
     * been bound would use a null field.
     */
    private BGABanner mBannerMain;
    /**
     * Short titles shown with the banner images, kept in the same order as the banner list passed
     * to showBanners.
     */
    private List<String> bannerTips = new ArrayList<>();
    /**
     * Adapter for the horizontal list, set by the owner; when it is still null at bind time the
     * list stays without an adapter until a later bind.
     */
    private GuessYouLikeAdapter mHorizontalAdapter;

    public RecommendAdapter(RecommendFragment context, List datas, MultiItemTypeSupport support) {
        super(context.getActivity(), datas, support);
        mFragment = context;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, ItemModel model, int position) {
        switch (model.getViewType()) {
            case TITLE:
                // The "more" link is only visible and clickable when the title model reports more
                // content.
                HomeItemTitleModel titleModel = (HomeItemTitleModel) model.getModel();
                holder.setText(R.id.tv_module_title, titleModel.getTitle());
                TextView tvMore = (TextView) holder.getView(R.id.tv_more);
                if (titleModel.isHasMore()) {
                    tvMore.setVisibility(View.VISIBLE);
                    setClickListener(tvMore, model, holder, position);
                } else {
                    tvMore.setVisibility(View.GONE);
                }
                break;
            case BANNER:
                BGABanner banner = (BGABanner) holder.getView(R.id.banner_main);
                // Each bind of a banner row re-points mBannerMain at this row's banner and
                // installs a fresh adapter and click delegate before the data is set.
                initBanner(banner);
                List<Banner> value = (List<Banner>) model.getModel();
                showBanners(value);
                break;
            case ROW_DATA:
                AlbumModel albumModel = (AlbumModel) model.getModel();
                ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
                // getAlbumCover prefers the middle-size cover and falls back to the small one.
                ImageManager.from(mContext).displayImage(ivCover, getAlbumCover(albumModel), R.mipmap.bg_big_default);
                holder.setText(R.id.tv_title, albumModel.getTitle());
                holder.setText(R.id.tv_subtitle, albumModel.getValidSubTitle());
                // The track count both selects the plural form and fills the number, e.g. 1 gives
                // the singular wording and 12 the plural wording with "12".
                holder.setText(R.id.tv_track_count, mContext.getResources().
                        getQuantityString(R.plurals.tab_episodes_count, albumModel.getTracks(), albumModel.getTracks()));
                holder.setText(R.id.tv_author, albumModel.getNickname());
                // The whole row is clickable; the click is handled in onClick by view id.
                setClickListener(holder.getConvertView(), model, holder, position);
                break;
            case COLUMN_DATA:
                List<AlbumModel> albumsList = (List<AlbumModel>) model.getModel();

                // 注意隐藏放在显示的上面处理
                holder.setVisible(R.id.item_section_1, false);
                holder.setVisible(R.id.item_section_2, false);
                holder.setVisible(R.id.item_section_3, false);
                holder.setVisible(R.id.item_section_4, false);
                holder.setVisible(R.id.item_section_5, false);
                holder.setVisible(R.id.item_section_6, false);
                // At most six albums are shown; any after the sixth are ignored.
                for (int i = 0; i < albumsList.size(); i++) {
                    if (i == 6) break; // 只取前6个

                    AlbumModel item = albumsList.get(i);
                    // The slot view id is resolved by name, so index i maps to
                    // "item_section_(i+1)", e.g. i = 0 gives item_section_1; the layout must
                    // define ids with exactly these names.
                    int sectionItemId = mFragment.getResourcesSafe().
                            getIdentifier("item_section_" + (i+1), "id", mContext.getPackageName());
                    // Wraps the slot view in its own holder so the album cover and texts are set
                    // inside that slot rather than on the whole row.
                    CommonRecyclerViewHolder sectionHolder = CommonRecyclerViewHolder.get(mContext,
                            holder.getView(sectionItemId),
                            (ViewGroup) holder.getConvertView(),
                            R.layout.item_recommendation_new);

                    sectionHolder.getConvertView().setVisibility(View.VISIBLE);
                    ImageView sectionCoverView = (ImageView) sectionHolder.getView(R.id.iv_cover);
                    ImageManager.from(mContext).displayImage(sectionCoverView,
                            getAlbumCover(item), R.mipmap.bg_big_default);
                    sectionHolder.setText(R.id.tv_title, item.getTitle());
                    sectionHolder.setText(R.id.tv_subtitle, item.getValidSubTitle());

                    // The slot index i is passed as the click position, and onClick uses it to
                    // pick the album from the same list.
                    setClickListener(sectionHolder.getConvertView(), model, holder, i);
                }

                // 专辑数量不足
                switch (albumsList.size()) {
                    case 1:
                        holder.getView(R.id.item_section_2, holder.getConvertView()).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.item_section_3, holder.getConvertView()).setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        holder.getView(R.id.item_section_3, holder.getConvertView()).setVisibility(View.INVISIBLE);
                        break;
                    case 4:
                        holder.getView(R.id.item_section_5, holder.getConvertView()).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.item_section_6, holder.getConvertView()).setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        holder.getView(R.id.item_section_6, holder.getConvertView()).setVisibility(View.INVISIBLE);
                        break;
                }

                break;
            case HORIZONTAL_LIST:
                if (model.getAlbumsYouLike() != null) {
                    HorizontalRecyclerView horizontalList = (HorizontalRecyclerView) holder.getView(R.id.recycler_view);

                    // The layout manager and adapter are attached only once, because recycled
                    // views keep them from an earlier bind.
                    if (horizontalList.getLayoutManager() == null) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        horizontalList.setLayoutManager(layoutManager);
                    }

                    if (horizontalList.getAdapter() == null && mHorizontalAdapter != null) {
                        horizontalList.setAdapter(mHorizontalAdapter);
                    }
                }
                break;
        }
    }

    @Override
    protected int getConvertViewId() {
        // Returns no single layout id.
        return 0;
    }

    @Override
    protected void onClick(View view, ItemModel itemModel, int position, CommonRecyclerViewHolder holder) {
        // Dispatch is by the clicked view's id, so the same ItemModel can open different screens
        // depending on which child was tapped.
        switch (view.getId()) {
            case R.id.rl_horizontal_album:
                break;
            case R.id.tv_more:
                if (mFragment != null && itemModel.getViewType() == ItemViewType.TITLE) {
                    HomeItemTitleModel titleModel = (HomeItemTitleModel) itemModel.getModel();

                    // 猜你喜欢
                    if (itemModel.getAlbumsYouLike() != null) {
                        mFragment.startFragment(RecommendDetailFragment.newInstance());
                        new DataTrack.Builder()
                                .srcPage("homepage")
                                .srcModule("guessYouLike")
                                .item("button")
                                .itemId("more")
                                .appName("event")
                                .serviceId("hyPageClick")
                                .build();
                    }

                    // 分类更多
                    else {
                        CategoryDetailFragment fragment =
                                CategoryDetailFragment.newInstance(titleModel.getCategoryId(), titleModel.getTitle());
                        mFragment.startFragment(fragment);
                        AppStaticsManager.onEvent("tapHomeCategoryMore");
                        new DataTrack.Builder()
                                .srcPage("homepage")
                                .srcModule(titleModel.getTitle())
                                .item("category")
                                .itemId(titleModel.getCategoryId() + "")
                                .appName("event")
                                .serviceId("hyPageClick")
                                .build();
                    }
                }
                break;
            case R.id.item_section_1:
            case R.id.item_section_2:
            case R.id.item_section_3:
            case R.id.item_section_4:
            case R.id.item_section_5:
            case R.id.item_section_6:
                if (mFragment != null && itemModel.getViewType() == ItemViewType.COLUMN_DATA) {
                    List<AlbumModel> columnList = (List<AlbumModel>) itemModel.getModel();
                    HomeItemTitleModel titleModel = itemModel.getTitleModel();
                    // The position is the slot index set during binding and is range-checked
                    // against the list before use, so a stale index cannot read past the end.
                    if (columnList != null && position >= 0 && columnList.size() > position) {
                        long albumId = columnList.get(position).getAlbumId();
                        AlbumDetailFragment albumFragment = AlbumDetailFragment.newInstance(albumId);
                        mFragment.startFragment(albumFragment);
                        AppStaticsManager.onEvent("tapHomePodcast");
                        albumDataTrackStatistics(albumId, position, titleModel != null ? titleModel.getTitle() : "");
                    }
                }
                // Grid clicks return here and never reach the row-handling code below.
                return;
            default:
                return;
        }
        // Reached only by the ids that break out of the switch; all other ids return early. The
        // tracked position comes from the item's stored index rather than the adapter position.
        if (mFragment != null && itemModel.getViewType() == ItemViewType.ROW_DATA) {
            AlbumModel albumModel = (AlbumModel) itemModel.getModel();
            HomeItemTitleModel titleModel = itemModel.getTitleModel();
            int pos = itemModel.getIndex();
            if (albumModel != null) {
                AlbumDetailFragment albumFragment = AlbumDetailFragment.newInstance(albumModel.getAlbumId());
                mFragment.startFragment(albumFragment);
                AppStaticsManager.onEvent("tapHomePodcast");
                albumDataTrackStatistics(albumModel.getAlbumId(), pos, titleModel != null ? titleModel.getTitle() : "");
            }
        }
    }

    /**
     * Sends an album tap event for the home page; the position is 0-based on input and sent
     * 1-based, e.g. 2 is sent as "3".
     */
    private void albumDataTrackStatistics(long albumId, int position, String moduleName) {
        new DataTrack.Builder()
                .srcPage("homepage")
                .srcModule(moduleName)
                .item("album")
                .itemId(albumId + "")
                .srcPosition((position + 1) + "")
                .appName("event")
                .serviceId("hyPageClick")
                .build();
    }

    @Override
    protected boolean onLongClick(View view, ItemModel itemModel, int position, CommonRecyclerViewHolder holder) {
        return false;
    }

    public GuessYouLikeAdapter getHorizontalAdapter() {
        return mHorizontalAdapter;
    }

    public void setHorizontalAdapter(GuessYouLikeAdapter horizontalAdapter) {
        mHorizontalAdapter = horizontalAdapter;
    }

    /**
     * Tips are cleared only when a non-empty list arrives, so a null or empty list leaves earlier
     * tips in place; a null list is still passed to the banner as is.
     */
    public void showBanners(List<Banner> models) {
        if (null != models) {
            if (models.size() > 0) {
                bannerTips.clear();
            }

            for (Banner banner : models) {
                bannerTips.add(banner.getShortTitle());
            }
        }
        mBannerMain.setData(models, bannerTips);
    }

    /**
     * Returns the middle cover when it is non-empty, otherwise the small cover, and an empty
     * string for a null album.
     */
    public String getAlbumCover(AlbumModel albumModel) {
        return albumModel != null ? TextUtils.isEmpty(albumModel.getCoverMiddle()) ?
                albumModel.getCoverSmall() : albumModel.getCoverMiddle() : "";
    }

    private void initBanner(BGABanner banner) {
        // Looks up the banner view from the bound banner itself and keeps it for showBanners.
        mBannerMain = (BGABanner) banner.findViewById(R.id.banner_main);
        banner.setAdapter(new BannerAdapter());
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View view, Object model, int position) {
                // Items that are not Banner objects are ignored and not counted as taps.
                if (!(model instanceof Banner)) {
                    return;
                }
                onBannelItemClick((Banner) model, position);
                AppStaticsManager.onEvent("tapFocusImage");
            }

            private void onBannelItemClick(Banner banner, int position) {
                BannerType msgType = banner.getMsgType();
                // TRACK opens the album page at the banner's track, ALBUM opens album detail, and
                // URL opens the link in a web screen; other message types only record the tap
                // event in onBannerItemClick.
                switch (msgType) {
                    case TRACK:
                        mFragment.loadAlbumsPage(banner.getAlbumId(), banner.getTrackId(), true);
                        bannerDataTrackStatistics("track", banner.getTrackId() + "", (position + 1) + "");
                        break;
                    case ALBUM:
                        AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(banner.getAlbumId());
                        mFragment.startFragment(albumDetailFragment);
                        bannerDataTrackStatistics("album", banner.getAlbumId() + "", (position + 1) + "");
                        break;
                    case URL:
                        mFragment.startFragment(WebFragment.newInstance(banner.getUrl(), -1, true, true));
                        bannerDataTrackStatistics("page", banner.getUrl() + "", (position + 1) + "");
                        break;
                }
            }

            // Banner taps are logged under the "focus" module with the item kind, its id or URL,
            // and the 1-based position.
            private void bannerDataTrackStatistics(String item, String itemId, String srcPosition) {
                new DataTrack.Builder()
                        .srcPage("homepage")
                        .srcModule("focus")
                        .item(item)
                        .itemId(itemId)
                        .srcPosition(srcPosition)
                        .appName("event")
                        .serviceId("hyPageClick")
                        .build();
            }
        });
    }

    /**
     * 首页banner adapter
     */
    class BannerAdapter implements BGABanner.Adapter<ImageView, Banner> {

        @Override
        public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {

            // Uses the application context for image loading and shows the banner placeholder
            // until the picture loads.
            ImageManager.from(MainApplication.getMyApplicationContext()).displayImage(itemView,
                    model.getPic(), R.mipmap.bg_banner_default);
        }

    }
}

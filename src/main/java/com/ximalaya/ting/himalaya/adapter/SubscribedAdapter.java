/*
 * Shows the user's subscribed albums as cover tiles with an unread badge, and opens an album's
 * detail screen on tap. Each bind reloads the cover only when its URL differs from the one cached
 * on the image view. The view type comes from the position modulo 3, and onCreateViewHolder uses
 * it to set the cover's left and right margins once per holder. A click fills a tracking model,
 * records a click event, replaces the current root view data, opens the detail screen with the
 * unread counts, then zeroes those counts and refreshes the row.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.image.ImageLoadCallback;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;

import java.util.List;

public class SubscribedAdapter extends BaseRecyclerAdapter<AlbumModel> {

    /**
     * Outer-edge margin; each view type pairs it with MARGIN_3 or uses MARGIN_2 twice, so every
     * tile gets 12 + 1.34 = 6.67 + 6.67 = 13.34 dp of horizontal margin.
     */
    private static final int MARGIN_1 = DensityUtils.dpToPx(12.0f);

    private static final int MARGIN_2 = DensityUtils.dpToPx(6.67f);

    private static final int MARGIN_3 = DensityUtils.dpToPx(1.34f);

    private BaseFragment mFragment;

    public SubscribedAdapter(BaseFragment fragment, List<AlbumModel> datas) {
        super(fragment.getContext(), datas);
        mFragment = fragment;
    }

    @Override
    protected int getConvertViewId(int position) {
        return R.layout.item_subscribed;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, final AlbumModel item, int position) {
        final PaidChannelCoverView coverView = (PaidChannelCoverView) holder.getView(R.id.view_cover);
        final String coverUrl = item.getValidCover();
        // The tag holds the URL of the last cover that finished loading. It is set only in
        // onLoadComplete, so a failed load is retried on the next bind, while a matching URL skips
        // a reload.
        String url = (String) coverView.getImageView().getTag(R.id.image_url);
        if (url == null || !url.equals(coverUrl)) {
            ImageLoader.getInstance().load(coverUrl).into(coverView.getImageView())
                    .with(mFragment)
                    .placeholder(R.mipmap.cover_detail_nor)
                    .callback(new ImageLoadCallback() {
                        @Override
                        public void onLoadComplete(Bitmap bitmap) {
                            coverView.getImageView().setTag(R.id.image_url, coverUrl);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Exception e) {

                        }
                    })
                    .start();
        }
        coverView.setPaidView(item.isPaid());
        coverView.setEarlyAccessView(item.isEarlyAccess());
        holder.setText(R.id.tv_title, item.getTitle());
        TextView tvDot = (TextView) holder.getView(R.id.view_dot);
        // Counts from 1 to 99 are shown as digits and 100 or more as "99+". Zero or less hides the
        // badge with INVISIBLE, which keeps its layout space.
        if (item.getUnreadNum() > 0) {
            String unread;
            if (item.getUnreadNum() < 100) {
                unread = String.valueOf(item.getUnreadNum());
            } else {
                unread = "99+";
            }
            tvDot.setText(unread);
            tvDot.setVisibility(View.VISIBLE);
        } else {
            tvDot.setVisibility(View.INVISIBLE);
        }
        setClickListener(holder.getConvertView(), item, holder, position);
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonRecyclerViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getView(R.id.view_cover).getLayoutParams();
        int start;
        int end;
        // Type 0 sits at the left edge, 1 in the middle and 2 at the right edge. Margins are set
        // only when a holder is created, which works because RecyclerView reuses holders only for
        // the same view type.
        if (viewType == 0) {
            start = MARGIN_1;
            end = MARGIN_3;
        } else if (viewType == 1) {
            start = MARGIN_2;
            end = MARGIN_2;
        } else {
            start = MARGIN_3;
            end = MARGIN_1;
        }
        layoutParams.leftMargin = start;
        layoutParams.rightMargin = end;
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 7 gives 7 % 3 = 1, so it gets the middle margins.
        return position % 3;
    }

    @Override
    protected void onClick(View view, AlbumModel item, int position, CommonRecyclerViewHolder holder) {
        if (item != null && mFragment != null) {
            ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
            dataModel.sectionType = "followed-shows";
            dataModel.itemType = "channel";
            dataModel.itemId = String.valueOf(item.getAlbumId());
            dataModel.itemPosition = String.valueOf(position);
            DataTrackHelper.setRootSectionType(dataModel, dataModel.sectionType);
            // The previous root item type is carried over only when the current root view data
            // belongs to the same screen type as this model.
            if (DataTrackHelper.getCurRootViewData() != null && dataModel.screenType.equals(DataTrackHelper.getCurRootViewData().rootScreenType)) {
                dataModel.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
            }
            item.setSubscribed(true);
            DataTrackHelper.setTrackViewData(item, dataModel, null);
            // A fresh root model of base type 2 describes this tap and replaces the current root
            // view data, so later tracking treats this section and item as the root.
            RootViewDataModel rootViewDataModel = RootViewDataModel.getBaseRVDMByType(2);
            rootViewDataModel.rootSectionType = dataModel.sectionType;
            rootViewDataModel.rootItemId = dataModel.itemId;
            rootViewDataModel.rootItemType = dataModel.itemType;
            DataTrackHelper.replaceCurRootViewData(rootViewDataModel);

            new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
            // The unread counts are read here, before the lines below reset them. Running the
            // reset first would open the detail screen with zeros.
            AlbumDetailFragment.startWithUnread(mFragment, item, item.getUnreadNum(), item.getDefaultUnread(), item.getFreeUnread(), item.getMemberUnread(), ToolUtils.getSubscriptionAlbumRequestPageId(item, 20), item.isRecordsDesc(), dataModel);
            item.setUnreadNum(0);
            item.setDefaultUnread(0);
            item.setFreeUnread(0);
            item.setMemberUnread(0);
            // Rebinding the row with zero unread hides its badge.
            updateItem(item);
        }
    }
}

/*
 * Shows albums as a numbered ranking in which each row is a CommonAlbumItemView. Binding sets the
 * rank text, binds the album to the view and gives the view its own tracking model. A click builds
 * a model with the album id and recommendation fields, records a click event, stores those fields
 * as the root recommendation, then opens the album's detail screen.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.fragment.TopChartFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.widget.CommonAlbumItemView;

import java.util.List;

public class TopChartAdapter extends BaseRecyclerAdapter<AlbumModel> {

    private TopChartFragment mFragment;

    public TopChartAdapter(@NonNull TopChartFragment fragment, List<AlbumModel> datas) {
        super(fragment.getActivity(), datas);
        mFragment = fragment;
    }

    @Override
    protected int getConvertViewId(int position) {
        return position;
    }

    /**
     * Every position reports the top-chart row layout id as its view type, so all rows share one
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_album_top_chart;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, AlbumModel item, int position) {
        // Ranks are 1-based: position 0 shows "1".
        holder.setText(R.id.tv_rank_num, String.valueOf(position + 1));
        CommonAlbumItemView itemView = (CommonAlbumItemView) holder.getConvertView();
        itemView.bindAlbum(item, mFragment);
        // A fresh clone per bind, so a recycled row's view never keeps the previous album's
        // position.
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemPosition = String.valueOf(position);
        DataTrackHelper.setTrackViewData(item, dataModel, null);
        itemView.setViewDataModel(dataModel);
        setClickListener(itemView, item, holder, position);
    }

    @Override
    protected void onClick(View view, AlbumModel item, int position, CommonRecyclerViewHolder holder) {
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemType = "channel";
        dataModel.itemId = String.valueOf(item.getAlbumId());
        dataModel.itemPosition = String.valueOf(position);
        dataModel.recTrack = item.getRecTrack();
        dataModel.recSrc = item.getRecSrc();
        DataTrackHelper.setTrackViewData(item, dataModel, null);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        // The recommendation source and track are stored as the root values before the detail
        // screen opens.
        DataTrackHelper.setRootRec(dataModel, dataModel.recSrc, dataModel.recTrack);
        AlbumDetailFragment.startFromAlbum(mFragment, item, dataModel);
    }
}

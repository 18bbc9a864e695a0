/*
 * Lays out a list of mixed rows, where each ItemModel's view type picks the layout and its model
 * holds that row's data: a string resource id for a title, or a list of charts or of categories.
 * Chart and category rows are horizontal strips that are rebuilt on every bind, with one inflated
 * entry per item and a click listener on each entry. An entry click first logs an "Item Click"
 * event through clickModel, then launches the chart or category page with that same record.
 * Because the entries handle clicks, the row-level onClick does nothing.
 */
package com.ximalaya.ting.himalaya.adapter.category;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryRecommendListModel;
import com.ximalaya.ting.himalaya.data.response.category.SecondCategoryItemModel;
import com.ximalaya.ting.himalaya.fragment.TopChartFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.category.FirstCategoryDetailFragment;
import com.ximalaya.ting.image.ImageLoader;

import java.util.List;

/**
 * The search tab's rows: a title (its string id), the charts (a tap opens the chart) and the
 * categories (a tap opens the category's page).
 */
public class CategoryRecommendListAdapter extends BaseRecyclerAdapter<ItemModel> {

    /**
     * Host fragment for image loads and for the pages launched from entries.
     */
    private final BaseFragment mFragment;

    public CategoryRecommendListAdapter(BaseFragment fragment, List<ItemModel> items) {
        super(fragment.getActivity(), items);
        mFragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so getConvertViewId can hand it straight back.
        // TITLE rows get the title layout, and every other type gets the strip layout.
        switch (mDatas.get(position).getViewType()) {
            case TITLE:
                return R.layout.item_recommend_title;
            default:
                return R.layout.item_recommend_list;
        }
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return viewType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(CommonRecyclerViewHolder holder, ItemModel item, int position) {
        switch (item.getViewType()) {
            case TITLE:
                // For a TITLE row the model must be an Integer string resource id, which setText
                // resolves.
                holder.setText(R.id.tv_title, (Integer) item.getModel());
                break;
            case CHART:
                LinearLayout charts = holder.getView(R.id.ll_entries);
                // Rows are recycled, so the old entries are removed first. Without this, a rebound
                // row would keep the previous row's entries and append the new ones after them.
                charts.removeAllViews();
                // Unchecked cast: a CHART row's model must be a list of charts. The loop variable
                // is final so the listener can read its own chart when clicked.
                for (final CategoryRecommendListModel.Chart chart : (List<CategoryRecommendListModel.Chart>) item.getModel()) {
                    addEntry(charts, chart.title, chart.coverPath).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewDataModel dataModel = clickModel("charts", "chart", chart.rankId, chart.position);
                            // The rank id is passed as a string to the chart page, while the
                            // tracking record gets it through clickModel.
                            TopChartFragment.launch(mFragment, chart.title, String.valueOf(chart.rankId), dataModel);
                        }
                    });
                }
                break;
            // Trending and more-category rows share one binding, and clicks in either are logged
            // under the same section type.
            case TRENDING_CATEGORY:
            case MORE_CATEGORY:
                LinearLayout categories = holder.getView(R.id.ll_entries);
                categories.removeAllViews();
                for (final SecondCategoryItemModel category : (List<SecondCategoryItemModel>) item.getModel()) {
                    addEntry(categories, category.getTitle(), category.getCoverPath()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewDataModel dataModel = clickModel("more-categories", "first-category",
                                    category.getId(), category.getPosition());
                            // The long id is cast to int for the launch, while the tracking record
                            // keeps the full long value.
                            FirstCategoryDetailFragment.launch(mFragment, (int) category.getId(), category.getTitle(), dataModel);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates with the strip as layout parent but unattached, so the strip's layout params apply.
     * It then adds the entry itself and returns it so the caller can attach the click listener.
     */
    private View addEntry(LinearLayout parent, String title, String cover) {
        View entry = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_entry, parent, false);
        ((TextView) entry.findViewById(R.id.tv_title)).setText(title);
        ImageLoader.getInstance().load(cover).into((ImageView) entry.findViewById(R.id.iv_cover))
                .placeholder(R.mipmap.cover_detail_nor).with(mFragment).start();
        parent.addView(entry);
        return entry;
    }

    /**
     * Builds the record for one entry click and sends the event right away, so it must only be
     * called when a click actually happens. The returned record is passed on to the launched page.
     */
    private ViewDataModel clickModel(String sectionType, String itemType, long id, int position) {
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.sectionType = sectionType;
        dataModel.itemType = itemType;
        dataModel.itemId = String.valueOf(id);
        dataModel.itemPosition = String.valueOf(position);
        new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
        return dataModel;
    }

    /**
     * Rows take no click of their own; the entries inside each strip carry the listeners.
     */
    @Override
    protected void onClick(View view, ItemModel item, int position, CommonRecyclerViewHolder holder) {
    }
}

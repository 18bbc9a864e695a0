/*
 * Shows category items in a selectable list split into blocks of six rows, each row with a cover
 * image, a title and a checkbox that reflects isSelected. A tap on a row passes the category id to
 * the owning CategoryChooseFragment.
 */
package com.ximalaya.ting.himalaya.adapter.category;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.fragment.category.CategoryChooseFragment;

import java.util.List;

public class CategoryChooseAdapter extends BaseRecyclerAdapter<CategoryMainItem> {

    private CategoryChooseFragment mFragment;

    public CategoryChooseAdapter(CategoryChooseFragment context, List<CategoryMainItem> mDatas) {
        super(context.getContext(), mDatas, null);
        this.mFragment = context;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, CategoryMainItem categoryMainItem, int position) {
        // The first row of each block of six gets a top margin: positions 0, 6 and 12 show it, and
        // position 5 does not.
        final boolean isTop = holder.getAdapterPosition() % 6 == 0;
        holder.setVisible(R.id.view_top_margin, isTop);
        final ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
        // An empty cover path shows the default image directly, without asking ImageManager to
        // load anything.
        if (TextUtils.isEmpty(categoryMainItem.getCoverPath())) {
            ivCover.setImageResource(R.mipmap.bg_big_default);
        } else {
            ImageManager.from(mContext).displayImage(ivCover, categoryMainItem.getCoverPath(), R.mipmap.bg_big_default);
        }
        holder.setText(R.id.tv_title, categoryMainItem.getTitle());
        // The divider is hidden on the last row overall and on the last row of each block; for
        // example position 5 gives (5+1)%6 == 0 and hides it, while position 4 in a ten-item list
        // shows it.
        final boolean notLastRow = holder.getAdapterPosition() < getItemCount() - 1 && ((holder.getAdapterPosition() + 1) % 6 != 0);
        holder.setVisible(R.id.divider, notLastRow);
        holder.setChecked(R.id.checkbox, categoryMainItem.isSelected());
        setClickListener(holder.getView(R.id.rl_main), categoryMainItem, holder, position);
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_category_choose;
    }

    @Override
    protected void onClick(View v, CategoryMainItem data, int position, CommonRecyclerViewHolder holder) {
        // Only the id goes to the fragment; this adapter does not change isSelected itself.
        if (mFragment != null && data != null) {
            mFragment.selectCategory(data.getId());
        }
    }

    @Override
    protected boolean onLongClick(View v, CategoryMainItem data, int position, CommonRecyclerViewHolder holder) {
        return false;
    }
}

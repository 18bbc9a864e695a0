/*
 * List screen for picking one category. The arguments carry a language id, country ids and the
 * category the screen opened with. Each refresh asks the presenter for the categories of that
 * language and those countries, and the loaded items are marked selected by comparing ids.
 * selectCategory moves the single selection and redraws the list. On back, if the selection
 * differs from the starting category, the new id and its title are passed to setResultData before
 * the normal back handling runs.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.os.Bundle;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.CategoryChooseView;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.category.CategoryChooseAdapter;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.presenter.CategoryChoosePresenter;
import com.ximalaya.ting.himalaya.utils.NetUtils;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class CategoryChooseFragment extends ToolBarRecycleViewFragment<CategoryChoosePresenter, CategoryMainItem, BaseRecyclerAdapter<CategoryMainItem>>
    implements CategoryChooseView {

    private long languageId;
    private String countryIds;
    /**
     * The category the screen opened with; onBackPressed compares against it to decide whether to
     * report a result.
     */
    private long categoryId = 0L; //自己的主category id
    /**
     * The id currently selected. It starts equal to categoryId and is changed only by
     * selectCategory.
     */
    private long selectedCategoryId = 0L;

    /**
     * Delegates to setupRefreshLayout, which builds a CategoryChooseAdapter over the shared
     * dataList.
     */
    @Override
    protected BaseRecyclerAdapter createAdapter() {

        return setupRefreshLayout();
    }

    /**
     * These bundle keys must match the ones read in initArguments.
     */
    public static CategoryChooseFragment newInstance(
        long language_id, String country_ids, long category_id) {
        CategoryChooseFragment fragment = new CategoryChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("language_id", language_id);
        bundle.putString("country_ids", country_ids);
        bundle.putLong("category_id", category_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments() {
        // Without arguments, the ids stay 0 and countryIds stays null; the empty-string default
        // applies only when the bundle exists but lacks that key.
        if (getArguments() != null) {
            languageId = getArguments().getLong("language_id", 0);
            countryIds = getArguments().getString("country_ids", "");
            categoryId = getArguments().getLong("category_id", 0);
            // The selection starts at the incoming category, so leaving it unchanged sends no
            // result on back.
            selectedCategoryId = categoryId;
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fra_categories;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CategoryChoosePresenter(mContext, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.nav_choose_category));
    }

    @Override
    public void showProgress(CharSequence message) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onCategoriesLoaded(List<CategoryMainItem> data) {
        // Marks only the items whose id equals selectedCategoryId. With the default id 0, no item
        // is marked unless some item has id 0. data must be non-null.
        for (CategoryMainItem item : data) {
            item.setSelected(item.getId() == selectedCategoryId);
        }
        onLoadSuccess(data);
    }

    @Override
    public void onCategoryLoadError(String errorCode, String errorMsg) {
        showLoadError(NetUtils.resolveNetError(errorCode, errorMsg));
    }

    @Override
    protected boolean isBottomLoadEnabled() {
        return false;
    }

    @Override
    public void onRefresh() {
        mPresenter.loadCategories(languageId, countryIds);
    }

    @Override
    protected void onLoadMore() {

    }

    protected CategoryChooseAdapter setupRefreshLayout() {
        return new CategoryChooseAdapter(this, dataList);
    }

    @Override
    public boolean onBackPressed() {
        // Example: the screen opens with category 5 and the user selects 8, so setResultData(8,
        // title of the selected item) is called. If no item is marked, the title stays "".
        // Selecting 5 again sends nothing.
        if (selectedCategoryId != categoryId) {
            String title = "";
            for (CategoryMainItem item : dataList) {
                if (item.isSelected()) {
                    title = item.getTitle();
                    break;
                }
            }
            setResultData(selectedCategoryId, title);
        }

        return super.onBackPressed();
    }

    public SlidingUpPanelLayout.PanelState getPanelState() {
        // Always HIDDEN; nothing in this class changes it.
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    public void selectCategory(final long _id) {
        // Selecting the current id again does nothing. Otherwise every item is re-marked and
        // adapterWrapper is notified, and only then is the new id stored.
        if (_id != selectedCategoryId) {
            for (CategoryMainItem item : dataList) {
                item.setSelected(item.getId() == _id);
            }

            adapterWrapper.notifyDataSetChanged();
            selectedCategoryId = _id;
        }
    }
}

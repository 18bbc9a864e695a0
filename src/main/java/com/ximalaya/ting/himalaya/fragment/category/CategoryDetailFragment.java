/*
 * Album list for one category, optionally narrowed by a keyword chip. initView sets the title,
 * wires chip selection and asks the presenter for keywords. onKeywordsLoaded fills the chips with
 * a leading R.string.all entry, selects it, shows or hides the row and calls onLoadStart.
 * onRefresh and onLoadMore then request pages of 30 albums, either for the whole category or for
 * the selected keyword. Chip index 0 means the whole category, and chip index i maps to keywords[i
 * - 1]. Selecting a chip calls startRefresh and builds a click event when the chip is a keyword.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.CategoryDetailView;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.category.CategoryDetailAdapter;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.category.KeywordsData;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.presenter.CategoryDetailPresenter;
import com.ximalaya.ting.himalaya.utils.NetUtils;
import com.ximalaya.ting.himalaya.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw base type, so mPresenter is cast to CategoryDetailPresenter wherever its methods
 * are called.
 */
public class CategoryDetailFragment extends ToolBarRecycleViewFragment
        implements CategoryDetailView {
    @BindView(R.id.layout_tag)
    FlowLayout mFlowLayout;
    private long categoryId;
    private String categoryName;
    /**
     * Used as the size of every album request and to work out the next page number in onLoadMore.
     */
    private final int pageSize = 30;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return setupRefreshLayout();
    }

    public static CategoryDetailFragment newInstance(
            long id, String name) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("category_id", id);
        bundle.putString("category_name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        setTitle(categoryName);
        // Each chip selection passes the chip's title to trackHotwordClick. The title becomes only
        // the event's module; the keyword id comes from the current selection.
        mFlowLayout.setOnSelectListener(item -> trackHotwordClick(item.title));
        ((CategoryDetailPresenter) mPresenter).loadKeywords(categoryId);
        // Builds a category view event through the DataTrack builder on each initView call.
        new DataTrack.Builder()
                .category("" + categoryId)
                .appName("event")
                .serviceId("hyCategoryView")
                .build();
    }

    private void trackHotwordClick(String itemId) {
        // The list for the new chip is refreshed first. The event is built only when the selection
        // maps to a keyword, so choosing the leading entry logs nothing.
        startRefresh();
        KeywordsData.KeywordResult keywordResult= isFooterVisible();
        if (null != keywordResult) {
            new DataTrack.Builder()
                    .srcPage("category")
                    .srcPageId(String.valueOf(categoryId))
                    .srcModule(itemId)
                    .item("hotword")
                    .itemId(String.valueOf(keywordResult.keywordId))
                    .appName("event")
                    .serviceId("hyCategoryPageClick")
                    .build();
        }
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated() {
        return false;
    }

    @Override
    public void showProgress(CharSequence message) {
    }

    @Override
    public void hideProgress() {
    }

    /**
     * Keyword results in chip order, without the leading entry. Each load replaces the whole list,
     * and onRefresh, onLoadMore and isFooterVisible read it by index.
     */
    private List<KeywordsData.KeywordResult> keywords = new ArrayList<>();

    @Override
    public void onKeywordsLoaded(List<KeywordsData.KeywordResult> data) {
        keywords = data;
        List<String> names = new ArrayList<>(data.size());
        // An empty result produces no chips at all, not even the leading entry, and the row is
        // hidden.
        if (!data.isEmpty()) {
            names.add(getString(R.string.all));
            for (KeywordsData.KeywordResult result : data) {
                names.add(result.keywordName);
            }
        }

        mFlowLayout.setTitleList(names);
        // Selecting index 0 makes the first load cover the whole category.
        if (!data.isEmpty()) {
            mFlowLayout.setVisibility(View.VISIBLE);
            mFlowLayout.selectItem(0);
        } else {
            mFlowLayout.setVisibility(View.GONE);
        }

        // Called after the chips and the selection are in place, so any load it starts reads the
        // new selected index.
        onLoadStart();
    }

    @Override
    public void onAlbumsLoaded(BaseListModel<AlbumModel> data) {
        // hasMore is true while pageId < maxPageId. For example, page 2 of 3 allows another page,
        // while page 3 of 3 stops.
        onLoadFinished(data.list, data.pageId < data.maxPageId, isHeaderLoadEnabled());
    }

    @Override
    public void onCategoryDetailLoadError(String errorCode, String errorMsg) {
        showLoadError(NetUtils.resolveNetError(errorCode, errorMsg));
    }

    @Override
    public void onRefresh() {
        int selectedIndex = mFlowLayout.getSelectedIndex();
        // Index -1 (no selection) and index 0 (the leading entry) load the whole category. Any
        // other index i loads keyword i - 1. Both branches start at page 1.
        if (selectedIndex != -1 && selectedIndex != 0) {
            ((CategoryDetailPresenter) mPresenter).loadAlbumsByKeyword(categoryId, keywords.get(selectedIndex - 1).keywordId, 1, pageSize);
        } else {
            ((CategoryDetailPresenter) mPresenter).loadAlbums(categoryId, 1, pageSize);
        }
    }

    /**
     * Left empty; the first request comes from onKeywordsLoaded instead.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void onLoadMore() {
        // Uses the same branch rule as onRefresh. The next page comes from the rows already shown:
        // with 60 rows and pageSize 30, 60 / 30 + 1 requests page 3.
        int selectedIndex = mFlowLayout.getSelectedIndex();
        if (selectedIndex != -1 && selectedIndex != 0) {
            ((CategoryDetailPresenter) mPresenter).loadAlbumsByKeyword(categoryId, keywords.get(selectedIndex - 1).keywordId, dataList.size() / pageSize + 1, pageSize);
        } else {
            ((CategoryDetailPresenter) mPresenter).loadAlbums(categoryId, dataList.size() / pageSize + 1, pageSize);
        }
    }

    protected CategoryDetailAdapter setupRefreshLayout() {
        // The adapter receives the category id along with the shared dataList.
        return new CategoryDetailAdapter(this, dataList, categoryId);
    }

    @Override
    protected void initArguments() {
        // Requires the bundle from newInstance; with no arguments, getArguments() is null and this
        // throws. A missing key yields 0 or null.
        Bundle bundle = getArguments();
        categoryId = bundle.getLong("category_id");
        categoryName = bundle.getString("category_name");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category_detail;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CategoryDetailPresenter(mContext, this);
        ((CategoryDetailPresenter) mPresenter).init();
    }

    /**
     * Returns the keyword behind the selected chip. It returns null when the selection is the
     * leading entry (0), no selection (-1) or out of range. For example, index 3 gives
     * keywords[2].
     */
    @Nullable
    public KeywordsData.KeywordResult isFooterVisible() {
        int selectedIndex = mFlowLayout.getSelectedIndex();
        int index = selectedIndex - 1;
        KeywordsData.KeywordResult result = null;
        if(index>=0&&index<keywords.size()){//因为开头一个💩的all，所以要-1
            result=keywords.get(index);
        }
        return result;
    }
}

/*
 * Keeps the suggestion list under the search box in step with the latest input. setInput trims and
 * stores the input, then either builds history rows from the parent SearchFragment or asks the
 * server for hints and turns the reply into rows with toRows. show then refills the list the
 * adapter was given. Input set before the view exists is only stored, and onViewCreated replays
 * it. Every request is tagged with this fragment, so a newer input or onDestroyView cancels it,
 * and a reply is used only if it still matches the current input.
 */
package com.ximalaya.ting.himalaya.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.datatrack.AlbumModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.SearchHintAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.item.SearchHintModel;
import com.ximalaya.ting.himalaya.data.response.search.CommonSearchedWord;
import com.ximalaya.ting.himalaya.data.response.search.SearchedCategory;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.presenter.IPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suggestions under the search box of its parent {@link SearchFragment}: the recent searches
 * while the box is empty, else the categories, shows and words matching the input, and a row that
 * searches for the input itself.
 */
public class SearchHintFragment extends BaseFragment<IPresenter> {

    /**
     * The list handed to the adapter. show empties and refills this same instance instead of
     * assigning a new one.
     */
    private final List<SearchHintModel> mRows = new ArrayList<>();
    private SearchHintAdapter mAdapter;
    /**
     * Always trimmed and never null. It starts empty, so the first replay in onViewCreated shows
     * the history.
     */
    private String mInput = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_hint;
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_hint);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SearchHintAdapter(this, mRows);
        mAdapter.setViewDataModel(mViewDataModel);
        recyclerView.setAdapter(mAdapter);
        // Replays input that arrived before the adapter existed, because setInput only stored it
        // then.
        setInput(mInput);
    }

    /** Shows the suggestions for what the search box holds now. */
    public void setInput(String input) {
        // Trimming makes blank input, such as three spaces, count as empty, which shows history
        // instead of querying the server.
        mInput = input == null ? "" : input.trim();
        // Before onViewCreated there is nothing to draw into; the stored input is picked up there.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setInputWords(mInput);
        // Drops the request of any earlier input still in flight. The equals check in onSuccess
        // covers a reply that got through before this.
        ApiClient.getInstance().cancel(this);
        if (TextUtils.isEmpty(mInput)) {
            List<SearchHintModel> rows = new ArrayList<>();
            // Outside a SearchFragment the history is empty, so the list is simply cleared.
            List<String> history = getParentFragment() instanceof SearchFragment
                    ? ((SearchFragment) getParentFragment()).getHistory() : Collections.<String>emptyList();
            for (String word : history) {
                SearchHintModel row = new SearchHintModel();
                row.setViewType(SearchHintModel.TYPE_HISTORY_WORD);
                row.setKeyword(word);
                row.setLocalSearchedWord(word);
                rows.add(row);
            }
            show(rows);
            return;
        }
        final String keyword = mInput;
        ApiClient.getInstance().get(ApiConstants.PATH_SEARCH_HINT)
                .tag(this)
                .param("keyword", keyword)
                .execute(new ApiCallback<ApiResponse<Hints>>() {
                    @Override
                    protected void onSuccess(ApiResponse<Hints> response) {
                        // Ignores a stale reply: after typing "ja" and then "jaz", a late "ja"
                        // reply fails the equals check. canUpdateUi keeps a reply from touching
                        // views that are gone.
                        if (keyword.equals(mInput) && canUpdateUi()) {
                            show(toRows(keyword, response.getData()));
                        }
                    }
                });
    }

    /**
     * Builds rows in a fixed order: categories, then albums, then words, then one list-bottom row.
     * Any list may be missing. A null hints gives just the bottom row, so non-empty input never
     * shows an empty list. Every row carries the input keyword.
     */
    static List<SearchHintModel> toRows(String keyword, Hints hints) {
        List<SearchHintModel> rows = new ArrayList<>();
        if (hints != null && hints.categories != null) {
            for (SearchedCategory category : hints.categories) {
                SearchHintModel row = new SearchHintModel();
                row.setViewType(SearchHintModel.TYPE_CATEGORY);
                row.setKeyword(keyword);
                row.setCategoryModel(category);
                rows.add(row);
            }
        }
        if (hints != null && hints.albums != null) {
            for (AlbumModel album : hints.albums) {
                SearchHintModel row = new SearchHintModel();
                row.setViewType(SearchHintModel.TYPE_ALBUM);
                row.setKeyword(keyword);
                row.setAlbumModel(album);
                rows.add(row);
            }
        }
        if (hints != null && hints.words != null) {
            for (CommonSearchedWord word : hints.words) {
                SearchHintModel row = new SearchHintModel();
                row.setViewType(SearchHintModel.TYPE_COMMON_SEARCHED_WORD);
                row.setKeyword(keyword);
                row.setCommonSearchedWord(word);
                rows.add(row);
            }
        }
        // Added whatever the server sent.
        SearchHintModel bottom = new SearchHintModel();
        bottom.setViewType(SearchHintModel.TYPE_LIST_BOTTOM);
        bottom.setKeyword(keyword);
        rows.add(bottom);
        return rows;
    }

    private void show(List<SearchHintModel> rows) {
        mRows.clear();
        mRows.addAll(rows);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending hint request before the views go away, so no reply reaches a
        // destroyed list.
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }

    /** The server's suggestions for an input. */
    static class Hints {
        /**
         * Any of these lists may be null; toRows skips a null list.
         */
        List<SearchedCategory> categories;
        List<AlbumModel> albums;
        List<CommonSearchedWord> words;
    }
}

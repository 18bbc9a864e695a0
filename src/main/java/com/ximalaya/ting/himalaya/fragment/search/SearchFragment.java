/*
 * Drives a search screen with two modes. While the box is being edited, a child SearchHintFragment
 * shows suggestions for the current text; after a search, a list shows the matching shows and
 * episodes under section titles. Every text change switches back to suggestions, while a keyboard
 * search action or an outside call to search switches to results. Shows are fetched first, and
 * episodes only after shows succeed. All pending calls are cancelled when a new search starts or
 * the view is destroyed. Searched words are stored as a JSON list in preferences, newest first and
 * capped at ten.
 */
package com.ximalaya.ting.himalaya.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.search.SearchedAlbumResult;
import com.ximalaya.ting.himalaya.data.response.search.SearchedTrackResult;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.StringUtils;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Search: suggestions ({@link SearchHintFragment}) while typing, then the shows and episodes that
 * match the word, or a note that nothing does. Searched words are kept as recent searches.
 */
public class SearchFragment extends BaseFragment<IPresenter> {

    /**
     * Preference key for the JSON array of recent searches; package-visible so that other classes
     * in this package can read the same key.
     */
    static final String KEY_HISTORY = "key_search_history";
    /**
     * When a search is saved, the oldest entries beyond this count are dropped.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * Only the first page of each search is requested, with this many items.
     */
    private static final int PAGE_SIZE = 20;

    private EditText mEtSearch;
    private View mHintContainer;
    private View mResultContainer;
    private TextView mTvEmpty;
    private SearchHintFragment mHintFragment;
    /**
     * Rows of the result list in display order: a section title string followed by its
     * SearchedAlbumResult or SearchedTrackResult items.
     */
    private final List<Object> mResults = new ArrayList<>();
    private ResultAdapter mAdapter;
    /**
     * Every request still running, so that a new search or onDestroyView can cancel them.
     */
    private final List<Call<?>> mCalls = new ArrayList<>();
    private final Gson mGson = new Gson();

    /**
     * Gives the fragment an empty arguments bundle.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static void start(BaseFragment from, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(from, SearchFragment.class);
        Bundle args = new Bundle();
        args.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(args);
        from.startFragment(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected String getPageType() {
        return "search";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mHintContainer = view.findViewById(R.id.fl_hint);
        mResultContainer = view.findViewById(R.id.fl_result);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        RecyclerView results = (RecyclerView) view.findViewById(R.id.rv_result);
        results.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ResultAdapter();
        mAdapter.setViewDataModel(mViewDataModel);
        results.setAdapter(mAdapter);
        // A hint fragment already in fl_hint is reused, for example after the fragment manager
        // restores its children, instead of adding a second one.
        mHintFragment = (SearchHintFragment) getChildFragmentManager().findFragmentById(R.id.fl_hint);
        if (mHintFragment == null) {
            mHintFragment = new SearchHintFragment();
            mHintFragment.setArguments(new Bundle());
            // commitNow adds it synchronously, so it is attached before showHints, at the end of
            // this method, passes it the input.
            getChildFragmentManager().beginTransaction().add(R.id.fl_hint, mHintFragment).commitNow();
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including setText from updateHistory, hides the results and sends the
                // new text to the suggestions.
                showHints();
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String word = v.getText().toString().trim();
                // Other editor actions and blank input return false, leaving the key to default
                // handling; surrounding spaces are trimmed before the check.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(word)) {
                    return false;
                }
                ViewDataModel dataModel = mViewDataModel.cloneBaseDataModel();
                dataModel.itemType = "keyboard";
                dataModel.itemId = word;
                // The word is saved to history before the search starts, whatever the search's
                // outcome.
                updateHistory(word, true);
                search(word, word, dataModel);
                return true;
            }
        });
        showHints();
    }

    /**
     * Shows suggestions for the current box text and hides the result list.
     */
    private void showHints() {
        mHintContainer.setVisibility(View.VISIBLE);
        mResultContainer.setVisibility(View.GONE);
        mHintFragment.setInput(mEtSearch.getText().toString());
    }

    // ------------------------------------------------------------ history

    public List<String> getHistory() {
        // Missing or empty stored text yields a new empty list. Each call returns a fresh list, so
        // callers such as updateHistory may change it.
        String json = PreferenceHelper.getInstance().getString(KEY_HISTORY);
        List<String> history = TextUtils.isEmpty(json) ? null
                : mGson.<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
        return history == null ? new ArrayList<String>() : history;
    }

    /**
     * searched: the word was searched, it becomes the first recent search; else it only goes
     * into the search box (to be edited).
     */
    public void updateHistory(String word, boolean searched) {
        // Empty or null words are ignored in both modes.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        if (!searched) {
            // The cursor is moved to the end so typing continues the word; setText also fires
            // afterTextChanged, which shows suggestions.
            mEtSearch.setText(word);
            mEtSearch.setSelection(word.length());
            return;
        }
        // Example: with history [a, b, c], searching b gives [b, a, c]. A new word added to ten
        // stored entries makes eleven, and the last one is dropped to get back to ten.
        List<String> history = getHistory();
        history.remove(word);
        history.add(0, word);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        PreferenceHelper.getInstance().saveString(KEY_HISTORY, mGson.toJson(history));
    }

    // ------------------------------------------------------------ search

    /** Searches shows and episodes for keyword (inputWords: what was typed) and shows both. */
    public void search(final String keyword, String inputWords, ViewDataModel dataModel) {
        // Cancels the requests still running from the previous search.
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        // The event model is cloned from the one passed in, or from this screen's model when that
        // is null. It gets the typed words and the keyword before the "Search" event is sent.
        ViewDataModel searchModel = dataModel == null ? mViewDataModel.cloneBaseDataModel() : dataModel.cloneBaseDataModel();
        searchModel.inputWords = inputWords;
        searchModel.itemId = keyword;
        new DataTrack.Builder().event("Search").viewDataModel(searchModel).build();
        mHintContainer.setVisibility(View.GONE);
        mResultContainer.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.GONE);
        // Old results are cleared at once, so the list stays empty until the requests answer.
        mResults.clear();
        mAdapter.notifyDataSetChanged();
        final String countryId = StringUtils.getCountryId();
        // Shows are requested first. The episode request is made only from the shows' success
        // callback, so both lists arrive together in one showResults call.
        Call<BaseListModel<SearchedAlbumResult>> albums = HttpManager.getInstance().getService()
                .searchAlbums(ApiConstants.getApiSearchAlbums(), keyword, "album", countryId, 1, PAGE_SIZE);
        mCalls.add(albums);
        albums.enqueue(new HttpCallback<BaseListModel<SearchedAlbumResult>>() {
            @Override
            public void onSuccess(final BaseListModel<SearchedAlbumResult> albumPage) {
                Call<BaseListModel<SearchedTrackResult>> tracks = HttpManager.getInstance().getService()
                        .searchTracks(ApiConstants.getApiSearchTracks(), keyword, "track", countryId, 1, PAGE_SIZE);
                // Added to mCalls too, so a later cancel also covers the episode request.
                mCalls.add(tracks);
                tracks.enqueue(new HttpCallback<BaseListModel<SearchedTrackResult>>() {
                    @Override
                    public void onSuccess(BaseListModel<SearchedTrackResult> trackPage) {
                        showResults(albumPage.list, trackPage.list);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // If episodes fail, the shows that were found are still displayed.
                        showResults(albumPage.list, null);
                    }
                });
            }

            @Override
            public void onError(String code, String msg) {
                // If shows fail, episodes are never requested and the empty note appears.
                showResults(null, null);
            }
        });
    }

    private void showResults(List<SearchedAlbumResult> albums, List<SearchedTrackResult> tracks) {
        // Answers that arrive after the view is gone are ignored.
        if (!canUpdateUi()) {
            return;
        }
        mResults.clear();
        // A section title is added only when its list has items, so a title never appears on its
        // own.
        if (albums != null && !albums.isEmpty()) {
            mResults.add(getStringSafe(R.string.search_shows));
            mResults.addAll(albums);
        }
        if (tracks != null && !tracks.isEmpty()) {
            mResults.add(getStringSafe(R.string.search_episodes));
            mResults.addAll(tracks);
        }
        mAdapter.notifyDataSetChanged();
        // The empty note appears only when neither list had anything.
        mTvEmpty.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending calls before the views are released.
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroyView();
    }

    /** Section titles, shows and episodes; a show opens, an episode plays with the others found. */
    private class ResultAdapter extends BaseRecyclerAdapter<Object> {

        /**
         * An inner class, so it works on the fragment's own mResults and passes the fragment to
         * image loads.
         */
        ResultAdapter() {
            // mResults is handed to the base adapter; showResults changes that list in place and
            // then calls notifyDataSetChanged.
            super(getActivity(), mResults);
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type: one for shows, one for episodes, and one for
            // anything else, which is a section title string.
            Object item = mDatas.get(position);
            if (item instanceof SearchedAlbumResult) {
                return R.layout.item_album_of_hotword;
            }
            if (item instanceof SearchedTrackResult) {
                return R.layout.item_envelope_episode;
            }
            return R.layout.item_recommend_title;
        }

        @Override
        protected int getConvertViewId(int viewType) {
            // The view type is already a layout id, so it is returned as is.
            return viewType;
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, Object item, int position) {
            if (item instanceof SearchedAlbumResult) {
                SearchedAlbumResult result = (SearchedAlbumResult) item;
                ImageLoader.getInstance().load(result.album.getValidCover())
                        .into((ImageView) holder.getView(R.id.iv_cover))
                        .placeholder(R.mipmap.cover_detail_nor).with(SearchFragment.this).start();
                holder.setText(R.id.tv_title, result.album.getTitle());
                holder.setText(R.id.tv_intro, result.album.getValidSubTitle());
                holder.setText(R.id.tv_track_count, mContext.getResources().getQuantityString(
                        R.plurals.tab_episodes_count, result.album.getTracks(), result.album.getTracks()));
                holder.setText(R.id.tv_author, result.user == null ? "" : result.user.getNickname());
                holder.setVisible(R.id.divider, true);
                // Section titles get no click listener, so only shows and episodes react to taps.
                setClickListener(holder.getConvertView(), item, holder, position);
            } else if (item instanceof SearchedTrackResult) {
                SearchedTrackResult result = (SearchedTrackResult) item;
                holder.setText(R.id.tv_title, result.track == null ? "" : result.track.getTitle());
                holder.setText(R.id.tv_subtitle, result.album == null ? "" : result.album.getTitle());
                setClickListener(holder.getConvertView(), item, holder, position);
            } else {
                // Title rows display the string stored in mResults.
                holder.setText(R.id.tv_title, String.valueOf(item));
            }
        }

        @Override
        protected void onClick(View view, Object item, int position, CommonRecyclerViewHolder holder) {
            // itemPosition is the adapter position, which counts section titles too.
            ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
            dataModel.itemPosition = String.valueOf(position);
            if (item instanceof SearchedAlbumResult) {
                SearchedAlbumResult result = (SearchedAlbumResult) item;
                dataModel.itemType = "channel";
                dataModel.itemId = String.valueOf(result.album.getAlbumId());
                new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
                AlbumDetailFragment.startFromAlbum(SearchFragment.this, result.album, dataModel);
            } else if (item instanceof SearchedTrackResult && ((SearchedTrackResult) item).track != null) {
                // Reached only for episodes whose track is non-null; rows without a track are also
                // left out of the queue below.
                List<Track> tracks = new ArrayList<>();
                int index = 0;
                // The queue holds every episode row that has a track, in display order, and index
                // is the tapped row's place in it. Example: with rows [Shows, A1, A2, Episodes,
                // T1, T2, T3], tapping T2 at position 5 gives the queue [T1, T2, T3] and index 1.
                for (Object row : mDatas) {
                    if (row instanceof SearchedTrackResult && ((SearchedTrackResult) row).track != null) {
                        // Matched by identity, so equal-looking results in different rows stay
                        // distinct.
                        if (row == item) {
                            index = tracks.size();
                        }
                        tracks.add(((SearchedTrackResult) row).convertToTrackM());
                    }
                }
                dataModel.itemType = "episode:play";
                dataModel.itemId = String.valueOf(tracks.get(index).getDataId());
                new DataTrack.Builder().event("Item Click").viewDataModel(dataModel).build();
                PlayTools.playList(new CommonTrackList<>(tracks), index, dataModel);
            }
        }
    }
}

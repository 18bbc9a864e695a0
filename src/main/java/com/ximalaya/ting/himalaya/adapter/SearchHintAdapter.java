/*
 * Renders the suggestion list shown while the user types a search: album and category matches,
 * past searches, auto-complete keywords and a closing row that runs the search for the typed text.
 * getItemViewType maps each SearchHintModel type to its layout id, which getConvertViewId passes
 * through unchanged. convert binds the matching fields and decides each row's divider from the
 * type of the next row. onClick either opens an album or category screen from the parent fragment
 * or hands a keyword to the parent SearchFragment, then tracks an Item Click event; setInputWords
 * supplies the typed text that clicks report.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.item.SearchHintModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.category.SecondCategoryDetailFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchFragment;
import com.ximalaya.ting.himalaya.fragment.search.SearchHintFragment;
import com.ximalaya.ting.himalaya.widget.KeywordTextView;
import com.ximalaya.ting.utils.BackPressHelper;

import java.util.List;

public class SearchHintAdapter extends BaseRecyclerAdapter<SearchHintModel> {

    /**
     * Screens are opened and searches run through this fragment's parent, not through the fragment
     * itself.
     */
    private SearchHintFragment mFragment;
    /**
     * The text the user has typed, set through setInputWords; it is sent as inputWords with each
     * click and passed to every search, and stays null until first set.
     */
    private String mInputWords;

    public SearchHintAdapter(@NonNull SearchHintFragment context, List<SearchHintModel> data) {
        super(context.getActivity(), data);
        mFragment = context;
    }

    public void setInputWords(String inputWords) {
        mInputWords = inputWords;
    }

    @Override
    protected int getConvertViewId(int viewType) {
        // View types are layout ids, so they are inflated as given.
        return viewType;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, SearchHintModel searchHintModel, int position) {
        // A row with no model or an empty keyword gets nothing bound and no click listener.
        if (searchHintModel == null || TextUtils.isEmpty(searchHintModel.getKeyword())) return;
        switch (searchHintModel.getViewType()) {
            case SearchHintModel.TYPE_ALBUM:
                // An album row needs an album with a non-empty title; otherwise it is left
                // unbound.
                if (searchHintModel.getAlbumModel() == null
                        || TextUtils.isEmpty(searchHintModel.getAlbumModel().getTitle())) {
                    break;
                }
                ImageView imageView = (ImageView) holder.getView(R.id.iv_album_cover);
                ImageLoader.get().load(searchHintModel.getAlbumModel().getCoverSmall())
                        .into(imageView)
                        .placeholder(R.mipmap.cover_detail_nor)
                        .start();
                KeywordTextView textView = (KeywordTextView) holder.getView(R.id.tv_title);
                // The highlighted title is preferred when present, with the plain title as
                // fallback.
                String albumTitle = !TextUtils.isEmpty(searchHintModel.getAlbumModel().getHighlightTitle()) ?
                        searchHintModel.getAlbumModel().getHighlightTitle() : searchHintModel.getAlbumModel().getTitle();
                textView.setTextWithEM(albumTitle);
                holder.setText(R.id.tv_intro, searchHintModel.getAlbumModel().getCustomSubTitle());
                // The divider marks the end of a run of albums: for rows [ALBUM, ALBUM, CATEGORY],
                // position 0 hides it because the next row is an album, and position 1 shows it.
                holder.setVisible(R.id.divider, position + 1 < mDatas.size()
                        && mDatas.get(position + 1).getViewType() != SearchHintModel.TYPE_ALBUM);
                setClickListener(holder.getConvertView(), searchHintModel, holder, position);
                break;
            case SearchHintModel.TYPE_CATEGORY:
                // A category row needs a category with a non-empty name; otherwise it is left
                // unbound.
                if (searchHintModel.getCategoryModel() == null
                        || TextUtils.isEmpty(searchHintModel.getCategoryModel().getCategoryName())) {
                    break;
                }
                TextView textCategory = (TextView) holder.getView(R.id.tv_title);
                KeywordTextView categoryTextView = (KeywordTextView) textCategory;
                String categoryTitle = !TextUtils.isEmpty(searchHintModel.getCategoryModel().getHighlightKeyword())
                        ? searchHintModel.getCategoryModel().getHighlightKeyword()
                        : searchHintModel.getCategoryModel().getCategoryName();
                categoryTextView.setTextWithEM(categoryTitle);
                setClickListener(holder.getConvertView(), searchHintModel, holder, position);
                break;
            case SearchHintModel.TYPE_HISTORY_WORD:
                // A history row needs a locally saved word; otherwise it is left unbound.
                if (TextUtils.isEmpty(searchHintModel.getLocalSearchedWord())) {
                    break;
                }
                TextView textKeyword = (TextView) holder.getView(R.id.tv_keyword);
                KeywordTextView keywordTextView = (KeywordTextView) textKeyword;
                // History words are shown without emphasis, with the model's keywords passed to
                // the view.
                keywordTextView.setTextWithoutEM(searchHintModel.getLocalSearchedWord(),
                        searchHintModel.getKeywords());
                // The divider appears only just above the bottom row: for [HISTORY, HISTORY,
                // LIST_BOTTOM] it shows on position 1 only.
                holder.setVisible(R.id.divider, position + 1 < mDatas.size()
                        && mDatas.get(position + 1).getViewType() == SearchHintModel.TYPE_LIST_BOTTOM);
                setClickListener(holder.getConvertView(), searchHintModel, holder, position);
                break;
            case SearchHintModel.TYPE_COMMON_SEARCHED_WORD: // auto complete
                if (searchHintModel.getCommonSearchedWord() == null
                        || TextUtils.isEmpty(searchHintModel.getCommonSearchedWord().getKeyword())) {
                    break;
                }
                TextView textHint = (TextView) holder.getView(R.id.tv_keyword);
                KeywordTextView hintTextView = (KeywordTextView) textHint;
                // The highlighted keyword is preferred when present, with the plain keyword as
                // fallback.
                String hintKeyword = !TextUtils.isEmpty(searchHintModel.getCommonSearchedWord().getHighlightKeyword()) ?
                        searchHintModel.getCommonSearchedWord().getHighlightKeyword() : searchHintModel.getCommonSearchedWord().getKeyword();
                hintTextView.setTextWithEM(hintKeyword);
                holder.setVisible(R.id.divider, position + 1 < mDatas.size()
                        && mDatas.get(position + 1).getViewType() == SearchHintModel.TYPE_LIST_BOTTOM);
                setClickListener(holder.getConvertView(), searchHintModel, holder, position);
                break;
            case SearchHintModel.TYPE_LIST_BOTTOM: // view search results
                // The keyword is HTML-encoded before being put into the formatted string, so
                // characters such as < or & that the user typed appear as text when Html.fromHtml
                // parses the result.
                String keywords = mContext.getString(R.string.hint_view_search_results,
                        TextUtils.htmlEncode(searchHintModel.getKeyword()));
                // The bottom row shows its own divider only at position 0, that is, when no
                // suggestions sit above it.
                boolean needDivider = position <= 0;
                TextView textSearchResult = (TextView) holder.getView(R.id.tv_view_search_result);
                textSearchResult.setText(Html.fromHtml(keywords));
                holder.setVisible(R.id.divider, needDivider);
                setClickListener(holder.getConvertView(), searchHintModel, holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside the list gets 0 instead of a layout id.
        if (position >= 0 && position < mDatas.size()) {
            switch (mDatas.get(position).getViewType()) {
                case SearchHintModel.TYPE_CATEGORY:
                    return R.layout.item_search_hint_category;
                case SearchHintModel.TYPE_ALBUM:
                    return R.layout.item_search_hint_album;
                case SearchHintModel.TYPE_HISTORY_WORD:
                    return R.layout.item_search_hint_history;
                case SearchHintModel.TYPE_COMMON_SEARCHED_WORD:
                    return R.layout.item_search_hint_auto_complete;
                // Any other type, TYPE_LIST_BOTTOM included, uses the bottom layout.
                default:
                    return R.layout.item_search_hint_bottom;
            }
        }
        return 0;
    }

    @Override
    protected void onClick(View view, SearchHintModel searchHintModel, int position, CommonRecyclerViewHolder holder) {
        // itemId defaults to the row keyword; album, category and auto-complete taps overwrite it
        // with their own id or keyword.
        ViewDataModel dataModel = getViewDataModel().cloneBaseDataModel();
        dataModel.itemId = searchHintModel.getKeyword();
        dataModel.inputWords = mInputWords;
        dataModel.itemPosition = String.valueOf(position);
        switch (searchHintModel.getViewType()) {
            case SearchHintModel.TYPE_ALBUM:
                // Album and category taps hide the keyboard and then open the new screen from the
                // parent fragment, which is cast to BaseFragment.
                BackPressHelper.hideKeyboard(view);
                dataModel.itemType = "channel";
                dataModel.itemId = String.valueOf(searchHintModel.getAlbumModel().getAlbumId());
                AlbumDetailFragment.startFromAlbum((BaseFragment) mFragment.getParentFragment(),
                        searchHintModel.getAlbumModel(), dataModel);
                break;
            case SearchHintModel.TYPE_CATEGORY:
                BackPressHelper.hideKeyboard(view);
                dataModel.itemType = "category";
                dataModel.itemId = String.valueOf(searchHintModel.getCategoryModel().getCategoryId());
                SecondCategoryDetailFragment.launch((BaseFragment) mFragment.getParentFragment(),
                        searchHintModel.getCategoryModel().getCategoryId(),
                        searchHintModel.getCategoryModel().getCategoryName(),
                        dataModel);
                break;
            case SearchHintModel.TYPE_HISTORY_WORD:
                // History, auto-complete and bottom rows act only when the parent is a
                // SearchFragment; otherwise nothing happens, but the click is still tracked below
                // without an itemType.
                if (mFragment.getParentFragment() == null
                        || !(mFragment.getParentFragment() instanceof SearchFragment)) {
                    break;
                }
                SearchFragment searchFragment = (SearchFragment) mFragment.getParentFragment();
                // A tap on the iv_up view only calls updateHistory with false; any other tap
                // updates history with true, runs the search and hides the keyboard.
                if (view.getId() == R.id.iv_up) {
                    searchFragment.updateHistory(searchHintModel.getLocalSearchedWord(), false);
                } else {
                    dataModel.itemType = "history";
                    searchFragment.updateHistory(searchHintModel.getLocalSearchedWord(), true);
                    searchFragment.search(searchHintModel.getLocalSearchedWord(), mInputWords, dataModel);
                    BackPressHelper.hideKeyboard(view);
                }
                break;
            case SearchHintModel.TYPE_COMMON_SEARCHED_WORD: // auto complete
                if (mFragment.getParentFragment() == null
                        || !(mFragment.getParentFragment() instanceof SearchFragment)) {
                    break;
                }
                dataModel.itemId = searchHintModel.getCommonSearchedWord().getKeyword();
                dataModel.itemType = "hint";
                SearchFragment fragment = (SearchFragment) mFragment.getParentFragment();
                // Same split as for history rows, using the auto-complete keyword.
                if (view.getId() == R.id.iv_up) {
                    fragment.updateHistory(searchHintModel.getCommonSearchedWord().getKeyword(), false);
                } else {
                    fragment.updateHistory(searchHintModel.getCommonSearchedWord().getKeyword(), true);
                    fragment.search(searchHintModel.getCommonSearchedWord().getKeyword(), mInputWords, dataModel);
                    BackPressHelper.hideKeyboard(view);
                }
                break;
            case SearchHintModel.TYPE_LIST_BOTTOM: // view search results
                if (mFragment.getParentFragment() == null
                        || !(mFragment.getParentFragment() instanceof SearchFragment)) {
                    break;
                }
                BackPressHelper.hideKeyboard(view);
                dataModel.itemType = "default:bottom";
                SearchFragment parent =
                        (SearchFragment) mFragment.getParentFragment();
                // The bottom row searches for the row keyword.
                parent.search(searchHintModel.getKeyword(), mInputWords, dataModel);
                break;
            default:
                break;
        }
        // Tracked after the switch for every row type, including the branches that broke early.
        new DataTrack.Builder().event("Item Click")
                .viewDataModel(dataModel).build();
    }

}

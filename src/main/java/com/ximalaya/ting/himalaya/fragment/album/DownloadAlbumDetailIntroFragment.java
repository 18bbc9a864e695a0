/*
 * Shows one album's intro: its title, a short plain-text intro with a see-all toggle that can swap
 * in a rich web rendering, and category chips that open category screens. newInstance packs the
 * arguments and readArguments reads them back; after the views are bound, bindAlbum must be called
 * to fill them, and the toggle and title listener both read the album it stores. For the user's
 * own albums, a listener added in onViewCreated and removed in onDestroyView keeps the shown title
 * in step with renames of the same album id. The web view is resumed and paused with the
 * fragment's visibility and destroyed with the view.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.fragment.category.FirstCategoryDetailFragment;
import com.ximalaya.ting.himalaya.fragment.category.SecondCategoryDetailFragment;
import com.ximalaya.ting.himalaya.manager.AlbumInfoChangeManager;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.FlowLayout;
import com.ximalaya.ting.himalaya.widget.MoreTextView;
import com.ximalaya.ting.himalaya.widget.RichWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the rich web view's link handler, so links tapped in the rich intro reach urlClick.
 */
public class DownloadAlbumDetailIntroFragment extends BaseSubFragment implements RichWebView.URLClickListener {

    @BindView(R.id.rw_description)
    RichWebView mWebView;
    @BindView(R.id.nest_scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.tv_simple_description)
    MoreTextView mSimpleDescription;
    @BindView(R.id.ll_see_all)
    LinearLayout mMoreDescription;
    @BindView(R.id.tv_see_all)
    TextView mTvMoreDescription;
    @BindView(R.id.iv_more)
    ImageView mMoreArrow;
    @BindView(R.id.rl_album_description)
    RelativeLayout mDescriptionLayout;
    @BindView(R.id.tv_album_title)
    TextView mTvAlbumTitle;
    @BindView(R.id.no_content_layout)
    View noContentLayout;
    @BindView(R.id.flow_layout)
    FlowLayout mFlowLayout;

    /**
     * Toggle state of the see-all row; webViewLoaded makes sure setData runs only once per view,
     * so later toggles just show or hide the loaded page. Both are reset in onDestroyView.
     */
    private boolean expanded = false;
    private boolean webViewLoaded = false;
    /**
     * Set only by bindAlbum and null until then; the toggle and the title listener both rely on
     * it.
     */
    private AlbumModel album;

    private long albumId;
    private boolean isMyAlbum;

    private ViewDataModel viewDataModel;

    /**
     * The keys written here must match the ones readArguments reads back, or the values silently
     * fall back to defaults.
     */
    public static DownloadAlbumDetailIntroFragment newInstance(long albumId, boolean isMyAlbum, ViewDataModel dataModel) {
        DownloadAlbumDetailIntroFragment fragment = new DownloadAlbumDetailIntroFragment();

        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        args.putBoolean("is_my_album", isMyAlbum);
        args.putParcelable("key_view_data_model", dataModel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        albumId = bundle.getLong("album_id");
        isMyAlbum = bundle.getBoolean("is_my_album");
        // Bundle.getParcelable returns null when no model was passed, and that null is then copied
        // into screenDataModel in onViewCreated.
        viewDataModel = bundle.getParcelable("key_view_data_model");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_album_detail_intro;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the scroll view take part in nested scrolling with a parent that also scrolls.
        ViewCompat.setNestedScrollingEnabled(mScrollView, true);
        if (mWebView != null) {
            mWebView.setURLClickListener(this);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
        }
        // Registration depends on isMyAlbum, and onDestroyView removes the listener under the same
        // test, so the flag must stay fixed while the view is alive.
        if (isMyAlbum) {
            AlbumInfoChangeManager.addAlbumChangeListener(albumInfoChangeListener);
        }
        // Category chip clicks clone this model as the base of their tracking data.
        screenDataModel = viewDataModel;
    }

    /**
     * Ignores changes for other album ids and any change that arrives before an album is bound.
     * Only a non-empty new title is applied, both to the stored album and to the title view.
     */
    private final AlbumInfoChangeManager.AlbumInfoChangeListener albumInfoChangeListener = new AlbumInfoChangeManager.AlbumInfoChangeListener() {
        @Override
        public void onAlbumInfoChanged(@NonNull AlbumModel albumModel) {
            if (albumModel.getAlbumId() != albumId) return;
            if (album != null) {
                if (!TextUtils.isEmpty(albumModel.getTitle())) {
                    album.setTitle(albumModel.getTitle());
                    mTvAlbumTitle.setText(albumModel.getTitle());
                }
            }
        }
    };

    /**
     * Expects a non-null album and views that are already bound, since the title view is used
     * without a null check. The description block is hidden only when both the rich and the plain
     * intro are empty. Otherwise the plain intro is shown if present, and the see-all row is
     * decided later, after layout.
     */
    public void bindAlbum(AlbumModel album) {
        this.album = album;

        if (noContentLayout != null) {
            noContentLayout.setVisibility(View.GONE);
        }

        mTvAlbumTitle.setText(this.album.getTitle());

        if (TextUtils.isEmpty(this.album.getIntroRich()) && TextUtils.isEmpty(this.album.getIntro())) {
            mDescriptionLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(this.album.getIntro())) {
                mSimpleDescription.setText(this.album.getIntro());
                mSimpleDescription.setVisibility(View.VISIBLE);
            }

            // The check is posted so that it runs after the pending layout of the text view. The
            // see-all row shows if the text reports hidden overflow or if a rich intro exists, so
            // a short plain intro with a rich version still gets the toggle.
            mSimpleDescription.post(new Runnable() {
                @Override
                public void run() {
                    if (mSimpleDescription.hasEndMore() || !TextUtils.isEmpty(DownloadAlbumDetailIntroFragment.this.album.getIntroRich())) {
                        mMoreDescription.setVisibility(View.VISIBLE);
                    } else {
                        mMoreDescription.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Chips appear only when both categories exist. For example, when
        // displaySecondCategoryCount is 1, only the second title is shown; first "Music" and
        // second "Music" give a single chip; "Music" and "Jazz" give two chips.
        if (this.album.getFirstCategory() != null && this.album.getSecondCategory() != null) {
            List<FlowLayout.FlowItemModel> categories = new ArrayList<>(2);
            if (this.album.getFirstCategory().displaySecondCategoryCount == 1) {
                categories.add(new FlowLayout.FlowItemModel(this.album.getSecondCategory().title));
            } else {
                if (TextUtils.equals(this.album.getFirstCategory().title, this.album.getSecondCategory().title)
                        && !TextUtils.isEmpty(this.album.getFirstCategory().title)) {
                    categories.add(new FlowLayout.FlowItemModel(this.album.getFirstCategory().title));
                } else {
                    categories.add(new FlowLayout.FlowItemModel(this.album.getFirstCategory().title));
                    categories.add(new FlowLayout.FlowItemModel(this.album.getSecondCategory().title));
                }
            }
            mFlowLayout.setVisibility(View.VISIBLE);
            mFlowLayout.setTitleList(categories);
            mFlowLayout.setOnSelectListener(new FlowLayout.OnSelectListener() {
                @Override
                public void onSelect(FlowLayout.FlowItemModel model) {
                    // The click picks its target by the same rule that built the chips. With a
                    // count of 1 it always opens the second category. Otherwise a chip whose title
                    // equals the first category's opens the first category, so a merged single
                    // chip goes there, and any other title opens the second category. The first
                    // category's id is narrowed to int for its launcher.
                    ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                    viewDataModel.itemName = model.title;
                    if (DownloadAlbumDetailIntroFragment.this.album.getFirstCategory().displaySecondCategoryCount == 1) {
                        viewDataModel.itemId = String.valueOf(DownloadAlbumDetailIntroFragment.this.album.getSecondCategory().id);
                        viewDataModel.itemType = "second-category";
                        SecondCategoryDetailFragment.launch((BaseFragment) getParentFragment(),
                                DownloadAlbumDetailIntroFragment.this.album.getSecondCategory().id,
                                model.title,
                                viewDataModel);
                    } else {
                        if (TextUtils.equals(model.title, DownloadAlbumDetailIntroFragment.this.album.getFirstCategory().title)) {
                            viewDataModel.itemId = String.valueOf(DownloadAlbumDetailIntroFragment.this.album.getFirstCategory().id);
                            viewDataModel.itemType = "first-category";
                            FirstCategoryDetailFragment.launch((BaseFragment) getParentFragment(),
                                    (int) DownloadAlbumDetailIntroFragment.this.album.getFirstCategory().id,
                                    model.title,
                                    viewDataModel);
                        } else {
                            viewDataModel.itemId = String.valueOf(DownloadAlbumDetailIntroFragment.this.album.getSecondCategory().id);
                            viewDataModel.itemType = "second-category";
                            SecondCategoryDetailFragment.launch((BaseFragment) getParentFragment(),
                                    DownloadAlbumDetailIntroFragment.this.album.getSecondCategory().id,
                                    model.title,
                                    viewDataModel);
                        }
                    }

                    // The "Item Click" event is sent after navigation, carrying the item name, id
                    // and type set above.
                    new DataTrack.Builder().event("Item Click")
                            .viewDataModel(viewDataModel)
                            .build();
                }
            });
        }
    }

    /**
     * Each click flips expanded. On expand with a rich intro, the web view replaces the plain
     * text; without one, the plain text stays and only changeBounds is called. On collapse, the
     * web view is hidden and the plain text is shown again if it is non-empty.
     */
    @OnClick(R.id.ll_see_all)
    void onClickMoreIntro() {
        expanded = !expanded;
        if (expanded) {
            Utils.rotate(mMoreArrow, 180f, 100);
            mTvMoreDescription.setText(R.string.see_less_description);
            if (!TextUtils.isEmpty(album.getIntroRich())) {
                if (!webViewLoaded) {
                    RichWebView.RichWebViewAttr attr = new RichWebView.RichWebViewAttr();
                    attr.marginLeft = 15;
                    attr.marginRight = 20;

                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.setData(album.getIntroRich()
                            , attr);
                    // Later expands skip setData and only reveal the page already loaded;
                    // onDestroyView clears this flag so a new view loads again.
                    webViewLoaded = true;

                    // Keep the toggle hidden briefly while the rich intro is first laid out
                    mMoreDescription.setVisibility(View.INVISIBLE);
                    // The 300 ms delay fixes how long the toggle stays hidden after the first
                    // load.
                    mMoreDescription.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMoreDescription.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                }
                mWebView.setVisibility(View.VISIBLE);
                mSimpleDescription.setVisibility(View.GONE);
            } else {
                mWebView.setVisibility(View.GONE);
                mSimpleDescription.setVisibility(TextUtils.isEmpty(album.getIntro()) ? View.GONE : View.VISIBLE);
                mSimpleDescription.changeBounds();

            }
        } else {
            Utils.rotate(mMoreArrow, 0f, 100);
            mTvMoreDescription.setText(R.string.see_more_description);

            mWebView.setVisibility(View.GONE);
            mSimpleDescription.setVisibility(TextUtils.isEmpty(album.getIntro()) ? View.GONE : View.VISIBLE);
            // Mirrors the expand branch: changeBounds runs only when the plain text was the view
            // that changed size, that is, when there is no rich intro.
            if (TextUtils.isEmpty(album.getIntroRich())) {
                mSimpleDescription.changeBounds();
            }
        }
    }

    /**
     * Resets both toggle flags so a recreated view starts collapsed and reloads the page. The web
     * view is destroyed and nulled, so the null checks in onVisible and onInvisible skip it
     * afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isMyAlbum) {
            AlbumInfoChangeManager.removeAlbumChangeListener(albumInfoChangeListener);
        }
        expanded = false;
        webViewLoaded = false;
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    /**
     * Resumes the web view's page only while the fragment is visible; onInvisible pauses it again.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * An empty URL returns false and nothing is opened. Otherwise the URL is opened in a
     * WebFragment started from the base parent fragment, and true is returned.
     */
    @Override
    public boolean urlClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        WebFragment.start(getBaseParentFragment(), url, 0, false, false);
        return true;
    }
}

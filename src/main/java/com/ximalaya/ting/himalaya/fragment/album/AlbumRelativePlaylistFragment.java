/*
 * Builds the album page's related-content tab: playlists the user created, related playlists, more
 * albums by the same author, and similar albums, each inflated from its own ViewStub only when its
 * data arrives. onViewCreated turns on the refresh spinner and starts three presenter loads. Each
 * result or error callback increments finishedCount and calls checkLoadingDone, which stops the
 * spinner once the count reaches three and shows the no-content view if no section reported items.
 * Album item views are held as weak references so that subscribe-state broadcasts can refresh
 * their follow buttons. setAlbum must be called before the view is created, because onViewCreated
 * and the author section read the album.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.contract.AlbumRelativeView;
import com.ximalaya.ting.himalaya.presenter.AlbumRelativePresenter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.playlist.RelativePlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.manager.AlbumInfoChangeManager;
import com.ximalaya.ting.himalaya.manager.SubscribeChangeManager;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.widget.CommonAlbumItemView;
import com.ximalaya.ting.himalaya.widget.SingleRowPlaylistHSView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.utils.TimeUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives presenter results through the AlbumRelativeView callbacks, each of which counts toward
 * the three completions needed before loading is treated as done.
 */
public class AlbumRelativePlaylistFragment extends BaseSubFragment<AlbumRelativePresenter> implements AlbumRelativeView, LazyFragmentPagerAdapter.Laziable {
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.ll_container)
    NestedScrollView mViewContainer;
    @BindView(R.id.vs_related_playlists)
    ViewStub mRelatedPlaylistStub;
    @BindView(R.id.vs_own_playlists)
    ViewStub mCreatedPlaylistStub;
    @BindView(R.id.vs_no_content)
    ViewStub mNoContentStub;
    @BindView(R.id.vs_author_works)
    ViewStub mAuthorsWorksStub;
    @BindView(R.id.vs_similar_albums)
    ViewStub mSimilarStub;

    /**
     * These three values come from the arguments bundle; the two IDs fall back to -1 when their
     * key is missing.
     */
    private long userId;
    private long albumId;
    private boolean isMyAlbum;

    private View noContentView;
    private View relatedPlaylistView;
    private View createdPlaylistView;
    /**
     * Package-private section roots, inflated from their stubs on first use and set back to null
     * in onDestroyView.
     */
    View authorsWorksView;
    View similarView;

    private AlbumModel album;
    private ViewDataModel dataModel;
    /**
     * Each call to showAuthorWorks or showSimilarAlbums appends three entries, one per slot,
     * including hidden slots; the list is cleared when the view is destroyed.
     */
    private List<WeakReference<CommonAlbumItemView>> albumViews = new ArrayList<>();
    /**
     * Set when the author-works response has no items; showSimilarAlbums reads it to hide its own
     * top divider.
     */
    private boolean authorsEmpty = false;;
    /**
     * Chooses INVISIBLE instead of VISIBLE for the author section's top divider.
     */
    private boolean lineHidden = false;
    private boolean similarEmpty = false;;
    /**
     * Starts true and turns false as soon as any section reports at least one item;
     * checkLoadingDone shows the empty state only while it is still true.
     */
    private boolean isEmpty = true;


    /**
     * The bundle keys written here must match the ones readArguments reads back.
     */
    public static AlbumRelativePlaylistFragment newInstance(long userId, long albumId, ViewDataModel viewDataModel
            , boolean isMyAlbum) {
        AlbumRelativePlaylistFragment fragment = new AlbumRelativePlaylistFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("key_user_id", userId);
        arguments.putLong("album_id", albumId);
        arguments.putBoolean("is_my_album", isMyAlbum);

        arguments.putParcelable("key_view_data_model", viewDataModel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_detail_recommend;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        userId = arguments.getLong("key_user_id", -1L);
        albumId = arguments.getLong("album_id", -1L);
        dataModel = arguments.getParcelable("key_view_data_model");
        // A missing key reads as false, so the fragment then behaves as if the album belongs to
        // someone else.
        isMyAlbum = arguments.getBoolean("is_my_album");
    }


    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The album-info listener is registered only when isMyAlbum is true, so it is removed
        // under the same condition.
        if (isMyAlbum) {
            AlbumInfoChangeManager.removeAlbumChangeListener(albumInfoListener);
        }

        if (albumViews != null) {
            albumViews.clear();
        }
        noContentView = null;
        relatedPlaylistView = null;
        createdPlaylistView = null;
        authorsWorksView = null;
        similarView = null;
        // Resets the counter so that a recreated view counts its own three completions from zero
        // rather than passing the threshold at once.
        finishedCount = 0;
        // Pairs with the registration in onResume.
        SubscribeChangeManager.removeSubscribeChangeListener(subscribeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume and removed only in onDestroyView.
        SubscribeChangeManager.addSubscribeChangeListener(subscribeListener);
    }

    /**
     * On a subscribe change, looks for visible item views bound to the changed album ID, sets the
     * new state on their model and redraws the follow button; references whose view has been
     * collected are skipped.
     */
    private SubscribeChangeManager.SubscribeChangeListener subscribeListener = new SubscribeChangeManager.SubscribeChangeListener() {

        @Override
        public void onSubscribeStateChanged(boolean albumSubscribeChanged, long albumId, boolean subscribeState) {
            // Nothing is bound until setAlbum has supplied the page's album.
            if (album == null) {
                return;
            }
            if (albumSubscribeChanged && !albumViews.isEmpty()) {

                for (WeakReference<CommonAlbumItemView> ref : albumViews) {
                    if (ref != null && ref.get() != null) {
                        CommonAlbumItemView view = ref.get();
                        if (view.getVisibility() == View.VISIBLE && view.getAlbum() != null && view.getAlbum().getAlbumId() == albumId) {
                            view.getAlbum().setSubscribed(subscribeState);
                            view.refreshFollowBtn();
                        }
                    }
                }

            }
        }

    };

    /**
     * Reacts only to changes of this page's album. A non-empty new title is copied into the held
     * album, and the author-section heading is rewritten; that heading is built from the nickname,
     * not from the title.
     */
    private AlbumInfoChangeManager.AlbumInfoChangeListener albumInfoListener = new AlbumInfoChangeManager.AlbumInfoChangeListener() {
        @Override
        public void onAlbumInfoChanged(@NonNull AlbumModel albumModel) {
            if (!(albumModel.getAlbumId() == albumId && album != null)) {
                return;
            }

            if (!TextUtils.isEmpty(albumModel.getTitle())) {
                album.setTitle(albumModel.getTitle());
                if (authorsWorksView != null) {
                    ((TextView) authorsWorksView.findViewById(R.id.tv_albums_title)).setText(getStringSafe(R.string.more_from_author, album.getNickname()));
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner runs from the start of loading; checkLoadingDone turns it off and also
        // disables the refresh gesture.
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setRefreshing(true);
        // Every tracking model below is derived from screenDataModel through cloneBaseDataModel,
        // so it has to be set before any result is shown.
        this.screenDataModel = dataModel;
        ViewCompat.setNestedScrollingEnabled(mViewContainer, true);
        // The three requests report back through the show and error callbacks; their results are
        // only rendered once they arrive.
        presenter.loadPlaylists(userId, albumId, 8, 1);
        presenter.loadSimilarAlbums(albumId, 1, 6, LocationUtils.getContentCountryId());
        // Dereferences album, so setAlbum must have been called before the view is created.
        presenter.loadAuthorWorks(album.getAlbumId(), album.getNickname(), 1, 6);
        if (isMyAlbum) {
            AlbumInfoChangeManager.addAlbumChangeListener(albumInfoListener);
        }
    }

    @Override
    protected void initViews() {
        // onViewCreated calls the presenter, so this assignment has to happen before then.
        presenter = new AlbumRelativePresenter(this);
    }

    /**
     * Returns the existing view if there is one, otherwise inflates the stub. A ViewStub can be
     * inflated only once, so callers store the result and pass it back on later calls. Returns
     * null when both arguments are null.
     */
    View ensureInflated(ViewStub stub, View view) {
        if (view == null && stub != null) {
            return stub.inflate();
        }
        return view;
    }

    @Override
    public void showRelativePlaylists(RelativePlaylistModel playlistModel) {
        // Counted before any checks, so even a null result moves loading toward completion.
        finishedCount++;

        boolean hasContent = false;
        // Content exists if either list is non-empty; for example, an empty created list plus a
        // related list of two items gives hasContent true.
        if (playlistModel != null && (playlistModel.getCreate() != null || playlistModel.getRelated() != null)) {
            if (playlistModel.getRelated() != null && playlistModel.getRelated().list != null && playlistModel.getRelated().list.size() > 0
                    || playlistModel.getCreate() != null && playlistModel.getCreate().list != null && playlistModel.getCreate().list.size() > 0) {
                hasContent = true;
            }
        }
        if (hasContent) {
            isEmpty = false;
        }
        // Runs before the sections are built, so the spinner may stop while this call is still
        // inflating views.
        checkLoadingDone();
        // A null playlistModel builds no UI; it has already been counted above.
        if (playlistModel == null) {
            return;
        }
        boolean createPlaylistEmpty = true;
        boolean relatedPlaylistEmpty = true;
        // 该专辑内用户自己的歌单
        if (playlistModel.getCreate() != null && !ToolUtils.isEmptyCollects(playlistModel.getCreate().list)
                && (createdPlaylistView = ensureInflated(mCreatedPlaylistStub, createdPlaylistView)) != null) {
            ((TextView) createdPlaylistView.findViewById(R.id.tv_related_playlist_title)).setText(R.string.title_created_playlists);
            // The card is set up with fixed template, source and type values, and with a tracking
            // type that also becomes the section type of its tracking model.
            CardData cardData = new CardData();
            cardData.setContentList(playlistModel.getCreate().list);
            cardData.setTemplate(6);
            cardData.setSource(1);
            cardData.setTrackingType("created-playlists");
            cardData.setType(7);
            ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
            viewDataModel.sectionType = cardData.getTrackingType();
            SingleRowPlaylistHSView subscribeProgrammesHSView = createdPlaylistView.findViewById(R.id.playlists_module);
            // The cast requires the host activity to be MainActivity.
            subscribeProgrammesHSView.setData(((MainActivity)getActivity()).getTopFragment(), cardData, viewDataModel.cloneBaseDataModel(), null);
            // A Scroll Impression event is sent right after binding, carrying the row's impression
            // data as a one-element item_list.
            JsonArray playlist = new JsonArray();
            playlist.add(subscribeProgrammesHSView.getScrollImpressionData());
            viewDataModel.properties.put("item_list", playlist);
            new DataTrack.Builder()
                    .event("Scroll Impression")
                    .viewDataModel(viewDataModel)
                    .build();
            // The divider of this section is hidden whenever it is shown.
            createdPlaylistView.findViewById(R.id.view_line).setVisibility(View.GONE);

            createPlaylistEmpty = false;
        }
        // 该专辑中推荐的歌单
        if (playlistModel.getRelated() != null && !ToolUtils.isEmptyCollects(playlistModel.getRelated().list)
                && (relatedPlaylistView = ensureInflated(mRelatedPlaylistStub, relatedPlaylistView)) != null) {

            ((TextView) relatedPlaylistView.findViewById(R.id.tv_related_playlist_title)).setText(R.string.title_relative_playlists);
            CardData cardData = new CardData();
            cardData.setContentList(playlistModel.getRelated().list);
            cardData.setTemplate(6);
            cardData.setSource(1);
            cardData.setType(7);
            cardData.setTrackingType("related-playlists");
            ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
            viewDataModel.sectionType = cardData.getTrackingType();
            SingleRowPlaylistHSView subscribeProgrammesHSView = relatedPlaylistView.findViewById(R.id.playlists_module);
            subscribeProgrammesHSView.setData(((MainActivity)getActivity()).getTopFragment(), cardData, viewDataModel.cloneBaseDataModel(), null);
            JsonArray playlist = new JsonArray();
            playlist.add(subscribeProgrammesHSView.getScrollImpressionData());
            viewDataModel.properties.put("item_list", playlist);
            new DataTrack.Builder()
                    .event("Scroll Impression")
                    .viewDataModel(viewDataModel)
                    .build();
            relatedPlaylistView.findViewById(R.id.view_line).setVisibility(View.GONE);
            relatedPlaylistEmpty = false;
        }

        // True when exactly one of the two sections got content; for example, created filled and
        // related empty gives true ^ false, which is true, and hides the created section's
        // divider.
        if (createPlaylistEmpty ^ relatedPlaylistEmpty) {
            if (createdPlaylistView != null) {
                createdPlaylistView.findViewById(R.id.view_line).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showAuthorWorks(BaseListModel<AlbumModel> content) {
        // Errors are counted separately in onAuthorWorksError, so either outcome advances loading.
        finishedCount++;
        if (content != null && content.list != null && !content.list.isEmpty()) {
            isEmpty = false;
        }
        checkLoadingDone();
        // The flag affects only showSimilarAlbums calls that run after this one.
        if (content == null || content.list == null || content.list.isEmpty()) {
            authorsEmpty = true;
            return;
        }
        if (authorsWorksView == null && mAuthorsWorksStub != null) {
            authorsWorksView = mAuthorsWorksStub.inflate();
        }
        if (authorsWorksView == null) {
            return;
        }
        // Hides the top divider of this section when lineHidden is set.
        authorsWorksView.findViewById(R.id.line1).setVisibility(lineHidden ? View.INVISIBLE : View.VISIBLE);
        // more albums from the same author
        ((TextView) authorsWorksView.findViewById(R.id.tv_albums_title)).setText(getStringSafe(R.string.more_from_author, album.getNickname()));
        authorsWorksView.setVisibility(View.VISIBLE);
        // Only three slots exist, so the see-all link appears only when there are more than three
        // albums.
        if (content.list.size() > 3) {
            authorsWorksView.findViewById(R.id.tv_albums_more).setVisibility(View.VISIBLE);
            authorsWorksView.findViewById(R.id.tv_albums_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                    viewDataModel.sectionType = "more-from-author";
                    viewDataModel.itemType = "see-all";
                    DataTrackHelper.setTrackViewData(album, viewDataModel, null);
                    new DataTrack.Builder()
                            .event("Item Click")
                            .viewDataModel(viewDataModel)
                            .build();
                    // The root recommendation values are copied after the click event is built, so
                    // they reach the opened page's model but not the tracked click.
                    if (DataTrackHelper.getCurRootViewData() != null) {
                        viewDataModel.recSrc = DataTrackHelper.getCurRootViewData().rootRecSrc;
                        viewDataModel.recTrack = DataTrackHelper.getCurRootViewData().rootRecTrack;
                    }
                    AlbumRecommendListFragment.startAuthorAlbums((BaseFragment) getParentFragment(), albumId, album.getNickname(), viewDataModel);
                }
            });
        }

        // Fills three fixed slots. With two albums, for example, slots 0 and 1 are bound and slot
        // 2 is made INVISIBLE, which keeps its layout space.
        for (int index = 0; index < 3; index++) {
            CommonAlbumItemView commonWhiteItemView;
            if (index  == 0) {
                commonWhiteItemView = authorsWorksView.findViewById(R.id.item_other_1);
            } else if (index == 1) {
                commonWhiteItemView = authorsWorksView.findViewById(R.id.item_other_2);
            } else {
                commonWhiteItemView = authorsWorksView.findViewById(R.id.item_other_3);
            }
            albumViews.add(new WeakReference<>(commonWhiteItemView));
            if (index < content.list.size()) {
                final AlbumModel albumModel = content.list.get(index);
                // Each of the author's albums takes the current album's display name.
                albumModel.setDisplayName(album.getDisplayName());
                final ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                viewDataModel.sectionType = "more-from-author";
                viewDataModel.itemType = "channel";
                viewDataModel.recTrack = albumModel.getRecTrack();
                viewDataModel.recSrc = albumModel.getRecSrc();
                viewDataModel.itemId = String.valueOf(albumModel.getAlbumId());
                // Positions are zero-based slot indexes.
                viewDataModel.itemPosition = String.valueOf(index);
                DataTrackHelper.setTrackViewData(albumModel, viewDataModel, null);
                commonWhiteItemView.bindAlbum(albumModel, this);
                commonWhiteItemView.setViewDataModel(viewDataModel);
                commonWhiteItemView.setVisibility(View.VISIBLE);
                commonWhiteItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DataTrack.Builder()
                                .event("Item Click")
                                .viewDataModel(viewDataModel)
                                .build();
                        // The root recommendation source is set before navigating, so the opened
                        // album detail page starts from it.
                        DataTrackHelper.setRootRec(viewDataModel, albumModel.getRecSrc(), albumModel.getRecTrack());
                        AlbumDetailFragment.startFromAlbum((BaseFragment)getParentFragment(), albumModel, viewDataModel);
                    }
                });
            } else {
                commonWhiteItemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAuthorWorksError(int code, String msg) {
        // A failure still counts as finished, so the spinner stops even when requests fail.
        finishedCount++;
        checkLoadingDone();
    }

    @Override
    public void showSimilarAlbums(BaseListModel<AlbumModel> content) {
        finishedCount++;
        if (content != null && content.list != null && !content.list.isEmpty()) {
            isEmpty = false;
        }
        checkLoadingDone();
        if (content == null || content.list == null || content.list.isEmpty()) {
            similarEmpty = true;
            return;
        }
        if (similarView == null && mSimilarStub != null) {
            similarView = mSimilarStub.inflate();
        }
        if (similarView == null) {
            return;
        }

        // The divider is INVISIBLE when an author-works response with no items arrived before this
        // call.
        similarView.findViewById(R.id.line1).setVisibility(authorsEmpty ? View.INVISIBLE : View.VISIBLE);
        ((TextView) similarView.findViewById(R.id.tv_albums_title)).setText(R.string.you_may_also_like);
        if (content.list.size() > 3) {
            similarView.findViewById(R.id.tv_albums_more).setVisibility(View.VISIBLE);
            similarView.findViewById(R.id.tv_albums_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                    viewDataModel.sectionType = "you-may-also-like";
                    viewDataModel.itemType = "see-all";
                    DataTrackHelper.setTrackViewData(album, viewDataModel, null);
                    new DataTrack.Builder()
                            .event("Item Click")
                            .viewDataModel(viewDataModel)
                            .build();
                    if (DataTrackHelper.getCurRootViewData() != null) {
                        viewDataModel.recSrc = DataTrackHelper.getCurRootViewData().rootRecSrc;
                        viewDataModel.recTrack = DataTrackHelper.getCurRootViewData().rootRecTrack;
                    }
                    // getAlbumCountry returns null when no album was set.
                    AlbumRecommendListFragment.startSimilarAlbums((BaseFragment) getParentFragment(), albumId, getAlbumCountry(), viewDataModel);
                }
            });
        }
        for (int index = 0; index < 3; index++) {
            CommonAlbumItemView commonWhiteItemView;
            if (index == 0) {
                commonWhiteItemView = similarView.findViewById(R.id.item_other_1);
            } else if (index == 1) {
                commonWhiteItemView = similarView.findViewById(R.id.item_other_2);
            } else {
                commonWhiteItemView = similarView.findViewById(R.id.item_other_3);
            }
            albumViews.add(new WeakReference<>(commonWhiteItemView));
            if (index < content.list.size()) {
                commonWhiteItemView.setVisibility(View.VISIBLE);
                final AlbumModel albumModel = content.list.get(index);
                final ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
                viewDataModel.sectionType = "you-may-also-like";
                viewDataModel.itemType = "channel";
                viewDataModel.recTrack = albumModel.getRecTrack();
                viewDataModel.recSrc = albumModel.getRecSrc();
                viewDataModel.itemId = String.valueOf(albumModel.getAlbumId());
                viewDataModel.itemPosition = String.valueOf(index);
                DataTrackHelper.setTrackViewData(albumModel, viewDataModel, null);
                commonWhiteItemView.bindAlbum(albumModel, this);
                commonWhiteItemView.setViewDataModel(viewDataModel);
                commonWhiteItemView.setVisibility(View.VISIBLE);
                commonWhiteItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DataTrack.Builder()
                                .event("Item Click")
                                .viewDataModel(viewDataModel)
                                .build();
                        DataTrackHelper.setRootRec(viewDataModel, albumModel.getRecSrc(), albumModel.getRecTrack());
                        AlbumDetailFragment.startFromAlbum((BaseFragment)getParentFragment(), albumModel, viewDataModel);
                    }
                });
            } else {
                commonWhiteItemView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onSimilarAlbumsError(int code, String msg) {
        finishedCount++;
        checkLoadingDone();
    }

    /**
     * Must be called before the view is created, since onViewCreated and the author section
     * dereference the album.
     */
    public void setAlbum(AlbumModel album) {
        this.album = album;
    }

    /**
     * Returns the held album's country, or null if setAlbum has not been called.
     */
    public String getAlbumCountry() {
        if (album != null) {
            return album.getCountry();
        }
        return null;
    }

    /**
     * Every success, error and onRequestDone callback increments this counter, and it is reset
     * when the view is destroyed.
     */
    private int finishedCount = 0;

    /**
     * A failure counts toward completion in the same way as a success.
     */
    @Override
    public void onPlaylistsError(int code, String msg) {
        finishedCount++;
        checkLoadingDone();
    }

    /**
     * This completion also increments the shared counter, in addition to the result and error
     * callbacks.
     */
    @Override
    public void onRequestDone() {
        finishedCount++;
        checkLoadingDone();
    }

    /**
     * For example, a playlist result, a similar-albums error and an author result bring the count
     * to 3; the third call stops the spinner, disables pull-to-refresh and shows the empty state
     * only if no section reported items.
     */
    void checkLoadingDone() {
        if (finishedCount >= 3) {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.setEnabled(false);
            if (isEmpty) {
                showEmptyState(false);
            }
        }
    }

    /**
     * Hides both playlist sections and shows the no-content view. With the network up and hasMore
     * false, it shows the no-playlists image and a hint; otherwise it shows the no-network image
     * and text.
     */
    void showEmptyState(boolean hasMore) {
        if (createdPlaylistView != null) {
            createdPlaylistView.setVisibility(View.GONE);
        }

        if (relatedPlaylistView != null) {
            relatedPlaylistView.setVisibility(View.GONE);
        }

        noContentView = ensureInflated(mNoContentStub, noContentView);
        if (noContentView == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(hostContext) && !hasMore) {
            ((ImageView) noContentView.findViewById(R.id.iv_no_content)).setImageResource(R.mipmap.bg_no_playlists);
            ((TextView) noContentView.findViewById(R.id.tv_title)).setText(
                    albumId == LoginManager.getInstance().getUserId() ?
                            R.string.hint_no_recommend_playlists : R.string.hint_no_content);
        } else {
            ((ImageView) noContentView.findViewById(R.id.iv_no_content)).setImageResource(R.mipmap.bg_no_internet);
            ((TextView) noContentView.findViewById(R.id.tv_title)).setText(R.string.hint_no_network_connection);
        }

        // The action button of the no-content layout is always hidden here.
        noContentView.findViewById(R.id.btn_no_content).setVisibility(View.GONE);

        // Replaces only the top padding, with 5 dp, and keeps the other three sides.
        noContentView.setPadding(noContentView.getPaddingLeft(), TimeUtils2.dp2px(getContext(), 5.0f), noContentView.getPaddingRight(),
                noContentView.getPaddingBottom());
        noContentView.setVisibility(View.VISIBLE);
    }


}

/*
 * Shows one album's episodes in a paged recycler and lets the user sort them, jump to a 20-episode
 * page through a dropdown chooser, and pick episodes for bulk download. An AlbumDetailPresenter
 * fetches pages, and its onAlbumDetailSuccess and onAlbumDetailError callbacks feed the tracks
 * list and move the loaded-page counters that the range and index calculations read. Scrolling
 * recomputes the visible episode range (sectionStart to sectionEnd), which updates the chooser,
 * the header text and, in download mode, the select-all state. The parent fragment learns of
 * selection counts and bottom-panel changes through the parcelled callback. Change managers, the
 * player listener and an event bus keep already-loaded items current.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.evbevo.ting.snackbar.listener.SnackbarActionListener;
import com.evbevo.ting.snackbar.SnackbarView;
import com.evbevo.ting.xbugly.CrashReporter;
import com.evbevo.ting.xbugly.TotalCountException;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.album.AlbumDetailTrackAdapter;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.contract.AlbumDetailView;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.TrackM;
import com.ximalaya.ting.himalaya.data.event.TrackInfoChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.pay.ResOrderInfo;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.fragment.dialog.SortBottomSheetDialogFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.fragment.recorder.RecorderFragment;
import com.ximalaya.ting.himalaya.fragment.album.EpisodeEditFragment;
import com.ximalaya.ting.himalaya.listener.CallbackListener;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.listener.LikeChangeListener;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;
import com.ximalaya.ting.himalaya.listener.LoadPrePageListener;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.AlbumInfoChangeManager;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.CommentChangeManager;
import com.ximalaya.ting.himalaya.manager.FavoriteChangeManager;
import com.ximalaya.ting.himalaya.manager.LikeChangeManager;
import com.ximalaya.ting.himalaya.player.PlayerListenerManager;
import com.ximalaya.ting.himalaya.player.PlayerSnapshotListener;
import com.ximalaya.ting.himalaya.presenter.AlbumDetailPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.widget.EpisodesChooseLayout;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.FragmentResultCallback;
import com.ximalaya.ting.player.PlayerManager;
import com.ximalaya.ting.player.Snapshot;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Acts as the presenter's view contract and as the recycler's refresh, previous-page and next-page
 * listener, so all three load paths end in onAlbumDetailSuccess or onAlbumDetailError below.
 */
public class AlbumDetailListFragment extends BaseSubFragment<AlbumDetailPresenter>
	implements AlbumDetailView, RefreshListener, LoadPrePageListener, LoadNextPageListener, LazyFragmentPagerAdapter.Laziable {

	@BindView(R.id.rv_common)
	RefreshLoadMoreRecyclerView mRecyclerView;
	@BindView(R.id.rl_list_head)
	RelativeLayout mRlListHeader;
	@BindView(R.id.iv_expand_order)
	ImageView mIvExpandOrder;
	@BindView(R.id.iv_expand_download)
	ImageView mIvDownload;
	@BindView(R.id.iv_expand_select)
	ImageView mIvExpandSelect;
	@BindView(R.id.tv_episode_count)
	TextView mTvEpisodeCount;
	@BindView(R.id.tv_select)
	TextView mTvSelect;
	@BindView(R.id.vs_episodes_choose)
	ViewStub mEpisodesChooseStub;
	@BindView(R.id.rl_download_check)
	RelativeLayout mDownloadCheck;
	@BindView(R.id.iv_check)
	ImageView mIvCheck;
	@BindView(R.id.tv_download_selected)
	TextView mDownloadSelected;
	@BindView(R.id.swipe_layout)
	SwipeRefreshLayout mSwipeLayout;

	/**
	 * Null until initEpisodesChooser inflates the ViewStub; the methods that need it call that
	 * first and return early if inflation yields nothing.
	 */
	EpisodesChooseLayout episodesChooseLayout;
	View episodesMaskView;

	private AlbumDetailTrackAdapter trackAdapter;

	private long albumId;
	private boolean isMyAlbum;
	private int requestPageId;

	/**
	 * Select-all state of the current range: refreshDownloadSelection derives it from the tracks,
	 * and the check box toggles it.
	 */
	private boolean allSelected = false;
	/**
	 * Set by refreshDownloadSelection when it scans a track for which
	 * DownloadTools.isAddToDownload returns false; applySelectionToTracks does nothing while this
	 * is false.
	 */
	private boolean canDownloadSelected = false;

	/**
	 * Used both as the request size and in every index calculation, so list position p lies on
	 * page p / 20 counted from the topmost loaded page.
	 */
	final private int pageSize = 20;
	/**
	 * Together with recordsDesc decides the displayed order through isNewestFirst; its start value
	 * comes from AlbumDao in onViewCreated.
	 */
	private boolean ascending = true;
	private boolean recordsDesc = true;

	/**
	 * Tracks the user picked for download; downloadSelectedTracks queues only members whose extra
	 * flag is still set, and the flag is re-applied by id when pages are reloaded.
	 */
	private Set<Track> selectedTracks = new HashSet<>();

	private final List<Track> tracks = new ArrayList<>();
	/**
	 * Refresh sets first to 1 and last to the page id, next-page raises both, previous-page raises
	 * only first; so first counts loaded pages and last - first + 1 is the topmost page. Example:
	 * refresh page 3 gives 1 and 3, top page 3; a previous page gives 2 and 3, top page 2.
	 */
	private int firstLoadedPage = 0, lastLoadedPage = 0;

	/**
	 * Passed through to the presenter; -1 when the argument is absent, and onRefresh passes
	 * newTrackCount <= 0 as the presenter's last argument on the first load.
	 */
	private int newTrackCount = -1;

	private IParcelableHandlerCallBack parentCallback;
	private ViewDataModel parentViewDataModel;

	/**
	 * Per-sort unread counts; onAlbumDetailSuccess picks one by sortType (1, 2, other) when
	 * stamping new-episode flags.
	 */
	private int defaultUnreadCount = -1;
	private int freeUnreadCount = -1;
	private int paidUnreadCount = -1;

	/**
	 * Makes the display-name copy and the first order-icon update run on the first successful
	 * response only.
	 */
	private boolean hasShownDisplayName = false;

	private int openFrom;
	/**
	 * 1 default, 2 free only, 3 members only, as chosen in showSortDialog and stored per album in
	 * AlbumDao.
	 */
	private int sortType = 1;

	/**
	 * Packs every argument under the keys that readArguments reads back; a key changed here must
	 * change there too.
	 */
	public static AlbumDetailListFragment newInstance(
		long albumId, boolean isMyAlbum, int newTrackCount,
		int defaultUnreadCount, int freeUnreadCount, int paidUnreadCount,
		int openFrom, int requestPageId,
		boolean isAlbumDescMode, ViewDataModel viewDataModel, IParcelableHandlerCallBack callback) {
		AlbumDetailListFragment fragment = new AlbumDetailListFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("album_id", albumId);
		bundle.putBoolean("is_my_album", isMyAlbum);
		bundle.putInt("key_new_track_count", newTrackCount);
		bundle.putInt("key_default_unread", defaultUnreadCount);
		bundle.putInt("key_free_unread", freeUnreadCount);
		bundle.putInt("key_paid_unread", paidUnreadCount);
		bundle.putInt("key_request_page_id", requestPageId);
		bundle.putBoolean("key_is_album_desc", isAlbumDescMode);
		bundle.putInt("key_open_from", openFrom);
		bundle.putParcelable("callback", callback);
		bundle.putParcelable("key_view_data_model", viewDataModel);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void readArguments(@NonNull Bundle bundle) {
		albumId = bundle.getLong("album_id");
		isMyAlbum = bundle.getBoolean("is_my_album", false);
		newTrackCount = bundle.getInt("key_new_track_count", -1);
		defaultUnreadCount = bundle.getInt("key_default_unread", -1);
		freeUnreadCount = bundle.getInt("key_free_unread", -1);
		paidUnreadCount = bundle.getInt("key_paid_unread", -1);
		openFrom = bundle.getInt("key_open_from", 273);
		requestPageId = bundle.getInt("key_request_page_id", 1);
		recordsDesc = bundle.getBoolean("key_is_album_desc", false);
		parentViewDataModel = bundle.getParcelable("key_view_data_model");
		parentCallback = bundle.getParcelable("callback");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_album_detail_list;
	}

	@Override
	protected void initViews() {
		// The presenter is created before onViewCreated starts the first refresh, which needs it.
		presenter = new AlbumDetailPresenter(this);
	}


	/**
	 * Queues the checked tracks for download, newest first, reports a zero count to the parent,
	 * and offers a snackbar link to the downloads screen. Without a network it only shows a toast.
	 * Either way it finishes through handleBackPressed, which leaves download mode and clears the
	 * selection.
	 */
	public void downloadSelectedTracks() {
		if (selectedTracks != null) {
			if (!NetworkUtils.isNetworkAvailable(hostContext)) {
				SnackbarUtils.showToast(null, R.string.net_no_network);
			} else {
				List<Track> needDoDownloadTracks = new ArrayList<>();
				for (Track trackM : selectedTracks) {
					// A set member may have lost its extra flag, so only tracks still flagged are
					// queued.
					if (trackM.getExtra()) {
						needDoDownloadTracks.add(trackM);
					}
				}
				// Orders by creation time, larger first: createdAt 200 sorts before 100, and equal
				// times or null tracks compare as 0.
				Collections.sort(needDoDownloadTracks, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						Track trackM1 = (Track) o1;
						Track trackM2 = (Track) o2;
						if (trackM1 == null || trackM2 == null || trackM2.getCreatedAt() == trackM1.getCreatedAt()) {
							return 0;
						}
						return trackM1.getCreatedAt() > trackM2.getCreatedAt() ? -1 : 1;
					}
				});
				if (!needDoDownloadTracks.isEmpty()) {
					DownloadTools.addTaskList(needDoDownloadTracks, null);
				}

				// Tells the parent the selection count is now zero.
				if (parentCallback != null) {
					parentCallback.onHandlerCallBack(0);
				}

				SnackbarUtils.showDownloadTrackToast(hostContext, R.string.toast_start_downloading, R.string.toast_view_downloads, new SnackbarActionListener() {
					@Override
					public void onActionClicked(SnackbarView snackbarView) {
						DownloadFragment.start(oneActivity, screenDataModel.cloneBaseDataModel());
					}
				});
			}
		}
		// Runs after the network check too, so download mode is left even when nothing was queued.
		handleBackPressed();
	}

	/**
	 * Download mode is marked only by the download icon being GONE; setDownloadMode(true) sets
	 * that, while the chooser uses INVISIBLE so that it does not count.
	 */
	public boolean isDownloadMode() {
		return mIvDownload != null && mIvDownload.getVisibility() == View.GONE;
	}

	/**
	 * Recomputes whether every episode of the current range is already checked or already added to
	 * download, updates the check icon and label to match, and then rebuilds selectedTracks from
	 * the whole list and reports its size to the parent.
	 */
	public void refreshDownloadSelection() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		canDownloadSelected = false;
		// A negative chooser index takes the range from sectionStart and sectionEnd; otherwise the
		// range is the chooser's page.
		if (episodesChooseLayout.getSelectedIndex() < 0) {// 全部
			boolean isAllSelected = true;
			// Ascending numbers map straight to list positions: episodes 21 to 40 scan indexes 20
			// to 39. The scan stops at the first unchecked track, so canDownloadSelected covers
			// only the tracks before it.
			if (sectionStart < sectionEnd) {
				for (int i = sectionStart - 1; i < sectionEnd; i++) {
					Track trackM = tracks.get(i);
					boolean canSelect = DownloadTools.isAddToDownload(trackM);
					if (!canSelect) {
						canDownloadSelected = true;
					}

					boolean hasSelected = trackM.getExtra() || canSelect;
					if (!hasSelected) {
						isAllSelected = false;
						break;
					}
				}
			} else {
				// Descending numbers are mirrored from the total: with 95 episodes and a range of
				// 35 down to 16, indexes 60 to 79 are scanned.
				for (int i = totalTrackCount - sectionStart; i < totalTrackCount - sectionEnd + 1; i++) {
					// An index outside the list is reported to the crash reporter and ends the
					// scan without throwing.
					if (i < 0 || i >= tracks.size()) {
						Bundle bundle = new Bundle();
						bundle.putString("trackInfo", "mTotalTracks = " + totalTrackCount +
							"  modelSize = " + tracks.size() +
							"  startSection = " + sectionStart +
							" pageIndex = " + getCurrentPageIndex() +
							" line = 321");
						CrashReporter.report(new TotalCountException(bundle.toString()));
						break;
					}
					Track trackM = tracks.get(i);

					boolean canSelect = DownloadTools.isAddToDownload(trackM);
					if (!canSelect) {
						canDownloadSelected = true;
					}

					boolean hasSelected = trackM.getExtra() || canSelect;
					if (!hasSelected) {
						isAllSelected = false;
						break;
					}
				}
			}
			if (isAllSelected) {
				allSelected = true;
				mIvCheck.setBackgroundResource(R.drawable.bitmap_ic_checked);
				mDownloadSelected.setText(sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd + " " + getStringSafe(R.string.multi_download_selected));
			} else {
				allSelected = false;
				mIvCheck.setBackgroundResource(R.mipmap.circle_not_checked);
				mDownloadSelected.setText(getStringSafe(R.string.multi_download_select) + " " + sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd);
			}

		} else {
			// The chooser's page is turned into a list offset from the topmost loaded page:
			// selected index 3 (page 4) with top page 3 gives start 20 and end min(40, list size).
			int start = (episodesChooseLayout.getSelectedIndex() + 1 - getCurrentPageIndex()) * pageSize;
			int end = Math.min(start + pageSize, tracks.size());
			boolean isAllSelected = true;
			for (int i = start; i < end; i++) {
				if (i < 0 || i > tracks.size()) {
					int dataSize = 0;
					if (trackAdapter.getData() != null) {
						dataSize = trackAdapter.getData().size();
					}
					Bundle bundle = new Bundle();
					bundle.putString("trackInfo", "mTotalTracks = " + totalTrackCount +
						"  modelSize = " + tracks.size() +
						"  startSection = " + sectionStart +
						" pageIndex = " + getCurrentPageIndex() +
						" start = " + start + " end =" + end + " line = 348" + " datdSize = " + dataSize);
					CrashReporter.report(new TotalCountException(bundle.toString()));
					break;
				}
				Track trackM = tracks.get(i);

				boolean canSelect = DownloadTools.isAddToDownload(trackM);
				if (!canSelect) {
					canDownloadSelected = true;
				}

				boolean hasSelected = trackM.getExtra() || canSelect;

				if (!hasSelected) {
					isAllSelected = false;
					break;
				}
			}

			if (isAllSelected) {
				allSelected = true;
				mIvCheck.setBackgroundResource(R.drawable.bitmap_ic_checked);
				mDownloadSelected.setText(sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd + " " + getStringSafe(R.string.multi_download_selected));
			} else {
				allSelected = false;
				mIvCheck.setBackgroundResource(R.mipmap.circle_not_checked);
				mDownloadSelected.setText(getStringSafe(R.string.multi_download_select) + " " + sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd);
			}
		}

		// The selection is rebuilt from the flags across the whole list: flagged tracks not yet
		// added to download join it, unless they are paid, not free and not authorized.
		if (parentCallback != null) {
			for (Track track : tracks) {
				if (track.getExtra() && !DownloadTools.isAddToDownload(track)) {
					if (track.isPaid() && !track.isFree() && !track.isAuthorized()) {
						selectedTracks.remove(track);
					} else {
						selectedTracks.add(track);
					}
				} else {
					selectedTracks.remove(track);
				}
			}
			parentCallback.onHandlerCallBack(selectedTracks.size());
		}
	}

	@Override
	public void onRefresh() {
		if (openFrom == 1 && tracks.isEmpty()) {
			presenter.loadAlbumTracks(albumId, ascending, requestPageId, pageSize, newTrackCount, sortType, newTrackCount <= 0);
		} else {
			int requestPageIndex = 1;
			// needReload is set by a sort change, so a re-sort starts from page 1 instead of the
			// previously chosen page.
			if (!needReload && episodesChooseLayout != null && episodesChooseLayout.getSelectedIndex() >= 0) {
				requestPageIndex = episodesChooseLayout.getSelectedIndex() + 1;
			}
			if (isMyAlbum) {
				presenter.loadMyAlbumTracks(albumId, ascending, requestPageIndex, pageSize, sortType, tracks.isEmpty());
			} else {
				presenter.loadAlbumTracks(albumId, ascending, requestPageIndex, pageSize, newTrackCount, sortType, tracks.isEmpty());
			}
		}
	}

	@Override
	public void onLoadNextPage() {
		needReload = false;
		boolean newFirst = ascending;
		int requestPageId = lastLoadedPage + 1;
		if (isMyAlbum) {
			presenter.loadMyAlbumTracks(albumId, newFirst, requestPageId, pageSize, sortType, false);
		} else {
			presenter.loadAlbumTracks(albumId, newFirst, requestPageId, pageSize, newTrackCount, sortType, false);
		}
	}

	@Override
	public void onLoadPrePage() {
		needReload = false;
		boolean newFirst = ascending;
		int requestPageId = lastLoadedPage - firstLoadedPage;
		if (requestPageId > 0) {
			if (isMyAlbum) {
				presenter.loadMyAlbumTracks(albumId, newFirst, requestPageId, pageSize, sortType, false);
			} else {
				presenter.loadAlbumTracks(albumId, newFirst, requestPageId, pageSize, newTrackCount, sortType, false);
			}
		} else {
			mRecyclerView.stopLoading();
		}
	}

	private void initTrackAdapter() {
		// The adapter is built over the tracks list that the load callbacks and listeners read and
		// update by index.
		trackAdapter = new AlbumDetailTrackAdapter(this, tracks, albumId, isMyAlbum);
		trackAdapter.setViewDataModel(screenDataModel);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FavoriteChangeManager.removeFavoriteChangeListener(favoriteChangeListener);
		LikeChangeManager.removeLikeChangeManager(likeChangeListener);
		CommentChangeManager.removeCommentChangeListener(commentChangeListener);
		AuthorizeChangeManager.removeAuthorizeChangeListener(authorizeChangeListener);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		screenDataModel = parentViewDataModel;
		// Restores the per-album order and sort saved in AlbumDao; a stored sort outside 1 to 3
		// falls back to the default sort.
		ascending = !AlbumDao.getInstance().isDescending(albumId);
		sortType = AlbumDao.getInstance().getSortType(albumId);
		if (sortType < 1 || sortType > 3) {
			sortType = 1;
		}
		initTrackAdapter();
		trackAdapter.setViewDataModel(screenDataModel);
		mRecyclerView.setShouldRefreshPartWhenLoadMore(true);
		mRecyclerView.setAdapter(trackAdapter);
		mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
		mRecyclerView.addOnScrollListener(scrollListener);
		mRecyclerView.setOnRefreshListener(this);
		mRecyclerView.setOnLoadNextPageListener(this);
		mRecyclerView.setOnLoadPrePageListener(this);
		mRecyclerView.setNoContentPageProperty(isMyAlbum ? EmptyPageProperty.NO_EPISODES_IN_MY_SHOW : EmptyPageProperty.NO_CONTENT_DEFAULT);
		// For the user's own album the empty page offers a recording button; a successful result
		// with data reloads the list, and track edits are followed through the event bus.
		if (isMyAlbum) {
			mRecyclerView.setNoContentButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
					viewDataModel.itemType = "record";
					viewDataModel.sectionType = "episodes";
					new DataTrack.Builder()
						.event("Item Click")
						.viewDataModel(viewDataModel)
						.build();

					FragmentIntent intent = new FragmentIntent((BaseFragment) getParentFragment(), RecorderFragment.class);
					intent.putExtra("key_view_data_model", viewDataModel);
					oneActivity.startFragmentForResult(intent, new FragmentResultCallback() {
						@Override
						public void onFragmentResult(int resultCode, @Nullable Object... data) {
							// Only RESULT_OK with at least one returned value reloads the list.
							if (resultCode == Activity.RESULT_OK && data != null && data.length > 0) {
								mRecyclerView.performRefresh(false);
							}
						}
					});
				}
			});
			subscribeTrackInfoChange();
		}
		// The spinner is shown only if loading still runs 500 ms after the fragment is ready, so
		// fast loads show no spinner.
		runWhenReady(new IHandleOk() {

			@Override
			public void onReady() {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mRecyclerView.isLoading()) {
							mSwipeLayout.setRefreshing(true);
						}
					}
				}, 500);
			}
		});

		ViewCompat.setNestedScrollingEnabled(mRecyclerView, true);

		FavoriteChangeManager.addFavoriteChangeListener(favoriteChangeListener);
		LikeChangeManager.addLikeChangeManager(likeChangeListener);
		CommentChangeManager.addCommentChangeListener(commentChangeListener);
		AuthorizeChangeManager.addAuthorizeChangeListener(authorizeChangeListener);
		// Starts the first load; its result arrives in onAlbumDetailSuccess or onAlbumDetailError.
		mRecyclerView.performRefresh(false);
	}

	/**
	 * Applies a like change to the matching loaded track by id and redraws only that row; the
	 * first match ends the search.
	 */
	private LikeChangeListener likeChangeListener = new LikeChangeListener() {
		@Override
		public void onLikeChanged(Track track) {
			for (int i = 0, size = tracks.size(); i < size; i++) {
				Track tracksBean = tracks.get(i);
				if (track != null && tracksBean != null && track.getDataId() == tracksBean.getDataId()) {
					// A count of -1 carries no total, so the local count is stepped down when the
					// thumb state is 0 and up otherwise.
					if (track.getThumbUpCounts() == -1) {
						if (track.getThumb() == 0) {
							tracksBean.setThumbUpCounts(tracksBean.getThumbUpCounts() - 1);
						} else {
							tracksBean.setThumbUpCounts(tracksBean.getThumbUpCounts() + 1);
						}
					} else {
						tracksBean.setThumbUpCounts(track.getThumbUpCounts());
					}
					tracksBean.setThumb(track.getThumb());
					trackAdapter.updateItem(i);
					break;
				}
			}
		}
	};

	private CommentChangeManager.CommentChangeListener commentChangeListener = new CommentChangeManager.CommentChangeListener() {

		@Override
		public void onCommentCountChanged(boolean success, long trackId, long commentCount) {
			if (!success) return;
			for (int i = 0; i < tracks.size(); i++) {
				Track tracksBean = tracks.get(i);
				if (tracksBean != null && trackId == tracksBean.getDataId()) {
					tracksBean.setCommentCount((int) commentCount);
					trackAdapter.updateItem(i);
					break;
				}
			}
		}

		@Override
		public void onLikeStateChanged(long trackId, boolean isLiked, long likeCount) {

		}

		@Override
		public void onReplyCountChanged(long trackId, long replyCount) {

		}
	};


	@OnClick(R.id.rl_download_check)
	void onClickCheckBox() {
		if (mRecyclerView.isLoading()) {
			return;
		}

		ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
		viewDataModel.sectionType = "multi-download";
		viewDataModel.itemType = "select all";
		viewDataModel.properties.put("select_type", String.valueOf(!allSelected));
		new DataTrack.Builder()
			.event("Item Click")
			.viewDataModel(viewDataModel)
			.build();

		allSelected = !allSelected;
		if (allSelected) {
			mIvCheck.setBackgroundResource(R.drawable.bitmap_ic_checked);
			mDownloadSelected.setText(sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd + " " + getStringSafe(R.string.multi_download_selected));
		} else {
			mIvCheck.setBackgroundResource(R.mipmap.circle_not_checked);
			mDownloadSelected.setText(getStringSafe(R.string.multi_download_select) + " " + sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd);
		}
		applySelectionToTracks();
		trackAdapter.notifyAllItems();
		if (parentCallback != null) {
			parentCallback.onHandlerCallBack(selectedTracks.size());
		}
	}

	/**
	 * Sets or clears the extra flag on every track of the current range that
	 * DownloadTools.isAddToDownload rejects, and adds or removes it from selectedTracks, keeping
	 * paid, not free and unauthorized tracks out. Ranges are computed as in
	 * refreshDownloadSelection.
	 */
	private void applySelectionToTracks() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		// Depends on refreshDownloadSelection having run first, since that sets
		// canDownloadSelected.
		if (!canDownloadSelected) {
			return;
		}
		if (episodesChooseLayout.getSelectedIndex() >= 0) {
			int start = (episodesChooseLayout.getSelectedIndex() + 1 - getCurrentPageIndex()) * pageSize;
			int end = Math.min(start + pageSize, tracks.size());
			for (int i = start; i < end; i++) {
				if (i < 0 || i > tracks.size()) {
					Bundle bundle = new Bundle();
					bundle.putString("trackInfo", "mTotalTracks = " + totalTrackCount +
						"  modelSize = " + tracks.size() +
						"  startSection = " + sectionStart +
						" pageIndex = " + getCurrentPageIndex() +
						" start = " + start + " end =" + end
						+ " line = 618");
					CrashReporter.report(new TotalCountException(bundle.toString()));
					return;
				}
				Track trackM = tracks.get(i);
				boolean canDownload = DownloadTools.isAddToDownload(trackM);
				if (!canDownload) {
					trackM.setExtra(allSelected);
					if (allSelected) {
						if (trackM.isPaid() && !trackM.isFree() && !trackM.isAuthorized()) {
							selectedTracks.remove(trackM);
						} else {
							selectedTracks.add(trackM);
						}
					} else {
						selectedTracks.remove(trackM);
					}
				}
			}
		} else {
			if (sectionStart < sectionEnd) {
				for (int i = sectionStart - 1; i < sectionEnd; i++) {
					Track trackM = tracks.get(i);
					boolean canDownload = DownloadTools.isAddToDownload(trackM);
					if (!canDownload) {
						trackM.setExtra(allSelected);
						if (allSelected) {
							if (trackM.isPaid() && !trackM.isFree() && !trackM.isAuthorized()) {
								selectedTracks.remove(trackM);
							} else {
								selectedTracks.add(trackM);
							}
						} else {
							selectedTracks.remove(trackM);
						}
					}
				}
			} else {
				for (int i = totalTrackCount - sectionStart; i < totalTrackCount - sectionEnd + 1; i++) {
					if (i < 0 || i >= tracks.size()) {
						Bundle bundle = new Bundle();
						bundle.putString("trackInfo", "mTotalTracks = " + totalTrackCount +
							"  modelSize = " + tracks.size() +
							"  startSection = " + sectionStart +
							" pageIndex = " + getCurrentPageIndex() +
							" line = 591");
						CrashReporter.report(new TotalCountException(bundle.toString()));
						return;
					}
					Track trackM = tracks.get(i);
					boolean canDownload = DownloadTools.isAddToDownload(trackM);
					if (!canDownload) {
						trackM.setExtra(allSelected);
						if (allSelected) {
							if (trackM.isPaid() && !trackM.isFree() && !trackM.isAuthorized()) {
								selectedTracks.remove(trackM);
							} else {
								selectedTracks.add(trackM);
							}
						} else {
							selectedTracks.remove(trackM);
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean shouldTrackScreen() {
		return false;
	}

	@Override
	protected void onVisible() {
		for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
			if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
				((CommonTrackItemView) mRecyclerView.getChildAt(i))
					.refreshPlayIcon(true, PlayerManager.getInstance().getSnapshot());
			}
		}
		PlayerListenerManager.addListener(playStateListener);

	}

	@Override
	protected void onInvisible() {
		PlayerListenerManager.removeListener(playStateListener);
	}

	/**
	 * Registered only between onVisible and onInvisible.
	 */
	private PlayerSnapshotListener playStateListener = new PlayerSnapshotListener() {
		@Override
		public void onSnapshotChanged(@NonNull Snapshot snapshot) {
			for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
				if (mRecyclerView.getChildAt(i) instanceof CommonTrackItemView) {
					((CommonTrackItemView) mRecyclerView.getChildAt(i)).refreshPlayIcon(false, snapshot);
				}
			}
		}
	};

	@OnClick(R.id.iv_expand_download)
	void onClickDownload() {
		if (tracks.isEmpty() || mRecyclerView.isLoading()) {
			return;
		}

		ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
		viewDataModel.itemType = "multi download";
		new DataTrack.Builder()
			.event("Item Click")
			.viewDataModel(viewDataModel)
			.build();

		((MainActivity) oneActivity).setPlayBarVisibility(false);
		setDownloadMode(true);
		if (parentCallback != null) {
			// The parent receives null and then "NOSCROLL"; the order of these two calls is kept
			// as is.
			parentCallback.onHandlerCallBack(null);
			parentCallback.onHandlerCallBack("NOSCROLL");
		}
		refreshDownloadSelection();
		trackAdapter.notifyAllItems();
	}

	@OnClick({R.id.tv_select, R.id.iv_expand_select})
	void onClickSelect() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}

		ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
		viewDataModel.sectionType = "multi-download";
		viewDataModel.itemType = "paging";
		new DataTrack.Builder()
			.event("Item Click")
			.viewDataModel(viewDataModel)
			.build();

		if (episodesChooseLayout.getVisibility() == View.INVISIBLE) {
			if (totalTrackCount > 0) {
				showEpisodesChooser();
			}
		} else {
			hideEpisodesChooser();
		}
	}

	@OnClick(R.id.rl_list_head)
	void onClickListHead() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		if (episodesChooseLayout.getVisibility() == View.VISIBLE) {
			hideEpisodesChooser();
		}
	}

	@OnClick(R.id.iv_expand_order)
	void onClickSort() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}

		if (mRecyclerView.isLoading()) {
			return;
		}

		if (episodesChooseLayout.getVisibility() == View.VISIBLE) {
			hideEpisodesChooser();
		} else {
			ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
			viewDataModel.itemType = "sort";
			if (getParentFragment() instanceof AlbumDetailFragment) {
				AlbumModel albumModel = ((AlbumDetailFragment) getParentFragment()).album;
				viewDataModel.addProperties("channel_premium", String.valueOf(albumModel.isPaid()));
				if (albumModel.isPaid()) {
					viewDataModel.addProperties("channel_membership", String.valueOf(albumModel.isAuthorized()));
				}
			}
			new DataTrack.Builder()
				.event("Item Click")
				.viewDataModel(viewDataModel)
				.build();
			showSortDialog();
		}
	}

	/**
	 * Opens the sort sheet with the current newest-first state and sort type; the listener
	 * receives the id of the tapped option.
	 */
	private void showSortDialog() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		boolean isPaid = false;
		if (getParentFragment() instanceof AlbumDetailFragment) {
			isPaid = ((AlbumDetailFragment) getParentFragment()).album.isPaid();
		}
		SortBottomSheetDialogFragment.newInstance(isPaid, isNewestFirst(), sortType)
			.showWithListener(getFragmentManager(), "SortBottomSheetDialogFragment", new CallbackListener() {
				@Override
				public void onHandlerCallBack(Object data) {
					int viewId = (int) data;
					ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
					if (getParentFragment() instanceof AlbumDetailFragment) {
						AlbumModel albumModel = ((AlbumDetailFragment) getParentFragment()).album;
						viewDataModel.addProperties("channel_premium", String.valueOf(albumModel.isPaid()));
						if (albumModel.isPaid()) {
							viewDataModel.addProperties("channel_membership", String.valueOf(albumModel.isAuthorized()));
						}
					}
					// Direction options flip ascending through updateOrderIcon; filter options set
					// sortType 1, 2 or 3, save it, reset the chooser to the first page and reload.
					switch (viewId) {
						case R.id.rl_new2old: {
							// Already newest-first, so nothing is done.
							if (isNewestFirst()) //已经是最新优先 不处理
							{
								return;
							}
							updateOrderIcon(true);
							viewDataModel.sectionType = "sort";
							viewDataModel.itemType = "sorting:latest";
							new DataTrack.Builder()
								.event("Item Click")
								.viewDataModel(viewDataModel)
								.build();
							// When the whole album is loaded, for example 45 of 45, the list is
							// reversed in memory with no request and the range is recomputed after
							// layout; otherwise needReload is set so the refresh starts from page
							// 1 in the new order.
							if (tracks.size() == totalTrackCount) {
								List<Track> tracks = reverseTrackList(AlbumDetailListFragment.this.tracks);
								mRecyclerView.setNewData(tracks, false);
								episodesChooseLayout.setTotalCount(totalTrackCount, ascending);
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										updateEpisodeRangeFromScroll();
									}
								});
							} else {
								needReload = true;
								mRecyclerView.performRefresh();
							}
						}

						break;
						case R.id.rl_old2new: {
							// Already oldest-first, so nothing is done.
							if (!isNewestFirst()) {
								return;
							}
							updateOrderIcon(true);
							viewDataModel.sectionType = "sort";
							viewDataModel.itemType = "sorting:oldest";
							new DataTrack.Builder()
								.event("Item Click")
								.viewDataModel(viewDataModel)
								.build();
							if (tracks.size() == totalTrackCount) {
								List<Track> tracks = reverseTrackList(AlbumDetailListFragment.this.tracks);
								mRecyclerView.setNewData(tracks, false);
								episodesChooseLayout.setTotalCount(totalTrackCount, ascending);
								handler.post(new Runnable() {
									@Override
									public void run() {
										updateEpisodeRangeFromScroll();
									}
								});
							} else {
								needReload = true;
								mRecyclerView.performRefresh();
							}
						}
						break;
						// Each filter option saves its sortType per album before reloading, so
						// onViewCreated restores it next time.
						case R.id.rl_default: {
							viewDataModel.sectionType = "sort";
							viewDataModel.itemType = "default";
							new DataTrack.Builder()
								.event("Item Click")
								.viewDataModel(viewDataModel)
								.build();
							sortType = 1;
							AlbumDao.getInstance().setSortType(albumId, sortType);
							initEpisodesChooser();
							episodesChooseLayout.setSelectedIndex(0);
							mRecyclerView.performRefresh();
						}
						break;
						case R.id.rl_free: {
							viewDataModel.sectionType = "sort";
							viewDataModel.itemType = "free-only";
							new DataTrack.Builder()
								.event("Item Click")
								.viewDataModel(viewDataModel)
								.build();
							sortType = 2;
							AlbumDao.getInstance().setSortType(albumId, sortType);
							initEpisodesChooser();
							episodesChooseLayout.setSelectedIndex(0);
							mRecyclerView.performRefresh();
						}
						break;
						case R.id.rl_member: {
							viewDataModel.sectionType = "sort";
							viewDataModel.itemType = "member-only";
							new DataTrack.Builder()
								.event("Item Click")
								.viewDataModel(viewDataModel)
								.build();
							sortType = 3;
							AlbumDao.getInstance().setSortType(albumId, sortType);
							initEpisodesChooser();
							episodesChooseLayout.setSelectedIndex(0);
							mRecyclerView.performRefresh();
						}
						break;
					}
				}
			});
	}

	/**
	 * Inflates the chooser stub once; any exception from inflate is caught and the layout stays
	 * null. Picking chooser item n loads page n + 1, and tapping the chooser closes it.
	 */
	private void initEpisodesChooser() {
		if (episodesChooseLayout == null) {
			View inflate = null;
			try {
				inflate = mEpisodesChooseStub.inflate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inflate != null) {
				episodesChooseLayout = (EpisodesChooseLayout) inflate.findViewById(R.id.layout_choose_episodes);
				episodesMaskView = inflate.findViewById(R.id.view_mask);
			}
			if (episodesChooseLayout != null) {
				episodesChooseLayout.setOnItemSelectedListener(index -> selectEpisodePage(index + 1));
				episodesChooseLayout.setOnClickListener(v -> hideEpisodesChooser());
			}
		}
	}

	@Override
	public void onAlbumDetailSuccess(AlbumDetailModel albumDetailModel) {
		// The swipe layout is disabled after the first response, whatever its outcome.
		if (mSwipeLayout.isEnabled()) {
			mSwipeLayout.setEnabled(false);
		}

		if (albumDetailModel == null) {
			mRecyclerView.notifyLoadSuccess(new ArrayList<>());
		} else {
			// openFrom 1 keeps the recordsDesc read from the arguments; other entries take the
			// album's value from the server.
			if (openFrom != 1) {
				recordsDesc = albumDetailModel.getData().album.isRecordsDesc();
			}
			if (!hasShownDisplayName) {
				hasShownDisplayName = true;
				albumDetailModel.getData().album.setDisplayName(albumDetailModel.getData().user.getDisplayName());
				updateOrderIcon(false);
			}

			if (episodesChooseLayout == null) {
				initEpisodesChooser();
				if (episodesChooseLayout == null) {
					return;
				}
			}
			ListModel<TrackModel> tracksModel = albumDetailModel.getData().tracks;
			// The total and the chooser are rebuilt when the count changes or a re-sort asked for
			// it, with the chooser starting at index 0.
			if (totalTrackCount != tracksModel.totalCount || needReload) {
				totalTrackCount = tracksModel.totalCount;
				episodesChooseLayout.setTotalCount(totalTrackCount, ascending, 0);
				mTvEpisodeCount.setText(hostContext.getResources().getQuantityString(R.plurals.episodes_count, tracksModel.totalCount, tracksModel.totalCount));
			}
			needReload = false;
			List<TrackM> newTracks = albumDetailModel.getData().convertToTrackMList();
			boolean hasNextPage = false, hasPreviousPage = false;
			// A refresh reads both directions from the response; a next-page load keeps the
			// recycler's earlier-page state and a previous-page load keeps its later-page state.
			// Example: page 2 of 5 on refresh gives next true and previous true.
			switch (mRecyclerView.getCurrentLoadType()) {
				case RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH:
					hasNextPage = tracksModel.pageId < tracksModel.maxPageId;
					hasPreviousPage = tracksModel.pageId > 1;
					break;
				case RefreshLoadMoreRecyclerView.LOAD_TYPE_NEXT_PAGE:
					hasNextPage = tracksModel.pageId < tracksModel.maxPageId;
					hasPreviousPage = mRecyclerView.hasMorePre();
					break;
				case RefreshLoadMoreRecyclerView.LOAD_TYPE_PRE_PAGE:
					hasNextPage = mRecyclerView.hasMoreNext();
					hasPreviousPage = tracksModel.pageId > 1;
					break;
			}
			// Newly parsed tracks are new objects, so the selection is matched by data id and the
			// extra flag set again.
			if (newTracks != null) {
				for (Track track : newTracks) {
					for (Track selectedTrack : selectedTracks) {
						if (selectedTrack.getDataId() == track.getDataId()) {
							track.setExtra(true);
							break;
						}
					}
				}
			}
			mRecyclerView.notifyLoadSuccess(new ArrayList<>(newTracks), hasNextPage, hasPreviousPage);
			// These counter moves are what getCurrentPageIndex and onLoadPrePage rely on; see the
			// field comment for a worked case.
			switch (mRecyclerView.getCurrentLoadType()) {
				case RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH:
					firstLoadedPage = 1;
					lastLoadedPage = tracksModel.pageId;
					break;
				case RefreshLoadMoreRecyclerView.LOAD_TYPE_NEXT_PAGE:
					firstLoadedPage++;
					lastLoadedPage++;
					break;
				case RefreshLoadMoreRecyclerView.LOAD_TYPE_PRE_PAGE:
					firstLoadedPage++;
					break;
			}

			// Only for openFrom 1: picks the unread count of the active sort and lets ToolUtils
			// mark new episodes, passing whether ascending equals recordsDesc.
			if (openFrom == 1) {
				int unReadCount;
				switch (sortType) {
					case 1:
						unReadCount = defaultUnreadCount;
						break;
					case 2:
						unReadCount = freeUnreadCount;
						break;
					default:
						unReadCount = paidUnreadCount;
						break;
				}
				ToolUtils.stampNewFlag(unReadCount, tracksModel.pageId, albumDetailModel.getData().tracks.totalCount, ascending == recordsDesc, albumDetailModel.getData().tracks.maxPageId, newTracks, pageSize);
			}

			mRlListHeader.setVisibility(albumDetailModel.getData().album.getTracks() == 0 && this.tracks.isEmpty() ? View.GONE : View.VISIBLE);

			// After a refresh that left at most one page, the list is scrolled to its first item
			// past the headers, and the range is recomputed on a later message once layout has
			// run.
			if (mRecyclerView.getCurrentLoadType() == RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH && this.tracks.size() <= pageSize) {
				((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).getHeadersCount(), 0);
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateEpisodeRangeFromScroll();
					}
				});
			}

			// Ids of tracks with process state 0 or 1 are joined with commas, for example "11,12",
			// and queried; the retry counter starts at 1.
			if (isMyAlbum) {
				StringBuilder builder = new StringBuilder();
				for (TrackM track : newTracks) {
					if (track.getProcessState() == 0 || track.getProcessState() == 1) {
						builder.append(track.getDataId());
						builder.append(',');
					}
				}
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
					presenter.queryTrackProcessStates(builder.toString());
					syncRetryCount = 1;
				}
			}
		}
	}

	@Override
	public void onAlbumDetailError(int code, String message) {
		if (mSwipeLayout.isEnabled()) {
			mSwipeLayout.setEnabled(false);
		}

		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		updateOrderIcon(false);

		needReload = false;
		updateEpisodeRangeFromScroll();
		mRlListHeader.setVisibility(View.GONE);

		mRecyclerView.notifyLoadError(code);
		if (code == -1 && !TextUtils.isEmpty(message)) {
			SnackbarUtils.showToast(hostContext, message);
		}
	}

	@Override
	public void onDeleteAlbumSuccess(JsonObject albumDeleteModel) {
	}

	/**
	 * Asks for confirmation and then has the presenter delete the track; the result comes back in
	 * onTrackDeleted or onDeleteTrackError.
	 */
	public void showDeleteConfirm(final Track track) {
		CommonDialogBuilder
			.with(oneActivity)
			.setMessage(R.string.dialog_delete_this_episode)
			.setOkBtn(R.string.yes, new CommonDialogBuilder.DialogCallback() {
				@Override
				public void onExecute() {
					if (presenter != null) {
						presenter.deleteTrack(track.getDataId());
					}
				}
			})
			.setCancelBtn(R.string.cancel)
			.showConfirm();
	}

	/**
	 * Opens the edit screen; a track without an album passes album id 0 and an empty title.
	 */
	public void editEpisode(Track track) {
		oneActivity.startFragment(EpisodeEditFragment.newInstance(
			track.getDataId(),
			track.getCoverUrlLarge(),
			track.getTrackTitle(),
			track.getAlbum() == null ? 0 : track.getAlbum().getAlbumId(),
			track.getAlbum() == null ? "" : track.getAlbum().getAlbumTitle()));
	}

	@Override
	public void onTrackDeleted(long trackId) {
		boolean isDeleted = false;
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getDataId() == trackId) {
				tracks.remove(i);
				for (Track track : selectedTracks) {
					if (track.getDataId() == trackId) {
						selectedTracks.remove(track);
						break;
					}
				}
				isDeleted = true;
				break;
			}
		}
		if (!isDeleted) {
			return;
		}
		// At zero the header is hidden; otherwise the range is recomputed after a 50 ms delay so
		// the recycler has the new data.
		totalTrackCount--;
		if (totalTrackCount == 0) {
			mRlListHeader.setVisibility(View.GONE);
		} else {
			mRlListHeader.setVisibility(View.VISIBLE);
			if (episodesChooseLayout != null) {
				episodesChooseLayout.setTotalCount(totalTrackCount, ascending, 0);
			}
			mTvEpisodeCount.setText(hostContext.getResources().getQuantityString(R.plurals.episodes_count, totalTrackCount, totalTrackCount));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateEpisodeRangeFromScroll();
				}
			}, 50);
		}
		mRecyclerView.setNewData(tracks);
		// If fewer than 20 tracks remain while more pages exist, the list is reloaded to fill it.
		if (mRecyclerView.hasMoreNext() && tracks.size() < pageSize) {
			mRecyclerView.performRefresh(false);
		}
		// Other screens are told the album's new track count.
		AlbumModel albumModel = new AlbumModel();
		albumModel.setAlbumId(albumId);
		albumModel.setTracks(totalTrackCount);
		AlbumInfoChangeManager.notifyAlbumChanged(albumModel);
	}

	@Override
	public void onDeleteAlbumError(int code, String message) {
	}

	@Override
	public void onOrderInfoError(int code, String message) {
	}

	@Override
	public void onDeleteTrackError(int code, String message) {
		SnackbarUtils.showToast(hostContext, message);
	}

	@Override
	public void onOrderInfoSuccess(@Nullable ResOrderInfo orderInfo) {

	}

	/**
	 * Counts process-state queries; polling continues only while it is below 10.
	 */
	private int syncRetryCount = 0;

	@Override
	public void onTrackProcessStatesLoaded(final List<TrackModel> trackModels) {
		StringBuilder builder = new StringBuilder();
		for (TrackModel trackModel : trackModels) {
			if (trackModel != null) {
				int i = findTrackIndex(trackModel.getTrackId());
				if (i != -1) {
					TrackM trackM = trackModel.convertToTrackM();
					for (Track track : selectedTracks) {
						if (track.getDataId() == trackM.getDataId()) {
							trackM.setExtra(true);
							break;
						}
					}
					tracks.set(i, trackM);
					if (trackModel.getProcessState() == 0 || trackModel.getProcessState() == 1) {
						builder.append(trackM.getDataId());
						builder.append(',');
					}
				}
			}
		}
		mRecyclerView.getAdapter().notifyDataSetChanged();
		if (builder.length() > 0 && syncRetryCount < 10) {
			builder.deleteCharAt(builder.length() - 1);
			final String trackIds = builder.toString();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isReady()) {
						presenter.queryTrackProcessStates(trackIds);
						syncRetryCount++;
					}
				}
			}, 10000);
		}
	}

	/**
	 * Back closes an open chooser first, then leaves download mode; it returns false when neither
	 * applies so the caller handles back.
	 */
	public boolean handleBackPressed() {
		if (episodesChooseLayout != null && episodesChooseLayout.getVisibility() == View.VISIBLE) {
			hideEpisodesChooser();
			return true;
		} else if (mIvDownload.getVisibility() == View.GONE) {
			setDownloadMode(false);
			if (parentCallback != null) {
				parentCallback.onHandlerCallBack("SCROLL");
			}
			trackAdapter.notifyAllItems();
			return true;
		}
		return false;
	}

	/**
	 * Entering hides the order and download icons and shows the select-all row. Leaving restores
	 * them and the play bar, clears every selection flag and selectedTracks, resets the label, and
	 * reports a zero count to the parent.
	 */
	private void setDownloadMode(boolean downloadMode) {
		if (downloadMode) {
			mIvExpandOrder.setVisibility(View.GONE);
			mIvDownload.setVisibility(View.GONE);
			mDownloadCheck.setVisibility(View.VISIBLE);
			mTvEpisodeCount.setVisibility(View.GONE);
			if (parentCallback != null)
				parentCallback.onHandlerCallBack("BOTTOM_VISIBLE");
		} else {
			((MainActivity) oneActivity).setPlayBarVisibility(true);
			mIvExpandOrder.setVisibility(View.VISIBLE);
			mIvDownload.setVisibility(View.VISIBLE);
			mDownloadCheck.setVisibility(View.GONE);
			mTvEpisodeCount.setVisibility(View.VISIBLE);
			mDownloadCheck.setEnabled(true);
			if (parentCallback != null) {
				parentCallback.onHandlerCallBack("BOTTOM_GONE");
			}
			selectedTracks.clear();
			for (Track track : tracks) {
				track.setExtra(false);
			}
			mIvCheck.setBackgroundResource(R.mipmap.circle_not_checked);
			if (parentCallback != null) {
				parentCallback.onHandlerCallBack(0);
			}
			mDownloadSelected.setText(getStringSafe(R.string.multi_download_select) + " " + sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd);
		}
	}

	// Scrolls to the page if it is already loaded, otherwise reloads starting from it
	private void selectEpisodePage(int page) {
		// A page between the topmost loaded page and lastLoadedPage is scrolled to: page 4 with
		// top page 3 goes to position 20 past the headers. Any other page is logged, for example
		// page 3 as "selection:41-60", and reloaded; onRefresh then requests the chooser's page.
		hideEpisodesChooser();
		if (page <= lastLoadedPage && page >= getCurrentPageIndex()) {
			int offset = (page - getCurrentPageIndex()) * pageSize;
			((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(((RecyclerAdapterWrapper) mRecyclerView.getAdapter()).getHeadersCount() + offset, 0);
		} else {
			ViewDataModel viewDataModel = screenDataModel.cloneBaseDataModel();
			int firstEpisode = (page - 1) * pageSize + 1;
			viewDataModel.itemType = "selection:" + firstEpisode + "-" + (firstEpisode + pageSize - 1);
			new DataTrack.Builder()
				.event("Item Click")
				.viewDataModel(viewDataModel)
				.build();
			mRecyclerView.performRefresh();
		}
	}

	/**
	 * Opens the chooser with a downward animation, making it visible when the animation starts,
	 * and hides the play bar.
	 */
	private void showEpisodesChooser() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		if (episodesChooseLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		// Outside download mode the icons become INVISIBLE, not GONE, so isDownloadMode stays
		// false; in download mode the count replaces the select-all row and the parent hides its
		// bottom panel.
		if (mIvDownload.getVisibility() != View.GONE) {
			mIvExpandOrder.setVisibility(View.INVISIBLE);
			mIvDownload.setVisibility(View.INVISIBLE);
		} else {
			mTvEpisodeCount.setVisibility(View.VISIBLE);
			mDownloadCheck.setVisibility(View.GONE);
			if (parentCallback != null) {
				parentCallback.onHandlerCallBack("BOTTOM_GONE");
			}
		}
		episodesChooseLayout.selectItem(episodesChooseLayout.getSelectedIndex());
		((MainActivity) oneActivity).setPlayBarVisibility(false);
		episodesMaskView.setVisibility(View.VISIBLE);
		Utils.rotate(mIvExpandSelect, 180, 100);
		Animation translatedown = AnimationUtils.loadAnimation(hostContext, R.anim.translate_down);
		translatedown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				episodesChooseLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		episodesChooseLayout.startAnimation(translatedown);
	}

	/**
	 * Closes the chooser with an upward animation, and only when it is visible with no animation
	 * attached. In download mode the select-all row returns at once; when the animation ends the
	 * icons and play bar come back, or in download mode the parent's bottom panel is shown again.
	 */
	private void hideEpisodesChooser() {
		if (episodesChooseLayout == null) {
			initEpisodesChooser();
			if (episodesChooseLayout == null) {
				return;
			}
		}
		if (episodesChooseLayout.getVisibility() == View.VISIBLE && episodesChooseLayout.getAnimation() == null) {
			if (isDownloadMode()) {
				mTvEpisodeCount.setVisibility(View.GONE);
				mDownloadCheck.setVisibility(View.VISIBLE);
			}
			Utils.rotate(mIvExpandSelect, 0, 100);
			Animation translateup = AnimationUtils.loadAnimation(hostContext, R.anim.translate_up);
			translateup.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					episodesChooseLayout.setVisibility(View.INVISIBLE);
					episodesMaskView.setVisibility(View.INVISIBLE);
					if (mIvDownload.getVisibility() != View.GONE) {
						((MainActivity) oneActivity).setPlayBarVisibility(true);
						mIvDownload.setVisibility(View.VISIBLE);
						mIvExpandOrder.setVisibility(View.VISIBLE);
					} else if (parentCallback != null) {
						parentCallback.onHandlerCallBack("BOTTOM_VISIBLE");
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			episodesChooseLayout.startAnimation(translateup);
		}
	}

	/**
	 * Returns a new list in reverse order, or null for null input; the input list is not changed.
	 */
	private List<Track> reverseTrackList(List<Track> data) {
		if (data == null) {
			return null;
		}
		List<Track> resultList = new ArrayList<>(data.size());
		for (int i = data.size() - 1; i >= 0; i--) {
			resultList.add(data.get(i));
		}
		return resultList;
	}

	/**
	 * With true, flips ascending and saves the flipped order for this album; either way the icon
	 * is set from isNewestFirst.
	 */
	private void updateOrderIcon(boolean getOppositeOrder) {
		if (getOppositeOrder) {
			ascending = !ascending;
			AlbumDao.getInstance().setDescending(albumId, !ascending);
		}
		mIvExpandOrder.setImageResource(isNewestFirst() ? R.mipmap.ic_new_to_old : R.mipmap.ic_old_to_new);
	}

	public boolean isAscending() {
		return ascending;
	}

	/**
	 * Newest first when both flags are equal: recordsDesc true with ascending true gives true, and
	 * recordsDesc true with ascending false gives false.
	 */
	private boolean isNewestFirst() {
		return !(recordsDesc ^ ascending);
	}

	public boolean hasMorePre() {
		return mRecyclerView.hasMorePre();
	}

	public boolean hasMoreNext() {
		return mRecyclerView.hasMoreNext();
	}

	/**
	 * Listens for track edits on the event bus and patches matching tracks of this album; the
	 * subscription is registered on the bus under this fragment.
	 */
	private void subscribeTrackInfoChange() {
		Subscription ifSubscribe = RxBus.getInstance().toObservable(TrackInfoChangeEvent.class).subscribe(new Action1<TrackInfoChangeEvent>() {
			@Override
			public void call(TrackInfoChangeEvent event) {
				TrackModel newTrackModel = event.getNewTrack();
				if (newTrackModel.getAlbumId() != albumId) {
					return;
				}
				for (int i = 0; i < tracks.size(); i++) {
					if (tracks.get(i).getDataId() == newTrackModel.getTrackId()) {
						updateTrackInfo(tracks.get(i), newTrackModel);
						mRecyclerView.getAdapter().notifyDataSetChanged();
						break;
					}
				}
			}
		});

		RxBus.getInstance().addSubscription(this, ifSubscribe);
	}

	/**
	 * Copies the three cover sizes, the title and the play count from the edited model; other
	 * track fields are kept.
	 */
	private void updateTrackInfo(Track track, TrackModel newTrackModel) {
		track.setCoverUrlLarge(newTrackModel.getCoverLarge());
		track.setCoverUrlMiddle(newTrackModel.getCoverMiddle());
		track.setCoverUrlSmall(newTrackModel.getCoverSmall());
		track.setTrackTitle(newTrackModel.getTitle());
		track.setPlayCount((newTrackModel.getPlaytimes()));
	}

	/**
	 * The page id of the topmost loaded page, derived from the two counters.
	 */
	private int getCurrentPageIndex() {
		return lastLoadedPage - firstLoadedPage + 1;
	}

	/**
	 * Linear search by data id; -1 when absent.
	 */
	private int findTrackIndex(long trackId) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getDataId() == trackId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 1-based episode numbers of the visible page; in descending order sectionStart is the larger
	 * one, for example 35 down to 16.
	 */
	private int sectionStart;
	private int sectionEnd;
	private int totalTrackCount;
	/**
	 * Starts true so the first response sets the total and the chooser.
	 */
	private boolean needReload = true;

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			updateEpisodeRangeFromScroll();
		}
	};

	/**
	 * Derives the visible page from the last fully visible row, selects it in the chooser, and
	 * sets sectionStart and sectionEnd plus their labels. In download mode a changed range
	 * refreshes the select-all state.
	 */
	private void updateEpisodeRangeFromScroll() {
		if (tracks.isEmpty()) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
		if (layoutManager == null ||
			!(layoutManager instanceof LinearLayoutManager) ||
			mRecyclerView.getAdapter() == null ||
			!(mRecyclerView.getAdapter() instanceof RecyclerAdapterWrapper)) {
			return;
		}

		RecyclerAdapterWrapper adapterWrapper = (RecyclerAdapterWrapper) mRecyclerView.getAdapter();
		// Header rows are subtracted, and the result is kept inside the list so a blank area or
		// footer maps to the first or last track.
		int completeVisiblePosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() - adapterWrapper.getHeadersCount();
		if (completeVisiblePosition < 0) {
			completeVisiblePosition = 0;
		} else if (completeVisiblePosition >= tracks.size()) {
			completeVisiblePosition = tracks.size() - 1;
		}
		// Example: top page 3 and position 25 give page 2 of the loaded block, so currentIndex is
		// 3 - 1 + 2 = 4.
		int pageIndex = completeVisiblePosition / pageSize + 1;
		int currentIndex = lastLoadedPage - firstLoadedPage + pageIndex;
		initEpisodesChooser();
		episodesChooseLayout.setSelectedIndex(currentIndex - 1);

		// Ascending with currentIndex 4 gives 61 to 80, capped at the total. Descending with 95
		// episodes gives 95 - 60 = 35 down to 16, never below 1.
		if (ascending) {
			sectionStart = (currentIndex - 1) * pageSize + 1;
			sectionEnd = sectionStart + pageSize - 1;
			if (sectionEnd > totalTrackCount) {
				sectionEnd = totalTrackCount;
			}
		} else {
			sectionStart = totalTrackCount - (currentIndex - 1) * pageSize;
			sectionEnd = sectionStart - pageSize + 1;
			if (sectionEnd < 1) {
				sectionEnd = 1;
			}
		}
		String selectText = sectionStart + " - " + sectionEnd;
		mTvSelect.setText(selectText);

		// The old label is kept so the selection is rescanned only when the range text actually
		// changes.
		CharSequence oldSelected = mDownloadSelected.getText();
		mDownloadSelected.setText(getStringSafe(R.string.multi_download_select) + " " + sectionStart + " " + getStringSafe(R.string.multi_download_to) + " " + sectionEnd);
		if (mIvDownload.getVisibility() == View.GONE && !mDownloadSelected.getText().equals(oldSelected)) {
			refreshDownloadSelection();
		}
	}

	/**
	 * Updates the liked flag of the matching loaded track after a successful change; rows are not
	 * redrawn here.
	 */
	private FavoriteChangeManager.FavoriteChangeListener favoriteChangeListener = new FavoriteChangeManager.FavoriteChangeListener() {
		@Override
		public void onFavoriteStateChanged(boolean isSuccess, long trackId, boolean isLiked) {
			if (isSuccess) {
				for (int i = 0; i < tracks.size(); i++) {
					Track tracksBean = tracks.get(i);
					if (tracksBean.getDataId() == trackId) {
						tracksBean.setLike(isLiked);
						break;
					}
				}
			}
		}
	};

	/**
	 * For this album only, copies the new authorization to every non-free loaded track and redraws
	 * each of those rows.
	 */
	private AuthorizeChangeManager.AuthorizeChangeListener authorizeChangeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
		@Override
		public void onAuthorizeChanged(long albumId, boolean isAuthorized, AuthorizeChangeManager.ContinuousSubscribeStatus authorizeStatus) {
			if (AlbumDetailListFragment.this.albumId != albumId) return;
			for (int i = 0; i < tracks.size(); i++) {
				Track track = tracks.get(i);
				if (!track.isFree()) {
					track.setAuthorized(isAuthorized);
					trackAdapter.updateItem(i);
				}
			}
		}
	};

	/**
	 * True when neither the chooser nor download mode occupies the bottom area; a chooser that was
	 * never inflated counts as hidden.
	 */
	boolean isBottomPanelHidden() {
		return (episodesChooseLayout == null || episodesChooseLayout.getVisibility() != View.VISIBLE) && !isDownloadMode();
	}
}

/*
 * Lists an album's tracks in one of two layouts, chosen by whether the album is the user's own. It
 * has two modes, read from the fragment on each bind. In download mode, rows show a checkbox or
 * lock, and a row tap flips a selection flag kept in the track's extra field. Otherwise the row,
 * play button and show-note button are clickable, and own albums also get a more menu with
 * favorite, playlist, edit, download and delete actions. onClick works out which control was
 * tapped by comparing the view with the holder's root view and by checking view ids. Playing
 * passes a copy of the track list to the player.
 */
package com.ximalaya.ting.himalaya.adapter.album;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.TrackM;
import com.ximalaya.ting.himalaya.fragment.ShowNoteFragment;
import com.ximalaya.ting.himalaya.fragment.UnlockAlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailListFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.playlist.ChoosePlaylistFragment;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.utils.DataTrackTool;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;
import com.ximalaya.ting.himalaya.widget.CommonTrackItemView;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailTrackAdapter extends BaseRecyclerAdapter<Track> {
	private long mAlbumId;

	/**
	 * Picks the layout, whether the more menu and the processing-state text are shown, and whether
	 * the new-track tag is used.
	 */
	private boolean mIsMyAlbum;

	@NonNull
	private AlbumDetailListFragment mFragment;

	public AlbumDetailTrackAdapter(@NonNull AlbumDetailListFragment fragment, List<Track> datas, long albumId, boolean isMyAlbum) {
		super(fragment.getContext(), datas);
		mFragment = fragment;
		mAlbumId = albumId;
		mIsMyAlbum = isMyAlbum;
	}

	@Override
	protected int getConvertViewId(int position) {
		return mIsMyAlbum ? R.layout.item_track_more : R.layout.item_track_common;
	}

	@Override
	protected void onClick(View view, final Track item, final int position, final CommonRecyclerViewHolder holder) {
		// Only row taps toggle selection. In download mode convert registers no other listeners.
		if (mFragment.isDownloadMode() && view == holder.getConvertView()) {
			CheckBox cbChoose = (CheckBox) holder.getView(R.id.checkbox);
			View imgLock = holder.getView(R.id.img_lock);
			// A disabled checkbox means the track is already added for download, and a visible
			// lock means it is paid and not authorized. Both block selection. The flag goes into
			// the track's extra field because the rebind from notifyItemChanged reads getExtra to
			// set the checkbox.
			if (cbChoose.isEnabled() && imgLock.getVisibility() != View.VISIBLE) {
				boolean isChecked = cbChoose.isChecked();
				cbChoose.setChecked(!isChecked);
				item.setExtra(!isChecked);
				notifyItemChanged(position);
				mFragment.refreshDownloadSelection();
			}
		} else if (view.getId() == R.id.iv_more) {
			// Download is enabled for plain tracks, or for TrackM tracks in state 2. That is the
			// state convert treats as finished: any other state shows "transcoding", or "transcode
			// failed" for 3.
			boolean isMyAlbumAndProcessed = !(item instanceof TrackM) || item.getProcessState() == 2;
			// The dialog ids 0 to 4 follow list order, and onItemClick below dispatches on the
			// tapped position in the same order.
			final CommonBottomDialogFragment bottomDialogFragment = CommonBottomDialogFragment.newInstance(
				new CommonDialogModel(new BaseDialogModel[]{
					new BaseDialogModel(item.isLike() ? R.string.cancel_favorite : R.string.favorite, 0, true),
					new BaseDialogModel(R.string.add_to_playlist, 1, true),
					new BaseDialogModel(R.string.action_edit, 2, true),
					new BaseDialogModel(DownloadTools.isTrackDownloaded(item) ? R.string.toast_already_downloaded : R.string.download, 3, isMyAlbumAndProcessed),
					new BaseDialogModel(R.string.action_delete, 4, true)
				})
			);
			bottomDialogFragment.show(mFragment.getFragmentManager(), "CommonBottomDialogFragment");
			bottomDialogFragment.setItemClickListener(new OnItemClickListener<BaseDialogModel>() {
				@Override
				public void onItemClick(View view, BaseDialogModel data, int position) {
					// dismissAllowingStateLoss still dismisses if the fragment state has already
					// been saved.
					bottomDialogFragment.dismissAllowingStateLoss();
					if (position == 0) {
						if (!NetworkUtils.isNetworkAvailable(mContext)) {
							SnackbarUtils.showToast(mContext, R.string.net_no_network);
						} else {
							// The current like state decides the request: a liked track is
							// unfavorited and any other is favorited. The click is recorded before
							// the request.
							boolean isLike = item.isLike();
							ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
							viewDataModel.itemType = isLike ? "episode:remove-favorites" : "episode:add-favorites";
							viewDataModel.itemId = String.valueOf(item.getDataId());
							viewDataModel.itemPosition = String.valueOf(position);

							if (isLike) {
								new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
								CommonRequests.requestUnFavorite(item, true, viewDataModel);
							} else {
								new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
								CommonRequests.requestFavorite(item, true, viewDataModel);
							}
						}
					} else if (position == 1) {
						ChoosePlaylistFragment.startForTrack((BaseFragment) mFragment.getParentFragment(), getViewDataModel().cloneBaseDataModel(), item);
						ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
						viewDataModel.itemType = "episode:add-to-playlist";
						viewDataModel.itemId = String.valueOf(item.getDataId());
						viewDataModel.itemPosition = String.valueOf(position);
						new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
					} else if (position == 2) {
						mFragment.editEpisode(item);
					} else if (position == 3) {
						// With no network only a toast is shown. An already downloaded track,
						// whose entry is labelled as downloaded, is ignored.
						if (!NetworkUtils.isNetworkAvailable(mContext)) {
							SnackbarUtils.showToast(null, R.string.net_no_network);
						} else if (!DownloadTools.isTrackDownloaded(item)) {
							CommonRequests.download(item, true);
						}
					} else if (position == 4) {
						mFragment.showDeleteConfirm(item);
					}
				}

				@Override
				public void onItemLongClick(View view, BaseDialogModel data, int position) {

				}
			});

		} else if (view.getId() == R.id.iv_play_pause || view == holder.getConvertView()) {
			// Tracks in any state other than 2 ignore play taps.
			if (item.getProcessState() != 2) {
				return;
			}
			// Only paid, non-free, unauthorized tracks fall to the unlock branch. For example,
			// paid = true, free = false and authorized = false opens the unlock screen, while a
			// paid track marked free plays.
			if (item.isAuthorized() || !(item.isPaid() && !item.isFree())) {
				// A playing track pauses only from the play button. A row tap on it keeps playback
				// going and just opens the player below.
				if (PlayTools.isTrackPlaying(item)) {
					if (view.getId() == R.id.iv_play_pause) {
						ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
						viewDataModel.itemType = "episode:pause";
						viewDataModel.itemId = String.valueOf(item.getDataId());
						viewDataModel.itemPosition = String.valueOf(position);
						DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(item), viewDataModel);
						new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
						PlayTools.pause();
					}
				} else {
					ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
					viewDataModel.itemType = "episode:play";
					viewDataModel.itemId = String.valueOf(item.getDataId());
					viewDataModel.itemPosition = String.valueOf(position);
					DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(item), viewDataModel);
					new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
					List<Track> list = getDisplayedTrackList();
					// Finds the tapped track's index within the copied list handed to the player.
					int pos = list.size() == mDatas.size() ? position : list.indexOf(item);
					// The list carries the fragment's sort order and its more-next and
					// more-previous flags, so the player knows whether further pages exist in each
					// direction.
					CommonTrackList commonTrackList = new CommonTrackList(list, mFragment.isAscending());
					commonTrackList.setHasMoreNext(mFragment.hasMoreNext());
					commonTrackList.setHasMorePre(mFragment.hasMorePre());
					PlayTools.playList(commonTrackList, pos, viewDataModel);
				}
				if (view == holder.getConvertView()) {
					PlayTools.showPlayFragment();
				}
			} else {
				ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
				viewDataModel.itemType = "episode:play";
				viewDataModel.itemId = String.valueOf(item.getDataId());
				viewDataModel.itemPosition = String.valueOf(position);
				DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(item), viewDataModel);
				new DataTrack.Builder().event("Item Click").viewDataModel(viewDataModel).build();
				// Passes 2 when the row was tapped and 3 for the play button.
				UnlockAlbumDetailFragment.startWithTracks((BaseFragment) mFragment.getParentFragment(), getViewDataModel().cloneBaseDataModel(), item.getAlbum().getAlbumId(), item, getDisplayedTrackList(), view == holder.getConvertView() ? 2 : 3);
			}
		} else if (view.getId() == R.id.iv_show_note) {
			ShowNoteFragment.startWithTrackList((BaseFragment) mFragment.getParentFragment(), getViewDataModel().cloneBaseDataModel(), item, (ArrayList) getDisplayedTrackList(), null);
		}
	}

	@Override
	public void convert(final CommonRecyclerViewHolder holder, final Track item, final int position) {
		CommonTrackItemView itemView = (CommonTrackItemView) holder.getConvertView();
		itemView.bindTrack(item, (BaseFragment) mFragment.getParentFragment());
		// For own albums the create-time text turns red and shows the processing status until the
		// track reaches state 2. The gray reset is needed because a recycled row may still be red.
		if (mIsMyAlbum) {
			TextView tvTime = (TextView) itemView.findViewById(R.id.tv_create_time);
			if (item.getProcessState() != 2) {
				tvTime.setTextColor(mContext.getResources().getColor(R.color.red));
				tvTime.setText(item.getProcessState() == 3 ? R.string.transcode_fail : R.string.transcoding);
			} else {
				tvTime.setTextColor(mContext.getResources().getColor(R.color.gray_61));
			}
		}
		// The new-track tag exists only in the common layout, hence the null check.
		if (!mIsMyAlbum && item instanceof TrackM) {
			ImageView ivTagNew = (ImageView) holder.getView(R.id.iv_tag_new);
			if (ivTagNew != null) {
				ivTagNew.setVisibility(((TrackM) item).isNewTrack() ? View.VISIBLE : View.GONE);
			}
		}
		CheckBox cbChoose = (CheckBox) holder.getView(R.id.checkbox);
		ImageView imgLock = (ImageView) holder.getView(R.id.img_lock);
		// Hidden first because rows are recycled. Only the locked branch below shows it again.
		imgLock.setVisibility(View.GONE);
		// Download mode clears the row background and shows the checkbox. The row gets a click
		// listener only in the selectable case.
		if (mFragment.isDownloadMode()) {
			holder.getConvertView().setBackgroundResource(0);
			cbChoose.setVisibility(View.VISIBLE);
			cbChoose.setChecked(item.isChecked());
			// Tracks already added for download stay unchecked and disabled, and onClick refuses
			// to toggle them.
			if (DownloadTools.isAddToDownload(item)) {
				cbChoose.setEnabled(false);
				cbChoose.setChecked(false);
			} else if (item.isPaid() && !item.isFree() && !item.isAuthorized()) {
				cbChoose.setVisibility(View.GONE);
				cbChoose.setChecked(false);
				imgLock.setVisibility(View.VISIBLE);
			} else {
				cbChoose.setEnabled(true);
				if (item.getExtra()) {
					cbChoose.setChecked(true);
				} else {
					cbChoose.setChecked(false);
				}
				setClickListener(holder.getConvertView(), item, holder, position);
			}
			// Playback, menu, tag and listen-later controls are hidden so that only the selection
			// UI remains.
			holder.setVisible(R.id.iv_play_pause, false);
			if (mIsMyAlbum) {
				holder.setVisible(R.id.iv_more, false);
			} else {
				holder.setVisible(R.id.iv_tag_new, false);
				holder.setVisible(R.id.iv_listen_later, false);
			}
			holder.setVisible(R.id.unclickable_area, false);
			holder.setVisible(R.id.tv_tag_early_access, false);
			holder.setVisible(R.id.ll_tag, false);
		} else {
			// Normal mode restores the pressed-state background, hides the checkbox and attaches a
			// per-row tracking model to the item view.
			holder.getConvertView().setBackgroundResource(R.drawable.selector_common);
			cbChoose.setVisibility(View.GONE);
			holder.setVisible(R.id.iv_play_pause, true);
			if (mIsMyAlbum) {
				holder.setVisible(R.id.iv_more, true);
			} else {
				holder.setVisible(R.id.iv_listen_later, true);
			}
			holder.setVisible(R.id.unclickable_area, true);

			ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
			viewDataModel.itemId = String.valueOf(item.getDataId());
			viewDataModel.itemPosition = String.valueOf(position);
			DataTrackHelper.setTrackViewData(DataTrackTool.getTrackInfo(item), viewDataModel);
			itemView.setViewDataModel(viewDataModel);

			// These listeners feed onClick, which tells the play button, show-note button, row and
			// more button apart.
			setClickListener(itemView.getPlayButton(), item, holder, position);
			setClickListener(holder.getView(R.id.iv_show_note), item, holder, position);
			setClickListener(itemView, item, holder, position);

			if (mIsMyAlbum) {
				setClickListener(holder.getView(R.id.iv_more), item, holder, position);
			}
		}
	}

	/**
	 * Returns a new list with every track of mDatas in the same order, or a new empty list.
	 * Callers can hand it to the player or other screens as a separate list object.
	 */
	private List<Track> getDisplayedTrackList() {
		if (!mDatas.isEmpty()) {
			List<Track> trackList = new ArrayList<>(mDatas.size());
			for (Track track : mDatas) {
				if (track.getProcessState() != 2) {
					trackList.add(track);
				} else {
					trackList.add(track);
				}
			}
			return trackList;
		}
		return new ArrayList<>();
	}

}

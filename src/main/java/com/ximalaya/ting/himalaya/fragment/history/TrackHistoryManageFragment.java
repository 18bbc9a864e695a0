/*
 * Lets the user prune the episode history. start passes the current tracks with request code 1,
 * readArguments copies them into mTracks, and TrackManageAdapter renders that list. Checks are
 * kept in mChecked by data id, so they survive rows shifting after a removal. Every removal, bulk
 * or single, goes through remove. remove deletes from ListenHistoryManager, drops the rows, sets
 * RESULT_OK and closes the screen once the list is empty.
 */
package com.ximalaya.ting.himalaya.fragment.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.manager.ListenHistoryManager;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edit screen of the episode history: rows are checked and removed (or removed one by one) from
 * a copy of the list it was given; RESULT_OK tells the caller to reload.
 */
public class TrackHistoryManageFragment extends ToolBarFragment<IPresenter> {

    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.checkbox)
    CheckBox mCbSelectAll;
    @BindView(R.id.tv_done)
    TextView mTvDone;

    private final List<Track> mTracks = new ArrayList<>();
    /**
     * Holds only ids of tracks still in mTracks: select-all rebuilds it from mTracks and remove
     * drops deleted ids, so its size can be compared with mTracks.size().
     */
    private final Set<Long> mChecked = new HashSet<>();
    private TrackManageAdapter mAdapter;

    public static void start(BaseFragment objFragment, ViewDataModel viewDataModel, ArrayList<Track> list) {
        FragmentIntent intent = new FragmentIntent(objFragment, TrackHistoryManageFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putParcelableArrayList("key_tracks", list);
        intent.setArguments(bundle);
        // Started for a result with request code 1, so the caller learns whether anything was
        // removed.
        objFragment.startIntent(intent, 1);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        ArrayList<Track> list = bundle.getParcelableArrayList("key_tracks");
        if (list != null) {
            // Copied into this fragment's own list, so removals here leave the passed ArrayList
            // unchanged.
            mTracks.addAll(list);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_episodes_manage;
    }

    @Override
    protected String getPageTag() {
        return "";
    }

    /** MainActivity hides the mini play bar for this screen; it would cover the Remove bar. */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.manage_episodes);
        mAdapter = new TrackManageAdapter(mTracks);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NOTHING);
    }

    @OnClick(R.id.ll_select_all)
    void onSelectAllClick() {
        // With no rows the box is never toggled, so select-all cannot appear checked on an empty
        // list.
        if (mTracks.isEmpty()) {
            return;
        }
        // The new box state decides: checked puts every id in the set, unchecked leaves it empty.
        // For example, with 4 rows and one checked, a tap checks all 4.
        mCbSelectAll.toggle();
        mChecked.clear();
        if (mCbSelectAll.isChecked()) {
            for (Track track : mTracks) {
                mChecked.add(track.getDataId());
            }
        }
        mAdapter.notifyAllItems();
    }

    @OnClick(R.id.tv_done)
    void onDoneClick() {
        finishFragment();
    }

    @OnClick(R.id.tv_remove)
    void onRemoveClick() {
        List<Track> removed = new ArrayList<>();
        // Walks mTracks so the removed list keeps list order. With nothing checked, nothing is
        // deleted and no result is set.
        for (Track track : mTracks) {
            if (mChecked.contains(track.getDataId())) {
                removed.add(track);
            }
        }
        if (!removed.isEmpty()) {
            remove(removed);
        }
    }

    void removeItem(int position) {
        // position comes from the row as it was bound; remove does the rest.
        remove(Collections.singletonList(mTracks.get(position)));
    }

    private void remove(List<Track> removed) {
        List<Long> ids = new ArrayList<>(removed.size());
        for (Track track : removed) {
            ids.add(track.getDataId());
            // Also dropped from mChecked, keeping the set limited to rows still shown.
            mChecked.remove(track.getDataId());
        }
        ListenHistoryManager.getInstance().deleteTracks(ids);
        mTracks.removeAll(removed);
        // Any removal sets RESULT_OK, the caller's cue to reload.
        setResult(Activity.RESULT_OK, true);
        mRecyclerView.setNewData(mTracks);
        updateSelectAll();
        // Removing the last row closes the screen; the result is already set by then.
        if (mTracks.isEmpty()) {
            finishFragment();
        }
    }

    private void updateSelectAll() {
        // Example: 5 rows with 5 checked gives checked; 5 rows with 4 checked, or 0 rows, gives
        // unchecked.
        mCbSelectAll.setChecked(!mTracks.isEmpty() && mChecked.size() == mTracks.size());
    }

    /** A row: a checkbox, the episode title and a delete button. */
    class TrackManageAdapter extends BaseRecyclerAdapter<Track> {

        TrackManageAdapter(List<Track> datas) {
            super(TrackHistoryManageFragment.this.getContext(), datas);
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, Track track, int position) {
            holder.setChecked(R.id.checkbox, mChecked.contains(track.getDataId()));
            holder.setText(R.id.tv_title, track.getTrackTitle());
            // Both the whole row and its delete button report to onClick, which tells them apart
            // by view id.
            setClickListener(holder.getConvertView(), track, holder, position);
            setClickListener(holder.getView(R.id.tv_delete), track, holder, position);
        }

        @Override
        protected void onClick(View view, Track track, int position, CommonRecyclerViewHolder holder) {
            if (view.getId() == R.id.tv_delete) {
                removeItem(position);
                return;
            }
            // Set.remove returns false when the id was absent, so one call toggles: a present id
            // is removed, an absent one is added.
            if (!mChecked.remove(track.getDataId())) {
                mChecked.add(track.getDataId());
            }
            ((CheckBox) holder.getView(R.id.checkbox)).setChecked(mChecked.contains(track.getDataId()));
            updateSelectAll();
        }

        @Override
        protected int getConvertViewId(int viewType) {
            return R.layout.item_history_track_manage;
        }
    }
}

/*
 * Lets the user select and remove playlists from the history list handed over by HistoryFragment,
 * which arrives in the arguments and is added to its own playlists list. Each model carries a
 * checked flag that the adapter and the select-all checkbox both read and set, kept consistent
 * through onSelectAllClick and updateSelectAll. Deletions go to PlaylistHistoryPresenter, and an
 * OK result is set so the opener reloads its tab; the screen closes itself once nothing is left.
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
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.history.PlaylistHistoryManageAdapter;
import com.ximalaya.ting.himalaya.contract.PlaylistHistoryView;
import com.ximalaya.ting.himalaya.presenter.PlaylistHistoryPresenter;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistHistoryManageFragment extends ToolBarFragment<PlaylistHistoryPresenter> implements PlaylistHistoryView {

    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;
    @BindView(R.id.checkbox)
    CheckBox mCbSelectAll;
    @BindView(R.id.tv_done)
    TextView mTvDone;

    private final List<PlaylistModel> playlists = new ArrayList<>();
    private PlaylistHistoryManageAdapter historyAdapter;

    private boolean changed = false;

    /**
     * Request code 2 is what HistoryFragment.onFragmentResult checks to reload its playlist tab.
     */
    public static void start(BaseFragment objFragment, ViewDataModel viewDataModel, ArrayList<PlaylistModel> list) {
        FragmentIntent intent = new FragmentIntent(objFragment, PlaylistHistoryManageFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putParcelableArrayList("key_playlist", list);
        intent.setArguments(bundle);
        objFragment.startIntent(intent, 2);
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        playlists.addAll(bundle.<PlaylistModel>getParcelableArrayList("key_playlist"));
    }

    @Override
    protected void initPresenter() {
        presenter = new PlaylistHistoryPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist_episodes_manage;
    }

    @Override
    protected String getPageTag() {
        return "";
    }

    protected boolean isPlayerBarShown() {
        return false;
    }

    public boolean isPlayerBarHidden() {
        return false;
    }

    /** MainActivity hides the mini play bar for this screen; it would cover the Remove bar. */
    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.manage_playlists);
        historyAdapter = new PlaylistHistoryManageAdapter(this, playlists);
        mRecyclerView.setAdapter(historyAdapter);
        mRecyclerView.setNoContentPageProperty(EmptyPageProperty.NOTHING);
    }

    @OnClick(R.id.ll_select_all)
    void onSelectAllClick() {
        // With no rows the checkbox is left alone rather than toggled.
        if (playlists.isEmpty()) {
            return;
        }
        // The checkbox is toggled first and its new state is then applied to every model, so the
        // rows and the box agree after each tap.
        mCbSelectAll.toggle();
        for (PlaylistModel temp : playlists) {
            temp.setChecked(mCbSelectAll.isChecked());
        }
        historyAdapter.notifyAllItems();
    }

    @OnClick(R.id.tv_done)
    void onDoneClick() {
        finishFragment();
    }

    @OnClick(R.id.tv_remove)
    void onRemoveClick() {
        // Only checked rows are removed; with none checked nothing is deleted and no result is
        // set. The OK result is set on each removal, so the history tab reloads even if the user
        // then leaves with back.
        List<PlaylistModel> removeList = new ArrayList<>();
        for (PlaylistModel temp : playlists) {
            if (temp.isChecked()) {
                removeList.add(temp);
            }
        }
        if (!removeList.isEmpty()) {
            presenter.deletePlaylists(removeList);
            playlists.removeAll(removeList);
            changed = true;
            setResult(Activity.RESULT_OK, true);
            mRecyclerView.setNewData(playlists);
            // Removing the last row closes the screen.
            if (playlists.isEmpty()) {
                finishFragment();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Clears the checked flags before leaving, so the models do not keep a selection made on
        // this screen.
        for (PlaylistModel playlist : playlists) {
            playlist.setChecked(false);
        }
        return super.onBackPressed();
    }

    /**
     * Removes one row by adapter position, with the same result and close-when-empty steps as
     * onRemoveClick; position must be a valid index into playlists.
     */
    public void removeItem(int position) {
        presenter.deletePlaylists(Arrays.asList(playlists.get(position)));
        playlists.remove(position);
        changed = true;
        setResult(Activity.RESULT_OK, true);
        mRecyclerView.setNewData(playlists);
        if (playlists.isEmpty()) {
            finishFragment();
        }
    }

    /**
     * Checking a row ticks select-all only when every row is now checked, e.g. checking the third
     * of three after the other two; unchecking any row clears it at once.
     */
    public void updateSelectAll(boolean checked) {
        if (checked) {
            for (PlaylistModel playlist : playlists) {
                if (!playlist.isChecked()) {
                    return;
                }
            }
            mCbSelectAll.setChecked(true);
        } else {
            mCbSelectAll.setChecked(false);
        }
    }

}

/*
 * Builds the downloads screen from the download engine. onViewCreated binds the views, creates a
 * DownloadAdapter over mItems, runs the first reload and subscribes mDownloadListener;
 * onDestroyView unsubscribes it. reload refills mItems with one album row per downloaded show. It
 * also sets the downloading row, the empty view and the edit button from the album count and the
 * number of unfinished tasks. Edit mode is a flag the rows are redrawn from; toggling it or
 * reloading notifies every row.
 */
package com.ximalaya.ting.himalaya.fragment.download;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.DownloadAdapter;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.downloadservice.DownloadAlbum;
import com.ximalaya.ting.himalaya.downloadservice.DownloadAlbumModel;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadEvents;
import com.ximalaya.ting.himalaya.downloadservice.base.DownloadServiceKey;
import com.ximalaya.ting.himalaya.downloadservice.base.IDownloadService;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.OneActivity;
import com.ximalaya.ting.services.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads hub: a row leading to the episodes still downloading, and the shows with
 * downloaded episodes; in edit mode a show's downloads can be deleted. The list follows the
 * download engine's events.
 */
public class DownloadFragment extends ToolBarFragment<IPresenter> {

    private RecyclerView mRecyclerView;
    private TextView mTvDownloading;
    private TextView mTvEdit;
    private View mEmptyView;

    /**
     * Handed to the adapter once; reload clears and refills this same instance instead of
     * replacing it, so adapter and fragment share one list.
     */
    private final List<ItemModel> mItems = new ArrayList<>();
    private DownloadAdapter mAdapter;
    /**
     * Exposed to rows through isEditMode; reload forces it back to false once no shows are left.
     */
    private boolean mEditMode;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    /**
     * Two entry points, one from a fragment and one from the activity; both build the same
     * arguments bundle.
     */
    public static void start(BaseFragment fragment, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(fragment, DownloadFragment.class);
        intent.setArguments(arguments(viewDataModel));
        fragment.startFragment(intent);
    }

    public static void start(OneActivity activity, ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(DownloadFragment.class);
        intent.setArguments(arguments(viewDataModel));
        activity.startFragment(intent);
    }

    private static Bundle arguments(ViewDataModel viewDataModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected String getPageTag() {
        return "library:downloads";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.nav_downloads);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mTvDownloading = (TextView) view.findViewById(R.id.tv_downloading);
        mTvEdit = (TextView) view.findViewById(R.id.tv_action_mode);
        mEmptyView = view.findViewById(R.id.tv_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter must exist before the reload below, which returns early while mAdapter is
        // null.
        mAdapter = new DownloadAdapter(this, mItems);
        mAdapter.setViewDataModel(screenDataModel);
        mRecyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.ll_downloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(DownloadingFragment.newInstance());
            }
        });
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!mEditMode);
            }
        });
        reload();
        // Subscribed after the first reload and dropped in onDestroyView, so engine events only
        // reload while these views exist.
        DownloadTools.addDownloadListener(mDownloadListener);
    }

    @Override
    public void onDestroyView() {
        DownloadTools.removeDownloadListener(mDownloadListener);
        super.onDestroyView();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Can be called before onViewCreated; the null checks then leave only the flag changed.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        if (mTvEdit != null) {
            mTvEdit.setText(editMode ? R.string.download_done : R.string.download_edit);
        }
        if (mAdapter != null) {
            mAdapter.notifyAllItems();
        }
    }

    /** A downloaded episode row was checked or unchecked in edit mode. */
    public void setItemChecked(int position, boolean checked) {
        if (position >= 0 && position < mItems.size() && mItems.get(position).getModel() instanceof Track) {
            ((Track) mItems.get(position).getModel()).setChecked(checked);
        }
    }

    /** Rebuilds the rows from the download engine: the shows with downloaded episodes. */
    void reload() {
        if (mAdapter == null) {
            return;
        }
        mItems.clear();
        // With no download service registered, the album list stays empty and only the
        // unfinished-task count drives the screen.
        IDownloadService service = ServiceManager.getService(DownloadServiceKey.class);
        if (service != null) {
            for (DownloadAlbum album : service.getDownloadAlbumList()) {
                mItems.add(new ItemModel<>(new DownloadAlbumModel(album), ItemViewType.ALBUM));
            }
        }
        int downloading = DownloadTools.getUnfinishedTasks().size();
        // Example: 3 unfinished tasks give the plural string for 3 and show the downloading row; 0
        // hides it. The whole row (the label's parent) is toggled, not just the label.
        mTvDownloading.setText(getResourcesSafe().getQuantityString(R.plurals.episodes_count_2, downloading, downloading));
        ((View) mTvDownloading.getParent()).setVisibility(downloading > 0 ? View.VISIBLE : View.GONE);
        // The empty message needs both conditions: no downloaded shows and nothing downloading.
        // The edit button goes INVISIBLE rather than GONE, so it keeps its space in the layout.
        mEmptyView.setVisibility(mItems.isEmpty() && downloading == 0 ? View.VISIBLE : View.GONE);
        mTvEdit.setVisibility(mItems.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // Nothing is left to edit, so edit mode is switched off. The label is set directly because
        // the notify below redraws the rows anyway.
        if (mItems.isEmpty() && mEditMode) {
            mEditMode = false;
            mTvEdit.setText(R.string.download_edit);
        }
        mAdapter.notifyAllItems();
    }

    /**
     * Initialised with the instance, so it exists before onViewCreated registers it and is the
     * same object later passed to removeDownloadListener.
     */
    private final DownloadEvents.Callback mDownloadListener = new DownloadEvents.Callback() {
        // Progress, track updates and errors change neither the show list nor the task count shown
        // here; only start, completion and deletion reload.
        @Override
        public void onDownloadProgress(@NonNull Track track) {
        }

        @Override
        public void onStartNewTask(@NonNull Track track) {
            reload();
        }

        @Override
        public void onComplete(@NonNull Track track) {
            reload();
        }

        @Override
        public void onUpdateTrack(@Nullable Track track) {
        }

        @Override
        public void onError(@NonNull Track track) {
        }

        @Override
        public void onDelete(@Nullable Track track) {
            reload();
        }
    };
}

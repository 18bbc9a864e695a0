/*
 * Lists the albums followed on this device, each with one switch for new-episode notifications and
 * one for auto-download. onRefresh builds the list from the local subscription table joined with
 * the stored album data, and the refresh view calls it. Switch states are read from AlbumDao each
 * time a row binds. Between onViewCreated and onDestroyView the fragment listens to both setting
 * managers, so a change announced anywhere redraws every row. The auto-download switch writes its
 * setting and announces it, which comes back here through that listener.
 */
package com.ximalaya.ting.himalaya.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.entity.SubscribeEntity;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.listener.RefreshListener;
import com.ximalaya.ting.himalaya.manager.AutoDownloadSettingManager;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.manager.NotificationSettingManager;
import com.ximalaya.ting.himalaya.manager.download.AutoDownloadManager;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.widget.RefreshLoadMoreRecyclerView;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.OneActivity;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * The followed albums with each one's new-episode notification and auto-download switches.
 */
public class AlbumSettingsFragment extends ToolBarFragment<IPresenter> implements RefreshListener,
        NotificationSettingManager.NotificationSettingChangeListener,
        AutoDownloadSettingManager.AutoDownloadSettingChangeListener {

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.rv_common)
    RefreshLoadMoreRecyclerView mRecyclerView;

    private SettingsAdapter mAdapter;

    /**
     * Same as openSettings.
     */
    public static void start(OneActivity<BaseFragment> activity, ViewDataModel viewDataModel) {
        openSettings(activity, viewDataModel);
    }

    /**
     * Does nothing without an activity. The view data model travels in the arguments under
     * key_view_data_model.
     */
    public static void openSettings(OneActivity<BaseFragment> activity, ViewDataModel viewDataModel) {
        if (activity == null) {
            return;
        }
        FragmentIntent intent = new FragmentIntent(AlbumSettingsFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        activity.startFragment(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_settings;
    }

    @Override
    protected String getPageType() {
        return "channel-settings";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_album_settings);
        // Starts empty; the rows arrive from onRefresh.
        mAdapter = new SettingsAdapter(new ArrayList<AlbumModel>());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.bindSwipeRefreshLayout(mSwipeLayout);
        mRecyclerView.setOnRefreshListener(this);
        // Registered before the first refresh so that no change is missed while the rows load.
        // Removed again in onDestroyView.
        NotificationSettingManager.addSettingChangeListener(this);
        AutoDownloadSettingManager.addSettingChangeListener(this);
        // Starts the first load, which reaches onRefresh through the listener set just above.
        mRecyclerView.performRefresh(false);
    }

    /** The followed albums as stored on this device, oldest follow first. */
    @Override
    public void onRefresh() {
        // Runs on the calling thread and reads the database directly. An album with no stored
        // AlbumEntity still gets a row, holding only its id, so its title and cover stay unset.
        List<AlbumModel> albums = new ArrayList<>();
        for (SubscribeEntity subscribe : SubscribeManager.getInstance().queryAll()) {
            AlbumModel album = new AlbumModel();
            album.setAlbumId(subscribe.getAlbumId());
            AlbumEntity stored = AlbumDao.getInstance().getAlbum(subscribe.getAlbumId());
            if (stored != null) {
                album.setTitle(stored.getTitle());
                album.setCoverSmall(stored.getCoverSmall());
            }
            albums.add(album);
        }
        mRecyclerView.notifyLoadSuccess(albums, false);
    }

    @Override
    public void onNotificationSettingChanged(long albumId, boolean isEnabled) {
        // The album id is not used: every row rebinds and reads its switches from AlbumDao again.
        // canUpdateUi keeps a change that arrives after the views are gone from touching them.
        if (canUpdateUi()) {
            mAdapter.notifyAllItems();
        }
    }

    @Override
    public void onAutoDownloadSettingChanged(long albumId, boolean isEnabled) {
        // Same whole-list redraw as for a notification change.
        if (canUpdateUi()) {
            mAdapter.notifyAllItems();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listeners added in onViewCreated, so neither manager calls back into a
        // fragment without views.
        NotificationSettingManager.removeSettingChangeListener(this);
        AutoDownloadSettingManager.removeSettingChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Binds an album row. Both switches route their clicks to onClick.
     */
    private class SettingsAdapter extends BaseRecyclerAdapter<AlbumModel> {

        SettingsAdapter(List<AlbumModel> albums) {
            super(AlbumSettingsFragment.this.getContext(), albums);
        }

        @Override
        protected int getConvertViewId() {
            return R.layout.item_album_settings;
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, AlbumModel album, int position) {
            ImageLoader.getInstance().load(album.getCoverSmall()).into((ImageView) holder.getView(R.id.iv_cover))
                    .placeholder(R.mipmap.cover_detail_nor).with(AlbumSettingsFragment.this).start();
            holder.setText(R.id.tv_title, album.getTitle());
            long albumId = album.getAlbumId();
            // Switch states come from AlbumDao at bind time, not from the album model, so a redraw
            // always shows the stored setting.
            holder.setChecked(R.id.sw_notification, AlbumDao.getInstance().isNotificationEnabled(albumId));
            holder.setChecked(R.id.sw_auto_download, AlbumDao.getInstance().isAutoDownloadEnabled(albumId));
            setClickListener(holder.getView(R.id.sw_notification), album, holder, position);
            setClickListener(holder.getView(R.id.sw_auto_download), album, holder, position);
        }

        @Override
        protected void onClick(View view, AlbumModel album, int position, CommonRecyclerViewHolder holder) {
            // isChecked is read as the state the click left the switch in.
            boolean on = ((SwitchCompat) view).isChecked();
            long albumId = album.getAlbumId();
            if (view.getId() == R.id.sw_notification) {
                // The notification setting is handed over to CommonRequests as a whole.
                CommonRequests.toggleAlbumSwitch(album, on, true);
            } else {
                // The write must come first. The announcement makes this fragment rebind from
                // AlbumDao, and announcing before the write would redraw the old value.
                AlbumDao.getInstance().setAutoDownloadEnabled(albumId, on);
                AutoDownloadSettingManager.notifyAutoDownloadSettingChanged(albumId, on);
                // Only switching on starts work; switching off stops nothing here.
                if (on) {
                    AutoDownloadManager.getInstance().startAutoDownload(albumId);
                }
            }
        }
    }
}

/*
 * Shows one page of an album's tracks with checkboxes so the user can pick several and queue them
 * for download. The presenter loads a page for the current album id and page index and hands the
 * result back through onDataLoaded, which replaces the list and refreshes the page label.
 * Selection changes come back from the track adapter as an integer status, which drives the
 * download button colour and the select-all checkbox. A lazily built popup grid lets the user jump
 * to another page of 50. Download events registered in onMyResume and removed in onPause update
 * individual rows while the screen is visible.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.framework.view.snackbar.Snackbar;
import com.ximalaya.ting.android.framework.view.snackbar.listeners.ActionClickListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.BatchDownloadCallback;
import com.ximalaya.ting.himalaya.adapter.BatchDownloadTrackAdapter;
import com.ximalaya.ting.himalaya.adapter.album.BatchDownloadPageSelectAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.fragment.download.DownloadFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.presenter.BatchDownloadPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's callback for loaded pages, as the track adapter's selection listener,
 * and as a download-service listener, so all three sources feed the same adapter and button state.
 */
public class BatchDownloadFragment extends ToolBarRecycleViewFragment implements IDownload.IDownloadCallback, BatchDownloadCallback,BatchDownloadTrackAdapter.IBatchDownloadSelectListener {

    @BindView(R.id.checkbox_all)
    CheckBox mCheckAll;
    @BindView(R.id.tv_select_page)
    TextView mSelectPageBtn;
    @BindView(R.id.tv_start_batch_download)
    TextView mStartDownloadBtn;
    @BindView(R.id.select_layout)
    View mSelectLayout;
    @BindView(R.id.tv_select_all)
    TextView mCheckAllTv;

    /**
     * Built on the first page-button tap that happens after a page has loaded, then kept and shown
     * or dismissed on later taps.
     */
    private PopupWindow selectPopup;

    private View selectPanel;
    private GridView pageGridView;
    private BatchDownloadPageSelectAdapter pageSelectAdapter;
    /**
     * One-based page number; only the page grid changes it, and each load and page label reads it.
     */
    private int pageIndex = 1;
    /**
     * Page size used both for the range labels and for the number of entries in the page grid.
     */
    private final int pageSize = 50;
    private long albumId;
    /**
     * Last model handed to onDataLoaded; stays null until the first load, which keeps the page
     * popup from being built and the label from being recomputed.
     */
    private DownloadTrackModel.DataModel dataModel;

    /**
     * Mirrors the select-all checkbox; flipped by taps and overwritten whenever a selection status
     * arrives, so the next tap toggles from the adapter's real state.
     */
    private boolean allSelected = false;

    /**
     * Stores the album id under "album_id", the same key readArguments reads back, and logs a
     * page-view event each time a fragment is created.
     */
    public static BatchDownloadFragment newInstance(long albumId) {
        //newInstance中将参数转成bundle
        Bundle bundle = new Bundle();
        bundle.putLong("album_id",albumId);

        BatchDownloadFragment fragment = new BatchDownloadFragment();
        fragment.setArguments(bundle);

        AppStaticsManager.onEvent("viewPage", new HashMap<String, String>() {
            {
                put("screen", "AlbumBatchDownloadSelection");
            }
        });
        return fragment;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return setupRefreshLayout();
    }

    @Override
    protected void readArguments() {
        // Without arguments albumId keeps its default of 0.
        if (getArguments() != null) {
            albumId = getArguments().getLong("album_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_batch_download;
    }

    @Override
    protected void initPresenter() {
        // The presenter reports back to this fragment through its BatchDownloadCallback methods;
        // init runs before any loadTracks call made by onRefresh.
        presenter = new BatchDownloadPresenter(getActivity(),  this);
        ((BatchDownloadPresenter)presenter).init();
    }

    @Override
    public void onRefresh() {
        // Reloads the current pageIndex rather than the next page, so pulling to refresh
        // re-fetches the page already on screen.
        if(presenter != null) {
            ((BatchDownloadPresenter)presenter).loadTracks(albumId, pageIndex);
        }
    }

    @Override
    protected void onLoadMore() {
    }


    protected BatchDownloadTrackAdapter setupRefreshLayout() {
        return new BatchDownloadTrackAdapter(context, dataList, this);
    }

    @Override
    protected void loadData() {

    }


    @Override
    public void initView() {
        // Enables nested scrolling so the list can scroll together with an enclosing scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        showHeaderState(R.string.action_batch_download);

        // Registers this fragment again as the adapter's selection listener, in addition to the
        // one passed to the adapter's constructor.
        if (adapter != null) {
            ((BatchDownloadTrackAdapter) adapter).setBatchDownloadSelectListener(this);
        }
    }



    @Override
    public void showProgress(CharSequence message) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onDataLoaded(final DownloadTrackModel.DataModel model) {
        // All work is deferred into the IHandleOk callback, so the model is stored and the list
        // swapped only when onReady runs.
        doAfterAnimation(new IHandleOk() {
            @Override
            public void onReady() {
                dataModel = model;
                List<Track> tracks = model.convertToTrackList();
                // An empty or null track list is handled as an error with an empty message, which
                // still stops the refresh spinner.
                if(tracks == null ||tracks.isEmpty()){
                    onLoadError("");
                }else {
                    // The list is cleared before the new page is added, so only one page is ever
                    // listed at a time.
                    dataList.clear();
                    ((BatchDownloadTrackAdapter)adapter).notifyAllItems();

                    // The first page's label is capped at the total: with 120 tracks it reads
                    // "1-50", with 30 tracks "1-30". Labels for later pages come from
                    // isFooterVisible.
                    if (pageIndex == 1&&model.tracks!=null) {
                        String numStr = "1-";
                        int pageEnd = pageSize;
                        if (model.tracks.totalCount > pageSize) {
                            pageEnd = pageSize;
                        } else {
                            pageEnd = model.tracks.totalCount;
                        }
                        numStr += (pageEnd);
                        mSelectPageBtn.setText(numStr);
                    }
                    onLoadFinished(model.convertToTrackList(), false, isHeaderLoadEnabled());
                }
                // Runs for both the empty and the filled case, so the spinner never stays on after
                // a response.
                swipeRefreshLayout.setRefreshing(false);
                if(adapter!=null){
                    // Re-reads the adapter's selection status so the button and select-all
                    // checkbox match the freshly loaded rows.
                    onBatchDownloadSelectListener(((BatchDownloadTrackAdapter)adapter).getTracksCheckStatus());
                }
            }
        });
    }

    @Override
    public void onLoadError(String description) {
        // Shows the description as a toast and stops the refresh spinner; also used by
        // onDataLoaded for empty pages.
        SnackbarUtil.showToast(context, description);
        swipeRefreshLayout.setRefreshing(false);

    }


    @OnClick({R.id.checkbox_all, R.id.tv_select_page, R.id.tv_start_batch_download, R.id.tv_select_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox_all:
            case R.id.tv_select_all:
                // Both the checkbox and its text label toggle the same flag and push it to every
                // row in the adapter.
                allSelected = !allSelected;
                ((BatchDownloadTrackAdapter) adapter).checkAll(allSelected);
                break;
            case R.id.tv_select_page:
                // Opens the page-selection popup, or closes it if it is already showing.
                adjustNoNetLayout(view);
                break;
            case R.id.tv_start_batch_download:
                if(adapter!=null) {
                    int checkStatus = ((BatchDownloadTrackAdapter)adapter).getTracksCheckStatus();
                    // 0 and 1 mean nothing is selected for download
                    if(checkStatus!= 1&&checkStatus!= 0) {
                        // Downloads start only from the success callback of this token-status
                        // request; nothing is queued when it reports an error.
                        HttpManager.getInstance().getService().checkTokenStatus(ApiConstants.getApiCheckTokenStatus())
                                .enqueue(new HttpCallback<BaseModel>() {
                                    @Override
                                    public void onSuccess(BaseModel data) {
                                        // Checked tracks are read when the response arrives, not
                                        // at the moment of the click.
                                        final List<Track> checkedTracks = ((BatchDownloadTrackAdapter)adapter).getCheckedTracks();

                                        if(checkedTracks!=null&&checkedTracks.size()>0) {
                                            AppStaticsManager.onEvent("albumBatchDownloadTapDownload", new HashMap<String, String>() {
                                                {
                                                    put("albumID", albumId + "");
                                                    put("count",checkedTracks.size()+"");
                                                }
                                            });

                                            //click 下载
                                            new DataTrack.Builder()
                                                    .srcPage("multiDownload")
                                                    .srcPageId(albumId+"")
                                                    .srcModule("multiDownload")
                                                    .item("button")
                                                    .itemId("download")
                                                    .appName("event")
                                                    .appName("hyAlbumPageClick")
                                                    .build();


                                            // After the tasks are queued the selection status is
                                            // re-read so the button and checkbox reflect the
                                            // updated rows, and the snackbar's action opens the
                                            // download list.
                                            DownloadTools.addTaskList(checkedTracks, new IDataCallBack() {
                                                @Override
                                                public void onSuccess(@Nullable Object o) {
                                                    if(adapter != null) {
                                                        onBatchDownloadSelectListener(((BatchDownloadTrackAdapter)adapter).getTracksCheckStatus());
                                                    }
                                                    SnackbarUtil.showDownloadTrackToast(context, R.string.toast_start_downloading, R.string.toast_view_downloads,
                                                            new ActionClickListener() {
                                                                @Override
                                                                public void onActionClicked(Snackbar snackbar) {
                                                                    startFragment(DownloadFragment.newInstance());
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void onError(int i, String s) {

                                                }


                                            });

                                        }
                                    }

                                    @Override
                                    public void onError(String errorCode, String msg) {

                                    }

                                });
                    }
                }
                break;
        }
    }

    @Override
    public void onBatchDownloadSelectListener(int selectStatus) {
        // Status 0 or 1 turns the button gray, meaning nothing is selected; any other status turns
        // it orange.
        mStartDownloadBtn.setBackgroundColor(getResourcesSafe()
                .getColor(selectStatus == 1 || selectStatus == 0 ? R.color.gray_cc :  R.color.color_orange_fc5832));

        // Status 0 greys out and disables the select-all checkbox so it cannot be tapped.
        if (selectStatus == 0) {
            mCheckAll.setButtonDrawable(R.mipmap.ic_unable_check);
            mCheckAll.setClickable(false);
        } else {
            mCheckAll.setClickable(true);
            mCheckAll.setButtonDrawable(R.drawable.bg_batch_download_check_box);
            // Only status 3 counts as everything selected; for example status 2 leaves the
            // checkbox enabled but unchecked and allSelected false.
            allSelected = selectStatus == 3;
            mCheckAll.setChecked(selectStatus == 3);
        }

    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Sets the page label to the current range; start is pageIndex * 50 - 49 and end is capped at
     * the total. With pageIndex 3 and 120 tracks: start 101, end min(150, 120) = 120, giving
     * "101-120".
     */
    protected void isFooterVisible() {
        if (dataModel != null && dataModel.tracks != null) {
            int start =  pageIndex * pageSize - 49;
            long end = pageIndex * pageSize >= dataModel.tracks.totalCount ? dataModel.tracks.totalCount : pageIndex * pageSize;
            String numStr = start + "-" + end;
        mSelectPageBtn.setText(numStr);
    }
    }

    private void adjustNoNetLayout(View view) {
        // Does nothing until a page with track data has loaded, because the number of pages comes
        // from totalCount.
        if (selectPopup == null && dataModel != null && dataModel.tracks != null) {
            selectPanel = LayoutInflater.from(context).inflate(R.layout.layout_batch_download_select_pannel, recyclerView, false);
            pageGridView = (GridView) selectPanel.findViewById(R.id.page_view);
            pageSelectAdapter = new BatchDownloadPageSelectAdapter(
                    context,
                    BatchDownloadPageSelectAdapter.computePagerIndex(pageSize, dataModel.tracks.totalCount));
            pageGridView.setAdapter(pageSelectAdapter);
            // Tapping the empty area of the panel dismisses the popup.
            selectPanel.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    selectPopup.dismiss();
                }
            });

            pageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BatchDownloadPageSelectAdapter.PageIndex item = (BatchDownloadPageSelectAdapter.PageIndex) pageSelectAdapter.getItem(position);

                    // Choosing the page already shown just closes the popup without reloading.
                    if (pageIndex == item.getPageIndex()) {
                        selectPopup.dismiss();
                    } else {
                        pageIndex = item.getPageIndex();
                        pageSelectAdapter.setPageId(pageIndex);

                        // Order matters: pageIndex is updated before onLoadStart so any load it
                        // triggers fetches the chosen page, and the label is recomputed from the
                        // new index.
                        onLoadStart();
                        selectPopup.dismiss();
                        isFooterVisible();
                        //刷新币新选择的当前项全不选中
                        if(mCheckAll!=null && mCheckAll.isChecked()) {
                            ((BatchDownloadTrackAdapter) adapter).checkAll(false);
                            mCheckAll.setChecked(false);
                            allSelected = false;
                        }
                        // Forces status 1 so the download button turns gray and the checkbox is
                        // enabled but unchecked until the new page reports its own status.
                        onBatchDownloadSelectListener(1);
                    }
                }
            });
            // Full-screen popup with a translucent dark background; being focusable and
            // outside-touchable lets taps outside or Back close it.
            selectPopup = new PopupWindow(context);
            selectPopup.setContentView(selectPanel);
            selectPopup.setAnimationStyle(R.style.PopupWindowAnimation);
            selectPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            selectPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            selectPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
            selectPopup.setOutsideTouchable(true);
            selectPopup.setFocusable(true);
            // Restores the down arrow on every dismissal, including ones caused by outside taps
            // rather than the page button.
            selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSelectPageBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_gray_small, 0);
                }
            });
            selectPopup.update();
        }

        // Each tap on the page button flips the popup and swaps the arrow icon between up and down
        // to match.
        if (selectPopup != null) {
            if (selectPopup.isShowing()) {
                mSelectPageBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_gray_small, 0);
                selectPopup.dismiss();
            } else {
                mSelectPageBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_gray_small, 0);
                selectPopup.showAsDropDown(view, 0, 0);
            }
        }
    }


    /**
     * Refreshes all rows so download changes made while away are shown, then registers for
     * download events; onPause removes the same listener so the two calls stay paired.
     */
    @Override
    public void onMyResume() {
        super.onMyResume();
        if(adapter!=null){
            ((BatchDownloadTrackAdapter)adapter).notifyAllItems();
        }
        DownloadTools.addDownloadListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadTools.removeDownloadListener(this);
    }

    @Override
    public void onDownloadProgress(Track track) {

    }

    @Override
    public void onCancel(Track track) {

    }

    /**
     * Completed, newly started and updated tracks each refresh their own row through updateItem;
     * progress, cancel, error and delete events leave the list unchanged.
     */
    @Override
    public void onComplete(Track track) {
        if(adapter!=null) {
            ((BatchDownloadTrackAdapter) adapter).updateItem(track);
        }
    }

    @Override
    public void onUpdateTrack(Track track) {
        // Any reported track updates its row here.
        if(track!=null && adapter!=null) {
            ((BatchDownloadTrackAdapter) adapter).updateItem(track);
        }
    }

    @Override
    public void onStartNewTask(Track track) {
        if(adapter!=null) {
            ((BatchDownloadTrackAdapter) adapter).updateItem(track);
        }
    }

    @Override
    public void onError(Track track) {

    }

    @Override
    public void onDelete() {

    }

    /**
     * Always reports the sliding panel as hidden for this screen.
     */
    public SlidingUpPanelLayout.PanelState getPanelState() {
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }
}

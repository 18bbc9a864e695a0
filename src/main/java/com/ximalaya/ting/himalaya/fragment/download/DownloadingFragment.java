/*
 * Lists the tracks whose downloads are not finished and keeps that list current while the fragment
 * is visible. The presenter loads the tracks and hands them to onDownloadingTracksLoaded. That
 * method either attaches the header and the rows or closes the fragment when nothing is left. The
 * download callbacks are registered in onMyResume and removed in onPause. They update progress,
 * drop completed or cancelled rows and switch the header button between pause-all and
 * continue-all. The first load runs from loadData after the enter animation, and later resumes
 * reload through the presenter, gated by firstLoad.
 */
package com.ximalaya.ting.himalaya.fragment.download;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.downloadservice.base.IDownload;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.download.DownloadingAdapter;
import com.ximalaya.ting.himalaya.callback.DownloadingView;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.data.event.ExploreMoreEvent;
import com.ximalaya.ting.himalaya.data.response.DownloadedModel;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.DownloadingPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.OnPerfectClickListener;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.util.List;

public class DownloadingFragment extends ToolBarRecycleViewFragment implements View.OnClickListener,
        IDownload.IDownloadCallback, DownloadingView {

    private ImageView actionIcon;
    private View headerView;
    private TextView pauseAllView;
    /**
     * The header's pause/resume state is kept as the TextView tag and compared by reference, so
     * only these two boxed constants may ever be set as that tag. A freshly inflated view has a
     * null tag, which matches neither.
     */
    private static final Boolean PAUSE_STATE_TAG = false;
    private static final Boolean RESUME_STATE_TAG = true;
    /**
     * Stays true until the first list arrives; while it is set, onMyResume skips its reload
     * because loadData has already started one.
     */
    private boolean firstLoad = true;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return createDownloadingAdapter();
    }

    public static DownloadingFragment newInstance() {
        return new DownloadingFragment();
    }

    @Override
    public void initView() {
        showHeaderState(R.string.nav_downloads);
        initHeaderView();
    }

    private void initHeaderView() {
        // Inflated without attaching; it is added to the adapter wrapper only once tracks are
        // known to exist.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.header_downloading, recyclerView, false);
        pauseAllView = (TextView) headerView.findViewById(R.id.tv_pause_all);
        actionIcon = (ImageView) headerView.findViewById(R.id.ic_action);

        // The icon and the label share one listener, and the tag decides what a tap does.
        // PAUSE_STATE_TAG pauses everything; any other tag, including the initial null, resumes
        // everything.
        final OnPerfectClickListener clickListener = new OnPerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (pauseAllView.getTag() == PAUSE_STATE_TAG) {
                    DownloadTools.pauseAll(true);
                } else {
                    DownloadTools.resumeAll();
                }
            }
        };
        actionIcon.setOnClickListener(clickListener);
        pauseAllView.setOnClickListener(clickListener);
        // Cancel-all is routed through onClick so the user is asked to confirm before anything is
        // removed.
        headerView.findViewById(R.id.tv_cancel_all).setOnClickListener(this);
    }

    @Override
    public void showProgress(CharSequence text) {

    }

    @Override
    public void hideProgress() {

    }

    protected void onDataEmpty() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new DownloadingPresenter(mContext, this);
        ((DownloadingPresenter) mPresenter).init();
    }

    @Override
    protected void loadData() {
        // Deferred until the transition finishes. The callback re-checks that the UI can still be
        // updated and that the presenter exists, because the fragment may have gone away in the
        // meantime.
        doAfterAnimation(new IHandleOk() {
            @Override
            public void onReady() {
                if (!canUpdateUi() || mPresenter == null) {
                    return;
                }
                ((DownloadingPresenter) mPresenter).loadDownloadingTracks();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onMyResume, so no download callbacks reach this fragment
        // while it is paused.
        DownloadTools.removeDownloadListener(this);
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected void onLoadStop() {

    }

    @Override
    protected void onLoadMore() {

    }

    protected DownloadingAdapter createDownloadingAdapter() {
        return new DownloadingAdapter(mContext, dataList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel_all) {
            showCancelAllDialog();
        }
    }

    private void showCancelAllDialog() {
        CommonDialogBuilder.with(mContext).setMessage(R.string.dialog_cancel_all_downloading)
                .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        // The tasks are removed from the download service first. Then the local
                        // list is emptied and the adapter notified, and only after that does the
                        // screen close.
                        DownloadTools.removeAllDownloadingTasks();
                        dataList.clear();
                        ((DownloadingAdapter) adapter).notifyAllItems();
                        finishFragment();
                    }
                }).setCancelBtn(R.string.dialog_btn_no).showConfirm();
    }

    /**
     * Writes to the views only when the wanted state differs from the current tag, so repeated
     * calls with the same flag do nothing. Example: true with a null tag sets the pause label and
     * icon, a second true changes nothing, and a later false switches to continue-all.
     */
    private void updatePauseAllButton(boolean hasUnfinished) {
        if (hasUnfinished && pauseAllView.getTag() != PAUSE_STATE_TAG) {
            pauseAllView.setTag(PAUSE_STATE_TAG);
            pauseAllView.setText(R.string.pause_all);
            actionIcon.setImageResource(R.mipmap.ic_downloads_pause);
        } else if (!hasUnfinished && pauseAllView.getTag() != RESUME_STATE_TAG) {
            pauseAllView.setTag(RESUME_STATE_TAG);
            pauseAllView.setText(R.string.continue_all);
            actionIcon.setImageResource(R.mipmap.ic_downloads_continue);
        }
    }

    @Override
    public void onDownloadProgress(Track track) {
        int index = dataList.indexOf(track);
        if (index != -1) {
            // Data rows sit after the wrapper's header rows, so the list index is shifted by the
            // header count to reach the on-screen row. The returned view is null when that row is
            // not laid out.
            View view = layoutManager.findViewByPosition(index + adapterWrapper.getHeadersCount());
            if (adapter != null){
                ((DownloadingAdapter) adapter).updateProgress(view, track);
            }
        }
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onCancel(Track track) {
        ((DownloadingAdapter) adapter).removeItem(track, false);

        // When the last unfinished task is gone, the header is detached and the screen closes.
        // Otherwise the header stays and its button shows whether any task is still unfinished.
        if (DownloadTools.getUnfinishedTasks().size() == 0) {
            adapterWrapper.removeHeaderView(headerView);
            finishFragment();
        } else {
            adapterWrapper.addHeaderView(headerView);
            updatePauseAllButton(DownloadTools.hasUnFinishDownloadTask());
        }
    }

    @Override
    public void onComplete(Track track) {
        ((DownloadingAdapter) adapter).removeItem(track, false);

        // Same exit rule as onCancel: once no unfinished tasks remain, the screen closes.
        if (DownloadTools.getUnfinishedTasks().size() == 0) {
            adapterWrapper.removeHeaderView(headerView);
            finishFragment();
        } else {
            adapterWrapper.addHeaderView(headerView);
            updatePauseAllButton(DownloadTools.hasUnFinishDownloadTask());
        }
    }

    @Override
    public void onUpdateTrack(Track track) {
        ((DownloadingAdapter) adapter).notifyAllItems();

        // A track update can change which tasks are running, so the header button is recomputed
        // after every row is rebound.
        updatePauseAllButton(DownloadTools.hasUnFinishDownloadTask());
    }

    @Override
    public void onError(Track track) {
        ((DownloadingAdapter) adapter).updateItem(track);

        updatePauseAllButton(DownloadTools.hasUnFinishDownloadTask());
    }

    @Override
    public void onStartNewTask(Track track) {
        ((DownloadingAdapter) adapter).updateItem(track);

        updatePauseAllButton(DownloadTools.hasUnFinishDownloadTask());
    }

    @Override
    public void onDownloadedLoaded(List<DownloadedModel> list) {

    }

    @Override
    public void onDownloadingTracksLoaded(List<Track> trackList) {
        // An empty result means nothing is downloading, so the screen closes instead of showing an
        // empty list.
        if (trackList.isEmpty()) {
            adapterWrapper.removeHeaderView(headerView);
            finishFragment();
        } else {
            // Here the button state comes from the loaded list itself, not from the service's task
            // set as it does in the download callbacks.
            updatePauseAllButton(DownloadTools.isDownloadingTrackExists(trackList));

            adapterWrapper.addHeaderView(headerView);
            onMoreDataLoaded(trackList);
        }
        // Cleared after the first result, whether it was empty or not, so every later onMyResume
        // reloads.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_DOWNLOAD;
    }

    @Override
    protected void onNoContentButtonClick(View view) {
        super.onNoContentButtonClick(view);
        // The empty-page button also posts an ExploreMoreEvent on the default RxBus for
        // subscribers elsewhere.
        RxBus.getDefault().post(new ExploreMoreEvent());
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated() {
        return false;
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // This registration balances the removal in onPause.
        DownloadTools.addDownloadListener(this);
        if (!firstLoad && mPresenter != null){
            ((DownloadingPresenter) mPresenter).loadDownloadingTracks();
        }
    }

    @Override
    protected boolean isRecyclerScrollable() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }
}

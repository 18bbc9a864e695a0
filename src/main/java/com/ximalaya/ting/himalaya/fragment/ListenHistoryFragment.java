/*
 * Lists listening history from the presenter and offers an edit mode for selecting and deleting
 * entries. initView fills dataList once and requests track details for incomplete entries;
 * onTrackLoaded merges each result back by track id. Edit mode is entered through the Runnable
 * from refreshOrStop. It is left through the Runnable from isHeaderVisible, by pressing back, or
 * after a delete. The editMode and allSelected flags, each row's delete flags, the delete button
 * and the toolbar title are kept in step by the edit-mode methods, setupRecyclerView,
 * isFooterVisible and hideFooterViews.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.ListenHistoryAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.callback.ListenHistoryView;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.data.item.ListenHistoryModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarRecycleViewFragment;
import com.ximalaya.ting.himalaya.presenter.HistoryPresenter;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

import java.util.ArrayList;
import java.util.List;

public class ListenHistoryFragment extends ToolBarRecycleViewFragment<HistoryPresenter, ListenHistoryModel, BaseRecyclerAdapter<ListenHistoryModel>> implements ListenHistoryView {

    /**
     * Bound by ListenHistoryFragment_ViewBinding. The button is made visible by enterEditMode and
     * hidden by exitEditMode, and is enabled or disabled as rows are checked.
     */
    @BindView(R.id.btn_delete)
    TextView mBtnDelete;
    /**
     * Set once every row is checked. While it is true, setupRecyclerView's next call unchecks all
     * rows; otherwise that call checks them all.
     */
    private boolean allSelected = false; //全选
    /**
     * Set by enterEditMode and cleared by exitEditMode. setupRecyclerView's selection toggle and
     * the title updates act only while it is true.
     */
    private boolean editMode = false;    //是否编辑模式

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return setupRefreshLayout();
    }

    public static ListenHistoryFragment newInstance() {
        return new ListenHistoryFragment();
    }

    @Override
    protected boolean shouldShowLoadingOnViewCreated() {
        // No loading state is shown, because initView reads the history directly from
        // presenter.getHistoryList.
        return false;
    }

    @Override
    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_HISTORY;
    }

    @Override
    protected void onLoadMore() {
    }

    protected ListenHistoryAdapter setupRefreshLayout() {
        return new ListenHistoryAdapter(this, dataList);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void initPresenter() {
        presenter = new HistoryPresenter(context, this);
        presenter.init();
    }

    @Override
    public void initView() {
        setMenuMode(4);
        showHeaderState(R.string.nav_history);
        // The presenter's list replaces the dataList contents, and the adapter is then notified.
        List<ListenHistoryModel> historyModels = presenter.getHistoryList();
        dataList.clear();
        dataList.addAll(historyModels);
        adapterWrapper.notifyDataSetChanged();

        // An empty history shows the no-content page. Otherwise updateMenu is deferred by posting
        // it through a Handler rather than run during initView.
        if (dataList.isEmpty()) {
            showPageStatus(BaseFragment.PageViewStatus.NOCONTENT);
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    updateMenu();
                }
            });
        }

        // Entries missing a track or album title request track details by data id, delivered to
        // onTrackLoaded.
        for (ListenHistoryModel historyModel : dataList) {
            if (!isItemComplete(historyModel)) {
                presenter.loadTrackDetail(historyModel.getTrack().getDataId());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The first row's delete flag stands in for edit mode. In that case back exits edit mode
        // and is consumed instead of leaving the screen; an empty list falls through to the
        // default handling.
        if (!dataList.isEmpty() && dataList.get(0).isDeleteEnabled()) {
            exitEditMode();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void showProgress(CharSequence text) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    protected void loadData() {
    }

    @OnClick(R.id.btn_delete)
    void onDeleteClicked() {
        // Nothing happens when no rows are checked. Otherwise the presenter deletes the entries,
        // the rows leave the list, edit mode ends, an emptied list shows the no-content page and
        // updated menu, and a success toast appears.
        List<ListenHistoryModel> checkedItems = getCheckedItems();

        if (!checkedItems.isEmpty()) {
            presenter.deleteHistory(checkedItems);
            dataList.removeAll(checkedItems);
            adapterWrapper.notifyDataSetChanged();
            exitEditMode();
            if (dataList.isEmpty()) {
                showPageStatus(BaseFragment.PageViewStatus.NOCONTENT);
                updateMenu();
            }
            SnackbarUtil.showToast(context, R.string.toast_delete_success);
        }
    }

    @Override
    protected void setupRecyclerView() {
        // Beyond the base setup, each call in edit mode toggles the selection. The first call
        // checks every row, enables delete and shows deselect all; the next unchecks every row,
        // disables delete and shows select all.
        super.setupRecyclerView();
        if (!editMode) {
            return;
        }
        if (!allSelected) {
            for (ListenHistoryModel listenHistoryModel : dataList) {
                listenHistoryModel.setDeleteChecked(true);
            }
            mBtnDelete.setEnabled(true);
            adapterWrapper.notifyDataSetChanged();
            mToolbar.setTitle(R.string.deselect_all);
            allSelected = true;
        } else {
            for (ListenHistoryModel listenHistoryModel : dataList) {
                listenHistoryModel.setDeleteChecked(false);
            }
            mBtnDelete.setEnabled(false);
            adapterWrapper.notifyDataSetChanged();
            mToolbar.setTitle(R.string.select_all);
            allSelected = false;
        }
    }
    @Override
    public Runnable isHeaderVisible() {
        return new Runnable() {
            @Override
            public void run() {
                exitEditMode();
            }
        };
    }

    /**
     * Switches to menu mode 5 with the select-all header, marks every row delete-enabled and
     * unchecked, and shows the delete button disabled. The row reset is skipped for an empty list.
     */
    private void enterEditMode() {
        editMode = true;
        setDisplayHomeAsUp(false);
        showHeaderState(R.string.select_all);
        mToolbar.setTitleTextAppearance(context, R.style.ToolbarTitleTextAppearance);
        setMenuMode(5);
        updateMenu();
        if (!dataList.isEmpty()) {
            for (ListenHistoryModel listenHistoryModel : dataList) {
                listenHistoryModel.setDeleteEnabled(true);
                listenHistoryModel.setDeleteChecked(false);
            }
            mBtnDelete.setEnabled(false);
            mBtnDelete.setVisibility(View.VISIBLE);
            adapterWrapper.notifyDataSetChanged();
        }
    }

    private void exitEditMode() {
        editMode = false;
        setDisplayHomeAsUp(true);
        showHeaderState(R.string.nav_history);
        // Uses menu mode 1 for an empty list and mode 4 otherwise, the same mode initView sets.
        // Clearing both flags on every row also lets onBackPressed see that edit mode has ended.
        setMenuMode(dataList.isEmpty() ? 1 : 4);
        mToolbar.setTitleTextAppearance(context, R.style.TextAppearance_Toolbar_Title);
        updateMenu();
        for (ListenHistoryModel listenHistoryModel : dataList) {
            listenHistoryModel.setDeleteEnabled(false);
            listenHistoryModel.setDeleteChecked(false);
        }
        mBtnDelete.setEnabled(false);
        mBtnDelete.setVisibility(View.INVISIBLE);
        adapterWrapper.notifyDataSetChanged();
    }

    /**
     * Collects the checked rows in list order; the result is empty when none are checked.
     */
    private List<ListenHistoryModel> getCheckedItems() {
        List<ListenHistoryModel> checkedItems = new ArrayList<>();
        for (ListenHistoryModel listenHistoryModel : dataList) {
            if (listenHistoryModel.isDeleteChecked()) {
                checkedItems.add(listenHistoryModel);
            }
        }
        return checkedItems;
    }

    /**
     * Returns true for an empty list as well, since no row is found unchecked.
     */
    private boolean isAllChecked() {
        for (ListenHistoryModel listenHistoryModel : dataList) {
            if (!listenHistoryModel.isDeleteChecked()) {
                return false;
            }
        }
        return true;
    }

    private boolean hasCheckedItems() {
        for (ListenHistoryModel listenHistoryModel : dataList) {
            if (listenHistoryModel.isDeleteChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables delete and, if every row is now checked, sets allSelected; in edit mode it also
     * shows deselect all.
     */
    public void isFooterVisible() {
        mBtnDelete.setEnabled(true);
        if (isAllChecked()) {
            allSelected = true;
            if (editMode) {
                mToolbar.setTitle(R.string.deselect_all);
            }
        }
    }

    /**
     * Disables delete when nothing is checked and clears allSelected, so setupRecyclerView's next
     * toggle checks every row again. In edit mode the title returns to select all.
     */
    public void hideFooterViews() {
        if (!hasCheckedItems()) {
            mBtnDelete.setEnabled(false);
        }
        if (allSelected) {
            allSelected = false;
        }
        if (editMode) {
            mToolbar.setTitle(R.string.select_all);
        }
    }

    private boolean isItemComplete(ListenHistoryModel historyModel) {
        // An entry counts as complete only when both the track title and the album title are
        // non-null and non-empty.
        return !TextUtils.isEmpty(historyModel.getTrack().getTrackTitle())
                && !TextUtils.isEmpty(historyModel.getAlbum().getTitle());
    }

    @Override
    public void onTrackLoaded(Track track, AlbumModel albumModel) {
        for (ListenHistoryModel historyModel : dataList) {
            // Matches by track data id, then replaces the first match's track and album with the
            // loaded ones and refreshes the list.
            if (historyModel.getTrack().getDataId() == track.getDataId()) {
                historyModel.setTrack(track);
                historyModel.setAlbum(albumModel);
                adapterWrapper.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public Runnable refreshOrStop() {
        return new Runnable() {
            @Override
            public void run() {
                // Edit mode is entered only when there are rows to select.
                if (!dataList.isEmpty()) {
                    enterEditMode();
                }
            }
        };
    }
}

/*
 * Shows two storage totals on a settings screen and lets the user wipe either one after a
 * yes/cancel dialog. On start, the downloaded row sums finished downloads with the playing-info
 * cache, and the other row shows FileUtil's cache size. Tapping a row opens the matching
 * confirmation, and confirming runs that deletion on a background AsyncTask before the row's label
 * is reset on the UI thread. The LogoutView and progress callbacks are implemented with empty
 * bodies, so only the two clear rows change anything.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.framework.util.StorageUtils;
import com.ximalaya.ting.android.framework.util.StringUtil;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.LogoutView;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.presenter.SettingsPresenter;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

public class ClearCacheActivity extends ToolBarActivity<SettingsPresenter> implements LogoutView {
    @BindView(R.id.tv_downloaded_size)
    TextView mTvDownloadedSize;
    @BindView(R.id.tv_others_size)
    TextView mTvOthersSize;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_clear_cache;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new SettingsPresenter(this, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        setTitle(R.string.setting_clear_cache);
        // Sizes are measured once, synchronously on the UI thread, when the view is built; a later
        // deletion overwrites the label instead of measuring again.
        refreshFileSize();
    }

    @Override
    public void showProgress(CharSequence message) {

    }

    @Override
    public void hideProgress() {

    }

    private void refreshFileSize() {
        long downloadedFileSize = DownloadTools.getDownloadedFileSize();
        // Both sources are added before formatting, so 3 MB of downloads plus 1 MB of playing-info
        // cache is shown as a single 4 MB figure.
        mTvDownloadedSize.setText(StringUtil.getFriendlyFileSize(downloadedFileSize + StorageUtils.getPlayingInfoCacheSize(this)));
        long cachesSize = FileUtil.getCachesSize();
        mTvOthersSize.setText(StringUtil.getFriendlyFileSize(cachesSize));
    }

    @OnClick({R.id.rl_clear_download, R.id.rl_clear_others})
    public void onRlClearClicked(View view) {
        // Both rows share this handler; any id other than the download row is handled as the
        // other-caches row.
        final boolean isClearDownload = view.getId() == R.id.rl_clear_download;
        CommonDialogBuilder.with(this)
                .setMessage(isClearDownload ? R.string.dialog_delete_all_downloads : R.string.dialog_delete_all_caches)
                .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                    @Override
                    public void onExecute() {
                        // isClearDownload is final so that this callback, and later the AsyncTask,
                        // use the choice made when the row was tapped.
                        doDeleteData(isClearDownload);
                    }
                })
                .setCancelBtn(R.string.dialog_btn_cancel)
                .showConfirm();
    }

    @Override
    public void logoutSuccess(BaseModel baseModel) {

    }

    @Override
    public void logoutFail(String msg) {

    }

    private void doDeleteData(final boolean isClearDownload) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread because the work deletes files; the download branch
                // removes queued and finished task records and then the download files on disk.
                if (isClearDownload) {
                    DownloadTools.removeAllDownloadingTasks();
                    DownloadTools.removeAllDownloadedTasks();
                    StorageUtils.cleanAllDownloadFile(mContext);
                } else {
                    ImageManager.clearSDCardCache();
                    XmPlayerManager instance = XmPlayerManager.getInstance(mContext);
                    // getInstance is checked for null, so the play cache is only cleared when a
                    // player manager is returned.
                    if (instance != null) {
                        instance.clearPlayCache();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the UI thread, so the label can be set here; it is set to
                // a fixed zero string rather than re-measured.
                if (isClearDownload) {
                    mTvDownloadedSize.setText("0.00B");
                } else {
                    mTvOthersSize.setText("0.00B");
                }
            }
        }.execute();
    }
}

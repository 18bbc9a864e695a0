/*
 * Shows one track's title, author and introduction. newInstance stores the track id in arguments,
 * and readArguments reads it back. onRefresh requests the track detail for that id and passes the
 * returned data, or null on error or empty data, to showDetail. showDetail waits for the entry
 * animation, then either fills the title, author and web view, or shows an error toast with the
 * no-content state.
 */
package com.ximalaya.ting.himalaya.fragment.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.RichWebView;

public class TrackRichIntroFragment extends ToolBarNestScrollViewFragment {
    @BindView(R.id.tv_track_title)
    TextView mTrackTitle;
    @BindView(R.id.tv_track_author)
    TextView mTrackAuthor;
    @BindView(R.id.rw_description)
    RichWebView mWebView;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private long trackId;

    public static TrackRichIntroFragment newInstance(long trackId) {
        TrackRichIntroFragment fragment = new TrackRichIntroFragment();
        Bundle args = new Bundle();
        args.putLong("key_track_id", trackId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            trackId = getArguments().getLong("key_track_id");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fra_track_rich_intro;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onRefresh() {
        // An asynchronous call: the callbacks below arrive after onRefresh returns, possibly after
        // the view is gone.
        HttpManager.getInstance().getService().getCurTrackInfo(ApiConstants.getApiTrackDetail(), trackId).enqueue(new HttpCallback<TrackDetailModel>() {
            @Override
            public void onSuccess(TrackDetailModel object) {
                onDetailLoaded(object);
            }

            public void onDetailLoaded(TrackDetailModel model) {
                TrackDetailModel.DataModel db = model.getData();
                // Missing data takes the same null path as a failed request, so showDetail handles
                // both in one place.
                if (db == null) {
                    showDetail((TrackDetailModel.DataModel) null);
                } else {
                    showDetail(db);
                }
            }

            @Override
            public void onError(String code, String msg) {
                showDetail((TrackDetailModel.DataModel) null);
            }
        });
    }


    @Override
    protected void loadData() {

    }

    public void showDetail(final TrackDetailModel.DataModel detail) {
        // Updates are deferred until the animation ends, and canUpdateUi skips them if the
        // fragment can no longer touch its views.
        doAfterAnimation(new IHandleOk() {
            @Override
            public void onReady() {

                if (canUpdateUi()) {
                    setTitleRes(R.string.track_rich_intro_title);
                    // Centres the title approximately: half the screen width minus 70 dp. On a
                    // 1080 px screen at density 3, that is 540 - 210 = 330 px.
                    mToolbar.setTitleMarginStart(BaseUtil.getScreenWidth(mContext) / 2
                            - BaseUtil.dp2px(mContext, 70.0F));
                    TrackDetailModel.DataModel data = detail;
                    if (data != null && data.track != null) {
                        mTrackTitle.setText(data.track.getTitle());
                        // The author row is hidden when there is no user or the nickname is empty.
                        if (detail.user != null && !TextUtils.isEmpty(detail.user.getNickname())) {
                            mTrackAuthor.setText(detail.user.getNickname());
                            mTrackAuthor.setVisibility(View.VISIBLE);
                        } else {
                            mTrackAuthor.setVisibility(View.GONE);
                        }

                        RichWebView.RichWebViewAttr attr = new RichWebView.RichWebViewAttr();
                        attr.fontSize = 16;
                        String richIntro = data.track.getRichIntro();
                        // Falls back to the plain intro when the rich intro is empty.
                        if (TextUtils.isEmpty(richIntro)) {
                            richIntro = data.track.getIntro();
                        }
                        mWebView.setData(richIntro, attr);
                    } else {
                        SnackbarUtil.showToast(mContext, R.string.hint_other_request_error);
                        showPageViewStatus(BaseFragment.PageViewStatus.NOCONTENT);
                    }
                    // Runs in both branches, so the loading indicator always stops once the view
                    // can be updated.
                    stopLoading();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web view's resources. The null check covers a fragment whose views were
        // never bound or were already unbound.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Pull-to-refresh is turned off for this page.
     */
    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }
}

/*
 * Collects a free-text report about an album or an episode and posts it, with the page type and
 * both titles, to the feedback path. Callers open it through start or newInstance, which share one
 * argument layout that readArguments reads back. onClickSubmit ignores empty text and ignores a
 * second post while one is in flight, using mSending. The request is tagged with the fragment so
 * onDestroyView can cancel it.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.base.toast.ToastUtils;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Lets the listener describe a problem with an album (page type 1) or an episode (page type 2);
 * the report goes to the feedback address and the page closes once it was taken.
 */
public class ReportProblemFragment extends ToolBarFragment<IPresenter> {

    /**
     * Sent as the "type" parameter, and also the value readArguments falls back to when the page
     * type is missing.
     */
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_TRACK = 2;

    @BindView(R.id.tv_album_title)
    TextView mTvAlbumTitle;
    @BindView(R.id.tv_track_title)
    TextView mTvTrackTitle;
    @BindView(R.id.et_content)
    EditText mEtContent;

    private int mPageType;
    private String mAlbumTitle;
    private String mTrackTitle;
    /**
     * True from the moment a report is posted until either callback runs; while it is set, submit
     * taps do nothing.
     */
    private boolean mSending;

    /**
     * Adds the view tracking model to the shared arguments. albumTitle fills the header, and an
     * empty trackTitle hides the episode line.
     */
    public static void start(BaseFragment host, int pageType, String albumTitle, String trackTitle,
                             ViewDataModel viewDataModel) {
        FragmentIntent intent = new FragmentIntent(host, ReportProblemFragment.class);
        Bundle bundle = arguments(pageType, albumTitle, trackTitle);
        bundle.putParcelable("key_view_data_model", viewDataModel);
        intent.setArguments(bundle);
        host.startFragment(intent);
    }

    /** The report page for an episode. */
    public static ReportProblemFragment newInstance(String albumTitle, String trackTitle) {
        ReportProblemFragment fragment = new ReportProblemFragment();
        fragment.setArguments(arguments(TYPE_TRACK, albumTitle, trackTitle));
        return fragment;
    }

    /**
     * The one argument layout used by both start and newInstance, so readArguments reads both the
     * same way.
     */
    private static Bundle arguments(int pageType, String albumTitle, String trackTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_page_type", pageType);
        bundle.putString("key_album_title", albumTitle);
        bundle.putString("key_track_title", trackTitle);
        return bundle;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        mPageType = bundle.getInt("key_page_type", TYPE_ALBUM);
        mAlbumTitle = bundle.getString("key_album_title");
        mTrackTitle = bundle.getString("key_track_title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_problem;
    }

    @Override
    protected String getPageType() {
        return "report";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_report_problem);
        mTvAlbumTitle.setText(mAlbumTitle);
        mTvTrackTitle.setText(mTrackTitle);
        // An album report carries no episode title, so the episode line is hidden rather than left
        // blank.
        mTvTrackTitle.setVisibility(TextUtils.isEmpty(mTrackTitle) ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.tv_submit)
    void onClickSubmit() {
        // Trimmed so that input made only of whitespace counts as empty and is never sent.
        String content = mEtContent.getText().toString().trim();
        if (mSending || content.isEmpty()) {
            return;
        }
        mSending = true;
        // Tagging the request with this fragment is what lets onDestroyView cancel it.
        ApiClient.getInstance().post(ApiConstants.PATH_FEEDBACK)
                .tag(this)
                .param("type", mPageType)
                .param("albumTitle", mAlbumTitle)
                .param("trackTitle", mTrackTitle == null ? "" : mTrackTitle)
                .param("content", content)
                .execute(new ApiCallback<BaseModel>() {
                    @Override
                    protected void onSuccess(BaseModel response) {
                        // Cleared whether or not the page can still update, so the flag never
                        // stays set after an answer.
                        mSending = false;
                        if (canUpdateUi()) {
                            ToastUtils.showToast(getContext(), R.string.toast_report_sent);
                            // The page closes only after the server accepted the report.
                            finishFragment();
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        mSending = false;
                        if (canUpdateUi()) {
                            // Shows the server's message; the page stays open with the typed text
                            // kept, so the listener can send again.
                            ToastUtils.showToast(getContext(), response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancels a report still in flight before the view is torn down, so no callback arrives
        // for views that are gone.
        ApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }
}

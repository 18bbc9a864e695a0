/*
 * Callbacks for an episode edit screen: progress display and the stored cover after an upload.
 * Failures are reported apart: a cover that could not be stored arrives as onSaveFailed, a
 * rejected submit as onSubmitFailed.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.response.ugc.TrackCoverUploadResult;

/**
 * The episode editor, as EpisodeEditPresenter sees it.
 */
public interface EpisodeEditView {
    void showProgress(CharSequence message);

    void hideProgress();

    void onCoverUploaded(TrackCoverUploadResult result);

    /** The new cover could not be stored, so the edit was not sent. */
    void onSaveFailed(String code, String message);

    /** The edit was saved. */
    void toggleRefresh();

    void onSubmitFailed(String code, String message);
}

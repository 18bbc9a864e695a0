/*
 * Callbacks for an album edit screen. The presenter shows progress, then delivers either the
 * album's server copy or an error. It also reports a cover upload's result or failure, and finally
 * whether the submitted edit was saved, success arriving as toggleRefresh.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.ugc.AlbumCoverUploadResult;

/**
 * The album editor, as AlbumEditPresenter sees it.
 */
public interface AlbumEditView {
    void showProgress(CharSequence text);

    void hideProgress();

    /** The album as the server has it (title, category, country, language...). */
    void showAlbum(AlbumModel album);

    void showError(String code, String message);

    void onCoverUploaded(AlbumCoverUploadResult uploadResult);

    void onCoverUploadFailed(String code, String message);

    /** The edit was saved. */
    void toggleRefresh();

    void onSubmitFailed(String code, String message);
}

/*
 * Edits an album's title, category and cover, then submits the result through AlbumEditPresenter.
 * Argument values fill the screen first, then the presenter's showAlbum replaces them with the
 * fetched album. A non-null country is treated as proof the details have loaded, and category
 * choice and submit refetch until then. A picked cover is uploaded before submit, and its storage
 * path is kept so a retry skips the upload. The submitting flag blocks double posts. exitAllowed
 * lets the screen close without the unsaved-changes dialog.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.Blur;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.callback.AlbumEditView;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.ugc.AlbumCoverUploadResult;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment;
import com.ximalaya.ting.himalaya.fragment.category.CategoryChooseFragment;
import com.ximalaya.ting.himalaya.listener.FragmentResultListener;
import com.ximalaya.ting.himalaya.manager.CameraUtil;
import com.ximalaya.ting.himalaya.presenter.AlbumEditPresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

/**
 * Edit album.
 */
public class AlbumEditFragment extends ToolBarNestScrollViewFragment<AlbumEditPresenter> implements
        AlbumEditView {
    @BindView(R.id.iv_album_cover_bg)
    ImageView mIvAlbumCoverBg;
    @BindView(R.id.iv_album_cover)
    ImageView mIvAlbumCover;
    @BindView(R.id.et_album_title)
    EditText mEtAlbumTitle;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.tv_submit)
    TextView mBtnSubmit;
    private CommonProgressDialog progressDialog;


    /**
     * Starts empty so readArguments can fill it. showAlbum later replaces it with the fetched
     * copy, which is the baseline that hasChanges compares against.
     */
    private AlbumModel album = new AlbumModel();
    /**
     * File path from the last camera request. onActivityResult needs it to read the photo back.
     */
    private String cameraPhotoPath;
    /**
     * Storage path returned by a finished cover upload. It is null while a picked cover still
     * needs uploading.
     */
    private String uploadedCoverPath;
    /**
     * Cover chosen from the gallery or camera. Any non-null value counts as an unsaved change.
     */
    private Bitmap pickedCover;

    /**
     * Zero means no category was picked here, so the album's own category is used.
     */
    private long selectedCategoryId = 0;

    private boolean exitAllowed = false;
    // submitting now do not post again
    private boolean submitting = false;

    public static AlbumEditFragment newInstance(final long albumId) {
        return newInstance(albumId, "", "", "");
    }

    public static AlbumEditFragment newInstance(final long albumId, String coverPath, String albumTitle, String category) {
        AlbumEditFragment fragment = new AlbumEditFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        args.putString("key_cover_path", coverPath);
        args.putString("key_album_title", albumTitle);
        args.putString("key_category", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the argument values before fetching, so the title and cover show while the request
     * runs.
     */
    @Override
    public void initView() {
        setTitleRes(R.string.nav_edit_album);
        bindAlbumToViews();
        presenter.fetchAlbum(album.getAlbumId(), true);
    }

    @OnClick(R.id.iv_album_cover)
    public void onAlbumCoverClicked() {
        // The dialog's item order sets the action index used below: 0 is the gallery and 1 is the
        // camera.
        final CommonBottomDialogFragment dialog = CommonBottomDialogFragment.newInstance(new
                CommonDialogModel(new int[]{R.string
                .choose_from_album, R.string
                .camera}));
        dialog.show(getFragmentManager(), "CommonBottomDialogFragment");//显示dialog
        dialog.setItemClickListener(new BaseRecyclerAdapter.IRecycleItemClickListener<BaseDialogModel>() {
            @Override
            public void onItemClick(View view, BaseDialogModel data, int action) {
                if (action == 0) {
                    // 从相册
                    CameraUtil.getGalaryPicNoCompress(AlbumEditFragment.this);
                    dialog.dismissAllowingStateLoss();
                } else if (action == 1) {
                    // 拍照
                    cameraPhotoPath = CameraUtil.takePhotoNoCompress(AlbumEditFragment.this);
                    dialog.dismissAllowingStateLoss();
                }

            }

            @Override
            public void onItemLongClick(View view, BaseDialogModel data, int action) {
            }
        });
    }

    @OnClick(R.id.ll_outside)
    void onClickOutside() {
        InputUtil.hideSoftInput(mEtAlbumTitle);
    }

    @OnClick(R.id.fl_category)
    public void onCategoryClicked() {
        // album details not loaded yet, fetch them again
        if (album.getCountry() == null) {
            presenter.fetchAlbum(album.getAlbumId(), true);
        } else {
            // Opens the chooser on the category picked here if there is one, otherwise on the
            // album's current category.
            CategoryChooseFragment fragment = CategoryChooseFragment.newInstance(
                    album.getLanguage(), album.getCountry(), selectedCategoryId == 0 ?
                            album.getCategoryId() : selectedCategoryId);
            fragment.setResultListener(new FragmentResultListener() {
                @Override
                public void onFragmentResult(Class<?> fromFragment,
                                             Object... data) {
                    // Any result that is not exactly a Long id and a String name is ignored,
                    // leaving the current choice unchanged.
                    if ((data != null) && (data.length == 2) && (data[0] instanceof Long) && (data[1] instanceof String)) {
                        selectedCategoryId = (long) data[0];
                        String categoryName = (String) data[1];
                        mTvCategory.setText(categoryName);
                    }
                }
            });
            startFragment(fragment);
        }
    }

    @OnClick(R.id.tv_submit)
    public void onSubmitClicked() {
        // Without loaded details the update cannot be built, so details are fetched again and
        // nothing is sent.
        if (album.getCountry() == null) {
            presenter.fetchAlbum(album.getAlbumId(), true);
            return;
        }
        // already submitting, just show the progress again
        if (submitting) {
            showProgress("");
        } else if (!hasChanges()) {
            // unchanged, just exit
            exitAllowed = true;
            finishFragment();
        } else if (pickedCover != null && uploadedCoverPath == null) {
            // upload cover before submit
            presenter.uploadCoverAndSubmit(pickedCover, buildUpdatedAlbum());
            submitting = true;
        } else {
            // submit immediately
            presenter.submitAlbum(buildUpdatedAlbum());
            submitting = true;
        }
    }

    @Override
    public void showAlbum(AlbumModel album) {
        this.album = album;
        bindAlbumToViews();
    }

    @Override
    public void showError(String code, String message) {
        SnackbarUtil.showToast(context, message);
    }

    /**
     * The text argument is ignored. The dialog is created once and reused, and nothing is shown
     * once the UI can no longer be updated.
     */
    @Override
    public void showProgress(CharSequence text) {
        if (canUpdateUi()) {
            if (progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.delayShow();
            }
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCoverUploaded(AlbumCoverUploadResult uploadResult) {
        // Storing the path makes a later submit skip the upload branch in onSubmitClicked.
        uploadedCoverPath = uploadResult.getStoragePath();
    }

    @Override
    public void onCoverUploadFailed(String code, String message) {
        // Clearing the flag lets the user press submit again.
        submitting = false;
        SnackbarUtil.showToast(context, message);
    }

    /**
     * Sets exitAllowed before closing so the discard prompt in onBackPressed is skipped.
     */
    @Override
    public void toggleRefresh() {
        submitting = false;
        exitAllowed = true;
        finishFragment();
    }

    @Override
    public void onSubmitFailed(String code, String message) {
        submitting = false;
        SnackbarUtil.showToast(context, message);
    }

    /**
     * Null title or category leaves the views as they are. An empty string from the arguments
     * still overwrites them.
     */
    private void bindAlbumToViews() {
        if (album.getTitle() != null) {
            mEtAlbumTitle.setText(album.getTitle());
            // Puts the cursor at the end of the filled-in title.
            mEtAlbumTitle.setSelection(mEtAlbumTitle.length());
        }

        if (album.getCategoryName() != null) {
            mTvCategory.setText(album.getCategoryName());
        }

        ImageManager.from(context).displayImage(
                null,
                mIvAlbumCover, getCoverUrl(),
                R.mipmap.bg_big_default,
                createCoverCallback(AlbumEditFragment.this));
    }

    /**
     * The callback is static and holds the fragment only weakly, so a slow image load does not
     * keep a closed fragment alive. It returns early once the fragment is gone or can no longer
     * update its UI.
     */
    private static ImageManager.DisplayCallback createCoverCallback(final AlbumEditFragment fragment) {
        final WeakReference<AlbumEditFragment> fragmentReference = new WeakReference<>(fragment);
        return new ImageManager.DisplayCallback() {
            @Override
            public void onCompleteDisplay(String url, Bitmap loadedBitmap) {
                if (fragmentReference.get() == null) {
                    return;
                }
                AlbumEditFragment frag = fragmentReference.get();
                if (!frag.canUpdateUi()) {
                    return;
                }
                Bitmap bitmap;
                // Uses the default placeholder when loading failed, so the blurred background is
                // still set.
                if (loadedBitmap == null) {
                    bitmap = BitmapFactory.decodeResource(frag.getResources(), R.mipmap.bg_big_default);
                } else {
                    bitmap = loadedBitmap;
                }
                Bitmap bg = Blur.fastBlur(frag.getContext(), bitmap, 10, 30);
                frag.mIvAlbumCoverBg.setImageBitmap(bg);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null bitmap replaces the cover and clears uploadedCoverPath, so the next submit
        // uploads the new image.
        Bitmap b = CameraUtil.onActivityResulted(requestCode, resultCode, data, cameraPhotoPath);
        if (b != null) {
            mIvAlbumCover.setImageBitmap(b);
            Bitmap bg = Blur.fastBlur(getContext(), b, 10, 30);
            mIvAlbumCoverBg.setImageBitmap(bg);
            pickedCover = b;
            uploadedCoverPath = null;
        }
        // the camera request is done, forget its photo path
        if (requestCode == 272) {
            cameraPhotoPath = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        InputUtil.hideSoftInput(mEtAlbumTitle);
        // Returning false lets normal back handling close the screen. Returning true consumes the
        // press while the discard dialog is shown.
        if (exitAllowed || !hasChanges()) {
            return false;
        } else {
            CommonDialogBuilder.with(activity)
                    .setMessage(R.string.dialog_edit_not_submitted)
                    .setOkBtn(R.string.dialog_btn_discard, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            exitAllowed = true;
                            finishFragment();
                        }
                    })
                    .setCancelBtn(R.string.dialog_btn_cancel)
                    .showConfirm();
            return true;
        }
    }

    public SlidingUpPanelLayout.PanelState getPanelState() {
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    /**
     * Missing keys fall back to 0 or an empty string.
     */
    @Override
    protected void readArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            album.setAlbumId(args.getLong("album_id", 0));
            album.setTitle(args.getString("key_album_title", ""));
            album.setCoverOrigin(args.getString("key_cover_path", ""));
            album.setCategoryName(args.getString("category_name", ""));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_edit;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initPresenter() {
        presenter = new AlbumEditPresenter(context, this);
        presenter.start();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    /**
     * A picked cover, a title differing from the baseline, or a picked category that differs all
     * count as changes. A null baseline title always counts as changed, because equals(null) is
     * false.
     */
    private boolean hasChanges() {
        return pickedCover != null ||
                !mEtAlbumTitle.getText().toString().equals(album.getTitle()) ||
                (selectedCategoryId != 0 && selectedCategoryId != album.getCategoryId());
    }

    /**
     * Picks the first non-empty cover in the order original, large, middle. If all are empty it
     * uses an empty string.
     */
    private String getCoverUrl() {
        String url;
        if (!TextUtils.isEmpty(album.getCoverOrigin())) {
            url = album.getCoverOrigin();
        } else if (!TextUtils.isEmpty(album.getCoverLarge())) {
            url = album.getCoverLarge();
        } else if (!TextUtils.isEmpty(album.getCoverMiddle())) {
            url = album.getCoverMiddle();
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Copies the unedited fields from the loaded album and takes the title from the text field.
     * The cover is set to uploadedCoverPath as it is at call time. The category is the one picked
     * here, or the album's own when none was picked.
     */
    private AlbumModel buildUpdatedAlbum() {
        AlbumModel model = new AlbumModel();
        model.setAlbumId(album.getAlbumId());
        model.setTitle(mEtAlbumTitle.getText().toString());
        model.setCustomSubTitle(album.getCustomSubTitle());
        model.setIntroRich(album.getIntroRich());
        model.setCoverOrigin(uploadedCoverPath);
        model.setLanguage(album.getLanguage());
        model.setCountry(album.getCountry());
        model.setCategoryId(selectedCategoryId == 0 ?
                album.getCategoryId() : selectedCategoryId);
        model.setPublic(album.isPublic());
        model.setRecordsDesc(album.isRecordsDesc());
        return model;
    }
}

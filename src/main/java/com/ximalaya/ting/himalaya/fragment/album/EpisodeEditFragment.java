/*
 * Lets the user change one track's title, album and cover, then sends the edit through
 * EpisodeEditPresenter. Arguments from newInstance supply the original values, initView shows
 * them, and hasUnsavedChanges compares the current fields with those originals to decide whether
 * submitting or leaving has anything to do. A new cover arrives in onActivityResult as a bitmap
 * and is uploaded before or along with the edit, and its server image id is kept in coverImageId.
 * The submitting and discarded flags are shared between the click handlers and the presenter
 * callbacks that end or fail a submission.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.Blur;
import com.ximalaya.ting.android.framework.view.image.RoundImageView;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.EpisodeEditView;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.himalaya.data.response.ugc.TrackCoverUploadResult;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarNestScrollViewFragment;
import com.ximalaya.ting.himalaya.listener.FragmentResultListener;
import com.ximalaya.ting.himalaya.manager.CameraUtil;
import com.ximalaya.ting.himalaya.presenter.EpisodeEditPresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.CommonBottomDialogFragment;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.himalaya.widget.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

public class EpisodeEditFragment extends ToolBarNestScrollViewFragment<EpisodeEditPresenter>
  implements EpisodeEditView
{
  @BindView(R.id.tv_submit)
  TextView mBtnSubmit;
  @BindView(R.id.et_track_title)
  EditText mEtTrackTitle;
  @BindView(R.id.iv_track_cover)
  RoundImageView mIvTrackCover;
  @BindView(R.id.iv_track_cover_bg)
  ImageView mIvTrackCoverBg;
  @BindView(R.id.tv_album)
  TextView mTvAlbum;
  /**
   * Album chosen for the track; it starts as the argument value and is replaced by the album
   * chooser's result.
   */
  private long albumId;
  private String albumTitle = "";
  /**
   * Photo file path returned when the camera is launched, kept until onActivityResult so the
   * captured image can be read back.
   */
  private String cameraPhotoPath;
  /**
   * Non-null only after the user picks a new cover on this screen, and its presence alone counts
   * as an unsaved change.
   */
  private Bitmap coverBitmap;
  private String coverPath = "";
  private boolean discarded = false;
  /**
   * Server id of the uploaded cover; -1 means the current cover bitmap, if any, has not been
   * uploaded yet.
   */
  private long coverImageId = -1L;
  private CommonProgressDialog progressDialog;
  /**
   * True from the moment a submit request is sent until a failure callback or toggleRefresh clears
   * it, so repeat taps do not send a second request.
   */
  private boolean submitting = false;
  private long trackId;
  private String trackTitle = "";

  /**
   * A null argument leaves that view as the layout has it. The title cursor is placed after the
   * last character so typing appends.
   */
  private void bindTrackInfo(String coverUrl, String title, String albumName)
  {
    if (title != null)
    {
      this.mEtTrackTitle.setText(title);
      this.mEtTrackTitle.setSelection(title.length());
    }
    if (albumName != null)
      this.mTvAlbum.setText(albumName);
    // The remote cover goes into the round view with the default image as placeholder, and the
    // callback then blurs the loaded image into the background view.
    if (coverUrl != null)
      ImageManager.from(this.mContext).displayImage(null, this.mIvTrackCover, coverUrl, R.mipmap.bg_big_default, createCoverCallback(this));
  }

  // Holds the fragment weakly so a late image load does not keep it alive.
  private static ImageManager.DisplayCallback createCoverCallback(EpisodeEditFragment fragment)
  {
    final WeakReference fragmentRef = new WeakReference(fragment);
    return new ImageManager.DisplayCallback()
    {
      @Override
      public void onCompleteDisplay(String url, Bitmap bitmap)
      {
        if (fragmentRef.get() != null)
        {
          EpisodeEditFragment target = (EpisodeEditFragment)fragmentRef.get();
          // The load may finish after the views are gone, so both the reference and canUpdateUi
          // are checked before the background is set.
          if (target.canUpdateUi())
          {
            // A failed load still gets a blurred background, made from the same default image used
            // as the placeholder.
            if (bitmap == null)
              bitmap = BitmapFactory.decodeResource(target.getResources(), R.mipmap.bg_big_default);
            target.mIvTrackCoverBg.setImageBitmap(Blur.fastBlur(target.getContext(), bitmap, 10, 30));
          }
        }
      }
    };
  }

  /**
   * Compares the displayed values with the originals from the arguments. For example, keeping the
   * title but picking another album makes the album label differ from albumTitle, so this returns
   * true. The album check uses the label text, not albumId.
   */
  private boolean hasUnsavedChanges()
  {
    return (this.coverBitmap != null) || (!this.mEtTrackTitle.getText().toString().equals(this.trackTitle)) || (!this.mTvAlbum.getText().toString().equals(this.albumTitle));
  }

  /**
   * Keys written here must match those read in readArguments; the album id uses "album_id" while
   * the others carry the "key_" prefix.
   */
  public static EpisodeEditFragment newInstance(long trackId, String coverPath, String trackTitle, long albumId, String albumTitle)
  {
    EpisodeEditFragment fragment = new EpisodeEditFragment();
    Bundle bundle = new Bundle();
    bundle.putLong("key_track_id", trackId);
    bundle.putString("key_cover_path", coverPath);
    bundle.putString("key_track_title", trackTitle);
    bundle.putLong("album_id", albumId);
    bundle.putString("key_album_title", albumTitle);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_episode_edit;
  }

  public SlidingUpPanelLayout.PanelState getPanelState()
  {
    return SlidingUpPanelLayout.PanelState.HIDDEN;
  }

  @Override
  protected void initPresenter()
  {
    this.mPresenter = new EpisodeEditPresenter(this.mContext, this);
    this.mPresenter.init();
  }

  @Override
  public void initView()
  {
    setTitleRes(R.string.nav_edit_episode);
    // Relies on readArguments having already copied the arguments into these fields.
    bindTrackInfo(this.coverPath, this.trackTitle, this.albumTitle);
  }

  @Override
  protected boolean isSwipeEnabled()
  {
    return false;
  }

  @Override
  protected void loadData()
  {
  }

  @OnClick({2131755385})
  void onClickChooseAlbum()
  {
    // The current album id is passed so the chooser can start from it.
    AlbumChooseFragment chooseFragment = AlbumChooseFragment.newInstance(this.albumId);
    chooseFragment.setFragmentResultListener(new FragmentResultListener()
    {
      // The chooser hands back the picked album's id and title.
      @Override
      public void onFragmentResult(Class<?> source, Object[] results)
      {
        // A result of any other shape is ignored and the album stays unchanged. Updating the label
        // is what lets hasUnsavedChanges notice the switch.
        if ((results != null) && (results.length == 2) && ((results[0] instanceof Long)) && ((results[1] instanceof String)))
        {
          EpisodeEditFragment.this.albumId = ((Long)results[0]).longValue();
          EpisodeEditFragment.this.mTvAlbum.setText((String)results[1]);
        }
      }
    });
    startFragment(chooseFragment);
  }

  @OnClick({2131755241})
  void onClickOutside()
  {
    InputUtil.hideSoftInput(this.mEtTrackTitle);
  }

  @Override
  public void onCoverUploaded(TrackCoverUploadResult result)
  {
    // Once this is set, a later tap on submit takes the plain submitTrack branch, so a retry after
    // a failed submit does not upload the same cover again.
    this.coverImageId = result.getImageId();
  }

  @Override
  public void onSaveFailed(String code, String message)
  {
    // Clearing the flag lets the user tap submit again.
    this.submitting = false;
    SnackbarUtil.showToast(this.mContext, message);
  }

  @Override
  public void onSubmitFailed(String code, String message)
  {
    this.submitting = false;
    SnackbarUtil.showToast(this.mContext, message);
  }

  /**
   * Chooses among four outcomes in order. A request already running only shows progress again.
   * With no changes, the screen closes with discarded set so back does not prompt. A new cover
   * without an image id is uploaded together with the edit. Otherwise only the edit is sent.
   */
  @OnClick({2131755371})
  public void onSubmitClicked()
  {
    if (this.submitting)
      showProgress("");
    else if (!hasUnsavedChanges())
    {
      this.discarded = true;
      finishFragment();
    }
    else if ((this.coverBitmap != null) && (this.coverImageId == -1L))
    {
      // A new cover has not been uploaded yet, so upload it together with the edit.
      this.mPresenter.uploadCoverAndSubmit(this.coverBitmap, this.trackId, this.albumId, this.mEtTrackTitle.getText().toString());
      // Set after the call and cleared again by onSubmitFailed, onSaveFailed or toggleRefresh.
      this.submitting = true;
    }
    else
    {
      // The -1 sentinel becomes null, so the presenter gets no image id when no cover was
      // uploaded.
      String imageId = this.coverImageId == -1L ? null : String.valueOf(this.coverImageId);
      this.mPresenter.submitTrack(this.trackId, this.albumId, imageId, this.mEtTrackTitle.getText().toString());
      this.submitting = true;
    }
  }

  @OnClick({2131755383})
  public void onTrackCoverClicked()
  {
    // The order of the options here fixes the positions that handleItemClick reads.
    final CommonBottomDialogFragment dialog = CommonBottomDialogFragment.newInstance(new CommonDialogModel(new int[] { R.string.choose_from_album, R.string.camera }));
    dialog.show(getFragmentManager(), "CommonBottomDialogFragment");
    dialog.setItemClickListener(new BaseRecyclerAdapter.IRecycleItemClickListener()
    {
      @Override
      public void onItemClick(View view, Object item, int position)
      {
        handleItemClick(view, (BaseDialogModel)item, position);
      }

      @Override
      public void onItemLongClick(View view, Object item, int position)
      {
        handleItemLongClick(view, (BaseDialogModel)item, position);
      }

      // Item 0 picks from the gallery, item 1 takes a photo.
      public void handleItemClick(View view, BaseDialogModel model, int position)
      {
        // The sheet is dismissed first so it is not left open behind the gallery or camera screen.
        dialog.dismissAllowingStateLoss();
        if (position == 0)
          CameraUtil.getGalaryPicNoCompress(EpisodeEditFragment.this);
        else if (position == 1)
          EpisodeEditFragment.this.cameraPhotoPath = CameraUtil.takePhotoNoCompress(EpisodeEditFragment.this);
      }

      public void handleItemLongClick(View view, BaseDialogModel model, int position)
      {
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // CameraUtil turns the result into a cover bitmap, or null when it gives none, and uses the
    // saved camera path for a photo just taken.
    Bitmap bitmap = CameraUtil.onActivityResulted(requestCode, resultCode, data, this.cameraPhotoPath);
    if (bitmap != null)
    {
      this.mIvTrackCover.setImageBitmap(bitmap);
      this.mIvTrackCoverBg.setImageBitmap(Blur.fastBlur(getContext(), bitmap, 10, 30));
      this.coverBitmap = bitmap;
      // Reset so the next submit uploads this new bitmap instead of reusing an id from an earlier
      // upload.
      this.coverImageId = -1L;
    }
    // For this request code the saved photo path is dropped whether or not a bitmap came back.
    if (requestCode == 272)
      this.cameraPhotoPath = null;
  }

  @Override
  public boolean onBackPressed()
  {
    boolean handled;
    InputUtil.hideSoftInput(this.mEtTrackTitle);
    // The discarded flag skips the prompt once leaving has already been chosen. Returning true
    // consumes the back press while the confirm dialog is open; returning false leaves the press
    // to the caller.
    if ((!this.discarded) && (hasUnsavedChanges()))
    {
      handled = true;
      CommonDialogBuilder.with(this.mActivity).setMessage(R.string.dialog_edit_not_submitted).setOkBtn(R.string.dialog_btn_discard, new CommonDialogBuilder.DialogCallback()
      {
        @Override
        public void onExecute()
        {
          EpisodeEditFragment.this.discarded = true;
          EpisodeEditFragment.this.finishFragment();
        }
      }).setCancelBtn(R.string.dialog_btn_cancel).showConfirm();
    }
    else
      handled = false;
    return handled;
  }

  @Override
  public void showProgress(CharSequence message)
  {
    if (canUpdateUi())
    {
      // The dialog is created on first use and then reused, and the isShowing check keeps a second
      // tap from scheduling another show.
      if (this.progressDialog == null)
        this.progressDialog = new CommonProgressDialog(this.mContext);
      if (!this.progressDialog.isShowing())
        this.progressDialog.delayShow();
    }
  }

  @Override
  public void toggleRefresh()
  {
    // Clears the busy flag and sets discarded so that closing the screen raises no unsaved-changes
    // prompt.
    this.submitting = false;
    this.discarded = true;
    finishFragment();
  }

  @Override
  public void hideProgress()
  {
    // Null when showProgress never ran, because the dialog is created lazily.
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
  }

  @Override
  protected void readArguments()
  {
    if (getArguments() != null)
    {
      // Missing values fall back to 0 ids and empty strings, which keeps the equals checks in
      // hasUnsavedChanges from meeting null.
      this.trackId = getArguments().getLong("key_track_id", 0L);
      this.coverPath = getArguments().getString("key_cover_path", "");
      this.trackTitle = getArguments().getString("key_track_title", "");
      this.albumId = getArguments().getLong("album_id", 0L);
      this.albumTitle = getArguments().getString("key_album_title", "");
    }
  }
}

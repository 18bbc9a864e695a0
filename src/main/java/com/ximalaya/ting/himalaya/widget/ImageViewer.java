/*
 * Shows a list of images as swipeable, zoomable pages in a full-screen popup, with buttons to save
 * the current image and to load its original-size version. The constructor builds the popup and
 * pager once, setData or setImageUrls supplies the urls and resizes the per-page arrays, and show
 * then opens the popup at a page. Each page loads its large url, or its origin url once the user
 * has chosen it or it is already cached, through the shared url list, the per-page load flags and
 * the page views the adapter records. Saving downloads the bitmap and writes it on a background
 * task that reports back through a weak reference.
 */
package com.ximalaya.ting.himalaya.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.framework.util.BitmapUtils;
import com.ximalaya.ting.android.framework.util.CustomToast;
import com.ximalaya.ting.android.framework.util.FileUtil;
import com.ximalaya.ting.android.framework.util.StorageUtils;
import com.ximalaya.ting.android.framework.view.pageindicator.CirclePageIndicator;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 专门用来预览图片的类
 */
public class ImageViewer implements ViewPager.OnPageChangeListener,
		OnClickListener, OnLongClickListener {

	private static final String TAG = ImageViewer.class.getSimpleName();
	private PopupWindow mPopupWindow;
	private Context mContext;
	private ViewPager mViewPager;
	private ImageAdapter mImageAdapter;
	/**
	 * Pages come from this list; the adapter counts zero pages while it is null.
	 */
	private List<ImageUrl> mImageUrls;
	private View mContent;
	/**
	 * One flag per page, set by that page's first display callback and cleared by destroyItem, so
	 * the spinner shows again for a rebuilt page that has not loaded.
	 */
	private boolean[] mFirstLoadComplete;
	/**
	 * Views indexed by page position, filled by instantiateItem so an origin download can put its
	 * bitmap on the page that asked for it.
	 */
	private ImageView[] mIvs;

	private RelativeLayout mMainLayout;
	private boolean mIsHasDismissAnimation = false;
	private ImageView mSaveBtn;
	private TextView mTvBrowseOrigin;
	private ProgressBar mProgressBar;
	private CirclePageIndicator mIndicator;
	/**
	 * Once set, each new page stretches its image with FIT_XY and the pager is resized to wrap its
	 * content.
	 */
	private boolean isCenterInside = false;
	/**
	 * Set by a browse-origin click and cleared by onPageSelected, so a finished origin download
	 * fades the button only if the page has not changed meanwhile.
	 */
	private boolean shouldHideBrowserOrigin;
	/**
	 * Blocks a second origin download while one runs; the download callback clears it.
	 */
	private boolean mIsLoadingOrigin;

	public ImageViewer(Context context) {
		this.mContext = context;
		init();
	}

	/**
	 * 带URL的显示图片初始化
	 */
	public void setData(List<String> urls) {
		// A null or empty list leaves the current images untouched.
		if(urls == null || urls.size() == 0) return;
		List<ImageUrl> imageUrls = getImageUrls(urls);
		setImageUrls(imageUrls);
	}

	@Nullable
	public List<ImageUrl> getImageUrls(List<String> urls) {
		if (urls == null || urls.size() == 0) {
			return null;
		}
		// Each url becomes a large url with no origin url, so isLoadOrigin is false for these
		// entries and the browse-origin button stays hidden.
		List<ImageUrl> imageUrls = new ArrayList<>();
		for (String largeUrl : urls) {
			ImageUrl imageUrl = new ImageUrl();
			imageUrl.largeUrl = largeUrl;
			imageUrls.add(imageUrl);
		}
		return imageUrls;
	}

	/**
	 * The SerializedName keys let Gson fill the two urls from JSON objects keyed data-large and
	 * data-origin.
	 */
	public static class ImageUrl {
		@SerializedName("data-large")
		public String largeUrl;

		@SerializedName("data-origin")
		public String originUrl;

		boolean browseOriginChosen;//是否选择浏览原始图
	}

	public void setImageUrls(List<ImageUrl> imageUrls) {
		// The indicator shows only for more than one image, e.g. two urls show it and one hides
		// it.
		setImageUrls(imageUrls, imageUrls != null && imageUrls.size() > 1);
	}
	public void setImageUrls(List<ImageUrl> imageUrls, boolean isShowIndicator) {
		this.mImageUrls = imageUrls;
		setIndicatorVisible(isShowIndicator);
		// The arrays are resized to the new list, dropping flags and views of the old one; a null
		// list keeps the old arrays.
		if (imageUrls != null) {
			mFirstLoadComplete = new boolean[imageUrls.size()];
			mIvs = new ImageView[imageUrls.size()];
		}
		// Since getItemPosition returns POSITION_NONE, this rebuilds every page.
		mImageAdapter.notifyDataSetChanged();
	}

	public void setData(List<String> urls, boolean isShowIndicator) {
		if(urls == null || urls.size() == 0) return;
		List<ImageUrl> imageUrls = getImageUrls(urls);
		setImageUrls(imageUrls, isShowIndicator);
	}

	public void setPictureCenterInside() {
		isCenterInside = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pager_image:
				dismiss();
				break;
			case R.id.layout:
				dismiss();
				break;
			case R.id.save_btn:
				savePhoto(getImageUrl(mViewPager.getCurrentItem()));
				break;
			case R.id.tv_browse_origin:
				if(mIsLoadingOrigin) return;
				mIsLoadingOrigin = true;
				final int position = mViewPager.getCurrentItem();
				// Setting the flag first makes getImageUrl return the origin url below, and any
				// later rebuild of this page uses it too.
				mImageUrls.get(position).browseOriginChosen = true;
				mProgressBar.setVisibility(View.VISIBLE);
				shouldHideBrowserOrigin = true;
				// The final position keeps the bitmap on the page that was clicked even if the
				// user swipes away before it arrives.
				ImageManager.from(mContext).downloadBitmap(getImageUrl(position), null, new ImageManager.DisplayCallback() {
					@Override
					public void onCompleteDisplay(String url, Bitmap bitmap) {
						if (bitmap != null) {
							mIvs[position].setImageBitmap(bitmap);
							if(shouldHideBrowserOrigin) {
								mTvBrowseOrigin.setText("load complete");
								// The one-second fade plays on a view already marked invisible, so
								// it ends hidden.
								AlphaAnimation animation = new AlphaAnimation(1,0);
								animation.setDuration(1000);
								mTvBrowseOrigin.startAnimation(animation);
								mTvBrowseOrigin.setVisibility(View.INVISIBLE);
							}
						} else {
							SnackbarUtil.showToast(mContext, "load origin photo failed");
						}
						// Runs on success and failure alike, releasing the lock for the next
						// click.
						mProgressBar.setVisibility(View.INVISIBLE);
						mIsLoadingOrigin = false;
					}
				}, false);
				break;

			default:
				break;
		}
	}


	/**
	 * 显示
	 */
	public void show(int position, View contentView) {
		// Restores a fully opaque background on every show.
		mMainLayout.getBackground().setAlpha(255);
		// The popup is attached only when not already showing; a null anchor returns before any
		// page is selected.
		if (!mPopupWindow.isShowing()) {
			if (null == contentView) {
				return;
			}
			mImageAdapter.notifyDataSetChanged();
			try {
				// A bad window token or a null pointer while attaching is swallowed, and the page
				// selection below still runs.
				mPopupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0,
						0);
			} catch (WindowManager.BadTokenException exception) {
			}catch (NullPointerException npe) {
			}
		}
		// An out-of-range position leaves the pager on its current page.
		if (mImageUrls != null && position < mImageUrls.size()) {
			mViewPager.setCurrentItem(position);
		}
		showOrHideBrowseOrigin(position);
		// The spinner stays until this page's first display callback hides it.
		if (!mFirstLoadComplete[position]) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 新建一个mPopupWindow窗口，并且给控件赋值
	 */
	private void init() {
		// init is called only from the constructor, and the null check keeps the views from being
		// built twice.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mContext);
			mContent = View.inflate(mContext, R.layout.layout_photo_view_page,null);
			mPopupWindow.setContentView(mContent);

			mMainLayout = (RelativeLayout) mContent.findViewById(R.id.layout);
			mMainLayout.setOnClickListener(this);

			mIndicator = (CirclePageIndicator) mContent.findViewById(R.id.indicator_dot);

			mProgressBar = (ProgressBar) mContent.findViewById(R.id.pb_loading);

			mViewPager = (ViewPager) mContent.findViewById(R.id.pager_image);

			mSaveBtn = (ImageView) mContent.findViewById(R.id.save_btn);
			mTvBrowseOrigin = (TextView) mContent.findViewById(R.id.tv_browse_origin);
			mSaveBtn.setOnClickListener(this);
			mTvBrowseOrigin.setOnClickListener(this);

			mImageAdapter = new ImageAdapter();
			mViewPager.setAdapter(mImageAdapter);
			mViewPager.addOnPageChangeListener(this);
			mIndicator.setViewPager(mViewPager);

			mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);

			// 点击外面，会消失掉
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Snackbars shown from the viewer are removed when the popup closes.
					CustomToast.dismissSnackbar();
				}
			});
		}
	}

	public void setIndicatorVisible(boolean isVisible) {
		// INVISIBLE keeps the indicator's space in the layout.
		if (isVisible) {
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 消失机制
	 */
	@SuppressLint("NewApi")
	public void dismiss() {
		// Pages are removed before closing; the next show's notifyDataSetChanged creates them
		// again.
		mViewPager.removeAllViews();
		if (mIsHasDismissAnimation) {
			AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(
							mContext, R.anim.fade_out);
			animator.setTarget(mPopupWindow);
			animator.start();
		}
		// Checked so a second dismiss call does nothing.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	private void savePhoto(String urlToSave) {
		// Hidden again in SaveImageTask.onPostExecute.
		mProgressBar.setVisibility(View.VISIBLE);
		ImageManager.from(mContext).downloadBitmap(urlToSave, null, new ImageManager.DisplayCallback() {
			@Override
			public void onCompleteDisplay(String url, Bitmap bitmap) {
				// The bitmap is written off the UI thread by the task.
				new SaveImageTask(ImageViewer.this, url, bitmap).myexec();
			}
		}, false);
 	}


	/**
	 * Holds the viewer weakly, so a viewer that has been collected gets no toast or spinner
	 * update.
	 */
	private static class SaveImageTask extends MyAsyncTask<String, Object, Boolean> {

		private WeakReference<ImageViewer> mRef;
		private String mUrl;
		private Bitmap mBitmap;
		/**
		 * Created in doInBackground and read again in onPostExecute for the gallery insert.
		 */
		private File mFile;

		SaveImageTask(ImageViewer viewer, String url, Bitmap bitmap) {
			mRef = new WeakReference<ImageViewer>(viewer);
			this.mUrl = url;
			this.mBitmap = bitmap;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			// The file name comes from the url and goes into the current photo save folder.
			String fileName = FileUtil.checkandChangePicName(mUrl);
			String dirPath = StorageUtils.getCurSavedPhotoPath();
			String picPath = dirPath + "/" + fileName;
			mFile = FileUtil.fileIsExistCreate(picPath);
			try {
				// The shared static quality is raised to 100 just for this write and put back
				// afterwards, so other callers keep their setting.
				int compressQuality = BitmapUtils.mCompressQuality;
				BitmapUtils.mCompressQuality = 100;
				if (BitmapUtils.writeBitmapToFile(mBitmap, picPath, fileName)) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
				BitmapUtils.mCompressQuality = compressQuality;
			} catch (IOException e) {
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			ImageViewer viewer = mRef.get();
			if (viewer != null) {
				if (isSuccess) {
					try {
						// The gallery insert and media scan broadcast make the file visible to
						// gallery apps; a FileNotFoundException skips the success toast.
						MediaStore.Images.Media.insertImage(viewer.mContext.getContentResolver(), mFile.getAbsolutePath(), "示例电台", "");
						viewer.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
						CustomToast.showSuccessToast(viewer.mContext, "图片已保存", viewer.mMainLayout);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					CustomToast.showFailToast(viewer.mContext, "图片保存失败", viewer.mMainLayout);
				}
				// The spinner is hidden whether saving succeeded or not.
				viewer.mProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}


	/**
	 * 内部PagerAdapter，为了图片预览器服务的一个控制器
	 */
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls == null ? 0 : mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The length check covers a list replaced by a shorter one before old pages are
			// destroyed.
			container.removeView((View) object);
			if (position < mFirstLoadComplete.length) {
				mFirstLoadComplete[position] = false;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Treating every page as changed makes notifyDataSetChanged recreate all pages, so a
			// new url list or origin choice takes effect.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(mContext);
			photoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			mIvs[position] = photoView;
			if (isCenterInside) {
				photoView.setScaleType(ScaleType.FIT_XY);
				mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			String imageUrl = getImageUrl(position);
			ImageManager.from(mContext).displayImage(photoView, imageUrl, -1, -1, -1, false, new ImageManager.DisplayCallback() {
				@Override
				public void onCompleteDisplay(String url, Bitmap bitmap) {
					Logger.i(TAG, "onCompleteDisplay invoked");
					// Neighbouring pages load in advance, so the spinner is hidden only when the
					// loaded page is the one on screen.
					mFirstLoadComplete[position] = true;
					if (mViewPager.getCurrentItem() == position){
						mProgressBar.setVisibility(View.GONE);
					}

					if (bitmap != null){
						float screenWidth = mContent.getResources().getDisplayMetrics().widthPixels;
						float screenHeight = mContent.getResources().getDisplayMetrics().heightPixels;
						float bmWidth = bitmap.getWidth();
						float bmHeight = bitmap.getHeight();
						// A taller-than-screen image gets a medium scale that fills the width: for
						// a 1080x1920 screen and a 1000x4000 bitmap, 4 > 1.78, the height-fitted
						// width is 1920/4000*1000 = 480, so MediumScale = 1080/480 = 2.25 and
						// MaxScale = 3.375.
						float bmRatio = bmHeight / bmWidth;
						float screenRatio = screenHeight / screenWidth;
						if (bmRatio > screenRatio){//图是长图，要按照宽度来
							//设置缩放比例
							float MediumScale = screenWidth / (screenHeight / bmHeight * bmWidth);
							float MaxScale = MediumScale * 1.5f;
							// The setters are ordered so the medium scale never exceeds the
							// maximum between the two calls.
							if (MaxScale > photoView.getMediumScale()) {
								photoView.setMaximumScale(MaxScale);
								photoView.setMediumScale(MediumScale);
							} else {
								photoView.setMediumScale(MediumScale);
								photoView.setMaximumScale(MaxScale);
							}
							photoView.setNeedToFitScreen(true);
						}
					}
				}
			});
			photoView.setOnLongClickListener(ImageViewer.this);
			container.addView(photoView);
			return photoView;
		}
	}

	@Override
	public void onPageSelected(int pos) {
		// Clearing the flag stops a pending origin download for another page from hiding the
		// button just set up for this one.
		showOrHideBrowseOrigin(pos);
		shouldHideBrowserOrigin = false;
		// Shows the spinner for a page whose first image is not yet loaded.
		if (!mFirstLoadComplete[pos]) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void showOrHideBrowseOrigin(int pos) {
		// The button shows only for a page with an origin url that is neither chosen nor already
		// cached.
		if(!isLoadOrigin(pos) && pos < mImageUrls.size()
				&& mImageUrls.get(pos) != null
				&& !TextUtils.isEmpty(mImageUrls.get(pos).originUrl)) {
			mTvBrowseOrigin.setText("View origin photo");
			mTvBrowseOrigin.setVisibility(View.VISIBLE);
		} else {
			mTvBrowseOrigin.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isLoadOrigin(int pos) {
		// Both urls must be present; then the origin is used once chosen or once found in the
		// memory or disk cache.
		if(mImageUrls == null || pos >= mImageUrls.size()
				|| TextUtils.isEmpty(mImageUrls.get(pos).largeUrl)
				|| TextUtils.isEmpty(mImageUrls.get(pos).originUrl)) return false;
		return mImageUrls.get(pos).browseOriginChosen
				|| ImageManager.from(mContext).getFromCacheAndDisk(mImageUrls.get(pos).originUrl) != null;
	}

	private String getImageUrl(int position) {
		// An out-of-range position is caught and returns an empty url instead of throwing.
		String imageUrl = "";
		try {
			imageUrl = isLoadOrigin(position) ? mImageUrls.get(position).originUrl : mImageUrls.get(position).largeUrl;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return imageUrl;
	}
}

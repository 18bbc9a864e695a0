/*
 * Drives a fragment through taking a camera photo or picking a gallery image, optionally followed
 * by a square crop, and turns the final image into a Bitmap. Callers start with takePhoto or
 * pickGalleryPic, then forward the fragment's onActivityResult arguments to onActivityResulted,
 * which either launches the crop step and returns null or decodes and returns the image. Temporary
 * photo and crop files live in a directory chosen once at construction. Their File and Uri fields
 * carry state from the launch call to the later result call, so the same helper instance must
 * receive both.
 */
package com.ximalaya.ting.himalaya.manager.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evbevo.ting.base.AppConfig;
import com.ximalaya.ting.utils.DrawableUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * 拍照、从本地相册选取图片、裁切图片的Helper类
 */
public class PickPicHelper {

    /**
     * Request codes passed to startActivityForResult; onActivityResulted tells the three flows
     * apart by them, so they must stay distinct.
     */
    public static final int REQUEST_CODE_PICK_GALLERY_PIC = 10;

    public static final int REQUEST_CODE_TAKE_PHOTO = 11;

    public static final int REQUEST_CODE_CROP_PIC = 12;

    /** 是否可以裁切图片 */
    private final boolean mCrop;

    /**
     * Launches every intent and receives its results; a null or finishing activity makes each
     * public method return early.
     */
    private final Fragment mFragment;

    private File mPictureDir;

    /**
     * Kept between launching the camera and handling its result, because the result step reads or
     * crops the image through this Uri.
     */
    private Uri mPhotoUri;

    private File mPhotoFile;

    /**
     * Crop output target; it is deleted once decoded, or when a result comes back cancelled or
     * failed.
     */
    private File mCroppedFile;

    private Uri mCroppedUri;


    /**
     * @param fragment 根据此Fragment开启拍照、选取本地相册图片
     * @param isCrop   是否可裁切图像
     */
    public PickPicHelper(Fragment fragment, boolean isCrop) {
        mFragment = fragment;
        mCrop = isCrop;
        // Resolved only here, so the fragment's context is needed only at construction; a null
        // context falls back to the application context.
        mPictureDir = getPictureDir(fragment.getContext());
    }

    /**
     * 启动拍照
     */
    public void takePhoto() {
        if (mFragment.getActivity() == null || mFragment.getActivity().isFinishing()) {
            return;
        }
        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //绑定外部存储
        if (photo.resolveActivity(AppConfig.context.getPackageManager()) != null) {
            // A millisecond timestamp name gives each capture its own file.
            mPhotoFile = new File(mPictureDir, System.currentTimeMillis() + ".png");
            mPhotoUri = Uri.fromFile(mPhotoFile);
            // EXTRA_OUTPUT makes the camera write the full image to this file, which is why the
            // result step reads mPhotoUri rather than the returned intent.
            photo.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            // If no camera app resolves, nothing starts and the file fields keep their old values.
            mFragment.startActivityForResult(photo, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * 从本地相册选取图片
     */
    public void pickGalleryPic() {
        if (mFragment.getActivity() == null || mFragment.getActivity().isFinishing()) {
            return;
        }
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        if (galleryIntent.resolveActivity(mFragment.getActivity().getPackageManager()) != null) {
            mFragment.startActivityForResult(galleryIntent, REQUEST_CODE_PICK_GALLERY_PIC);    //选取本地相册
        }
    }

    /**
     * 根据图片结果页，将选取好的图片、拍照或裁切结果反馈出来
     */
    public Bitmap onActivityResulted(int requestCode, int resultCode, Intent data) {
        // Any pending temporary files are discarded here so that a cancelled or failed flow leaves
        // nothing behind.
        if (mFragment.getActivity() == null || mFragment.getActivity().isFinishing()
                || resultCode != Activity.RESULT_OK) {
            if (mPhotoFile != null) {
                mPhotoFile.delete();
                mPhotoFile = null;
            }
            if (mCroppedFile != null) {
                mCroppedFile.delete();
                mCroppedFile = null;
            }
            return null;
        }
        // In crop mode the first result launches the crop and returns null, and only the crop
        // result returns a bitmap, so one pick produces two calls here.
        if (mCrop) {
            if (requestCode == REQUEST_CODE_PICK_GALLERY_PIC) {
                if (data == null) {
                    return null;
                }
                // The crop target Uri must be set before cropPhoto, which passes it as
                // EXTRA_OUTPUT.
                mCroppedFile = new File(mPictureDir, System.currentTimeMillis() + ".jpg");
                mCroppedUri = Uri.fromFile(mCroppedFile);
                cropPhoto(data.getData()); //裁切图片
                return null;
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                mCroppedFile = new File(mPictureDir, System.currentTimeMillis() + ".jpg");
                mCroppedUri = Uri.fromFile(mCroppedFile);
                cropPhoto(mPhotoUri);//裁切图片
                return null;
            } else if (requestCode == REQUEST_CODE_CROP_PIC) {
                // The crop file is decoded before it is deleted, because the bitmap is read from
                // that file.
                Bitmap croppedBitmap = getCropBitmap();
                if (mPhotoFile != null) {
                    mPhotoFile.delete();
                    mPhotoFile = null;
                }
                mCroppedFile.delete();
                mCroppedFile = null;
                return croppedBitmap;
            }
        } else {
            //图片选择结果
            if (requestCode == REQUEST_CODE_PICK_GALLERY_PIC) {
                if (data == null) {
                    return null;
                }

                try {
                    // The gallery image is read straight from the returned Uri through the content
                    // resolver; no temporary file is created on this path, so nothing needs
                    // deleting.
                    return DrawableUtils.limitSize(MediaStore.Images.Media.getBitmap(AppConfig.context.getContentResolver(), data.getData()), 2048.0);
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                    return null;
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    return null;
                }
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                try {
                    Bitmap bitmap = DrawableUtils.limitSize(
                            MediaStore.Images.Media.getBitmap(AppConfig.context.getContentResolver(), mPhotoUri), 2048.0);
                    // The photo file is deleted only after a successful decode; if decoding
                    // throws, the file and field are left as they are.
                    mPhotoFile.delete();
                    mPhotoFile = null;
                    return bitmap;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return null;
                }
            }
        }

        // Unknown request codes fall through to null.
        return null;
    }

    /**
     * Prefers the app-specific external pictures directory and otherwise builds the same path by
     * hand under external storage and creates it.
     */
    private static File getPictureDir(Context context) {
        File photoDir;
        if (context == null) {
            context = AppConfig.context;
        }
        if (context != null) {
            photoDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (photoDir == null) {
                String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getApplicationContext().getPackageName()
                        + "/" + "files/Pictures";
                photoDir = new File(path);
                photoDir.mkdirs();
            }
        } else {
            String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getApplicationContext().getPackageName()
                    + "/" + "files/Pictures";
            photoDir = new File(path);
            photoDir.mkdirs();
        }
        return photoDir;
    }

    /**
     * 裁切图片
     *
     * @param uri 原图Uri
     */
    private void cropPhoto(Uri uri) {
        // A 1:1 aspect ratio with 500×500 output, and return-data false, so the cropper writes its
        // result to mCroppedUri rather than returning it in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, this grants the crop app read access to the source Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCroppedUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // If no crop activity resolves, no crop result arrives, and the temporary files stay until
        // a later cancelled or failed result clears them.
        if (intent.resolveActivity(mFragment.getActivity().getPackageManager()) != null) {
            mFragment.startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
        }
    }

    /**
     * Decodes the crop output file and returns null if reading or decoding throws.
     */
    private Bitmap getCropBitmap() {
        try {
            return DrawableUtils.limitSize(
                    MediaStore.Images.Media.getBitmap(AppConfig.context.getContentResolver(), mCroppedUri), 2048.0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }


}

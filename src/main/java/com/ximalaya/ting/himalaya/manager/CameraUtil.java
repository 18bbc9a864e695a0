/*
 * Starts the system camera or image picker from a fragment and turns the returned image into a
 * downscaled Bitmap. takePhotoNoCompress picks a timestamped .png path in the app's directory on
 * external storage, asks for storage and camera permission, and starts the camera writing to that
 * file. It returns the path at once, so the caller must keep it and hand it back to
 * onActivityResulted, which switches on the request code to decide where the image comes from.
 */
package com.ximalaya.ting.himalaya.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ximalaya.ting.android.framework.util.BitmapUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.provider.FileUriProvider;
import com.ximalaya.ting.himalaya.common.MainApplication;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.listener.PermissionListener;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CameraUtil {
    /**
     * These request codes let onActivityResulted tell a camera result from a picker result; the
     * fragment must forward its onActivityResult arguments unchanged.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x110;// 调用摄像头进行拍照
    public static final int REQUEST_CODE_GET_GALARY_PIC = 0x111;// 从系统本地图库获取图片截图

    // 调用系统摄像头拍照，获取高清图片
    public static String takePhotoNoCompress( final BaseFragment fragment){
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd-HHmmss", Locale.getDefault());
        String filename = dateFormat.format(new Date());
        filename = filename+".png";
        String fileDir = Environment.getExternalStorageDirectory()
                + "/Android/data/com.ximalaya.ting.himalaya/image/";
        File fileDirs = new File(fileDir);
        if (!fileDirs.exists()) {
            fileDirs.mkdirs();
        }
        final File file = new File(fileDirs, filename);
        String filePath = file.getAbsolutePath();

        // Anonymous HashMap subclass mapping each permission to the string resource shown if the
        // user denies it.
        HashMap<String ,Integer> perMissions = new HashMap(){{
            put(Manifest.permission.WRITE_EXTERNAL_STORAGE,R.string.deny_perm_sdcard);
            put(Manifest.permission.CAMERA,R.string.deny_perm_camera);
        }};
        // The path is returned before this callback runs; the camera starts only once both
        // permissions are granted or agreed to.
        fragment.requestPermissions(perMissions, new PermissionListener.PermissionCallback() {
            @Override
            public void havedPermissionOrUseAgree() {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Starts the camera only if some activity can handle the intent; otherwise nothing
                // happens and no result arrives.
                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                    // The file goes to the camera as a content URI from FileUriProvider, and the
                    // camera writes the image to it.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriProvider.getUriForFile(fragment.getContext(), file));
                    fragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                }
            }

            @Override
            public void userReject(Map<String, Integer> result) {
                if (result != null && result.size() > 0){
                    for (Integer srcId : result.values()){
                        if (srcId != null) {
                            SnackbarUtil.showToast(fragment.getActivity(), srcId);
                        }
                    }
                }
            }
        });
        return filePath;
    }

    public static void getGalaryPicNoCompress(final Fragment fragment){
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);// 打开系统相册
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_GET_GALARY_PIC);
        }
    }

    public static Bitmap onActivityResulted(int requestCode, int resultCode, Intent data, String takePhotoPath) {
        Bitmap rootBitmap = null;
        // Uses the top activity rather than the fragment for the content resolver and broadcast;
        // with no live top activity nothing is decoded and null is returned.
        if (MainApplication.getTopActivity() == null || MainApplication.getTopActivity().isFinishing()) {
            return null;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The image is read back from the path kept from takePhotoNoCompress, not
                        // from the result intent; an empty path leaves the result null.
                        String path = takePhotoPath;
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            Uri uri = FileUriProvider.getUriForFile(MainApplication.getTopActivity(), file);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(MainApplication.getTopActivity().getContentResolver(), uri);
                            rootBitmap = BitmapUtils.compressBySize(bitmap, 2048.0);
                            MainApplication.getTopActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CODE_GET_GALARY_PIC:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A null data intent throws here and is caught, so the method returns
                        // null.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(MainApplication.getTopActivity().getContentResolver(), data.getData());
                        rootBitmap = BitmapUtils.compressBySize(bitmap, 2048.0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // Null for any other request code, a non-OK result, or any exception while decoding.
        return rootBitmap;
    }
}

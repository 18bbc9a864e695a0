/*
 * Finds an app-specific download directory on each writable storage volume, keeps those
 * directories and their volume roots in two static lists, and remembers the chosen download
 * directory in shared preferences under "download_location". init must run first because it stores
 * the application context and fills the lists through readVoldFile. forceInit empties the lists so
 * the scan runs again. The image, ringtone and saved-photo folders are derived by replacing
 * "download" in the first download directory. The clean methods delete legacy "ting" folders under
 * each volume root and the current download and play-info cache folders, and most methods lock on
 * the class because the lists are shared.
 */
package com.ximalaya.ting.android.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.ximalaya.ting.himalaya.utils.SharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class StorageUtils {
    /**
     * Download directories, one per usable volume; index 0 is the default save location and the
     * base for the derived folders. It is pruned separately from mVoldBasePath, so equal indexes
     * need not refer to the same volume.
     */
    private static ArrayList<String> mVoldFilePath = new ArrayList<>();
    /**
     * Volume roots such as "/storage/emulated/0", used to skip duplicate volumes and to locate the
     * legacy "ting" folders to delete.
     */
    private static ArrayList<String> mVoldBasePath = new ArrayList<>();
    private static Context mContext = null;
    private static String mCurPath = null;

    public synchronized static void init(Context context) {
        // Only the application context is kept, so this static field does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();

        // 读取外部存储的卷标
        readVoldFile(context);

        // 先获取数据
        mCurPath = SharedPreferencesUtil.getInstance(mContext).getString("download_location");
        //先检查sharedPreference存储的是否为本app的路径，如果不是，则清除
        if (!TextUtils.isEmpty(mCurPath) && !mCurPath.contains(context.getPackageName())) {
            mCurPath = null;
            SharedPreferencesUtil.getInstance(mContext).saveString("download_location", "");
        }

        // With no usable saved path, the first discovered download directory becomes current and
        // is persisted through setCurSavePath.
        if (TextUtils.isEmpty(mCurPath) && mVoldFilePath.size() > 0) {
            mCurPath = mVoldFilePath.get(0);
            setCurSavePath(mCurPath);
        }
    }

    public synchronized static void forceInit(Context context) {
        // readVoldFile returns early while mVoldFilePath is non-empty, so both lists are cleared
        // to force a full rescan.
        mVoldBasePath.clear();
        mVoldFilePath.clear();
        init(context);

        // 先获取数据
        String curPath = SharedPreferencesUtil.getInstance(context).getString("download_location");
        // If the saved path is no longer among the rescanned directories, for example because a
        // card was removed, the first directory found becomes current.
        if (!TextUtils.isEmpty(curPath) && mVoldFilePath.size() > 0 && !mVoldFilePath.contains(curPath)) {
            mCurPath = mVoldFilePath.get(0);
            setCurSavePath(mCurPath);
            SharedPreferencesUtil.getInstance(context).saveString("download_location", mCurPath);
        }

    }

    /**
     * Returns the internal list itself, so any change the caller makes alters the shared state.
     */
    public synchronized static ArrayList<String> getVoldBasePaths() {
        return mVoldBasePath;
    }

    public synchronized static ArrayList<String> getVoldFilePaths() {
        return mVoldFilePath;
    }

    public synchronized static String getCurImagePath() {
        checkDir(StorageUtils.mContext);
        if (mVoldFilePath.size() > 0) {
            // String.replace changes every occurrence. With checkDir's fallback
            // "/data/data/pkg/files/download/", the result is "/data/data/pkg/files/images/".
            return mVoldFilePath.get(0).replace("download", "images");
        }

        return "";
    }

    public synchronized static String getCurRingtonesPath() {
        checkDir(StorageUtils.mContext);

        // Unlike getCurImagePath there is no empty check, so the list must be non-empty; checkDir
        // fills it only when mContext is set.
        return mVoldFilePath.get(0).replace("download", "ringtones");
    }

    public synchronized static String getCurSavedPhotoPath() {
        checkDir(StorageUtils.mContext);

        return mVoldFilePath.get(0).replace("download", "saveimgs");
    }

    public synchronized static String getCurSavePath() {
        // Null until init runs, and null afterwards too when no download directory was found and
        // nothing was saved.
        return mCurPath;
    }

    public synchronized static void setCurSavePath(String v) {
        // A null argument keeps the current path, while an empty string is accepted and persisted.
        if (v == null) {
            return;
        }
        mCurPath = v;
        SharedPreferencesUtil.getInstance(StorageUtils.mContext).saveString("download_location", StorageUtils.mCurPath);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = null;
        try{
            state = Environment.getExternalStorageState();
        }catch (Exception e){
            e.printStackTrace();
        }
        // If getExternalStorageState threw, state stays null and the method reports storage as not
        // writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    private static synchronized void readVoldFile(Context ctx) {
        // The scan runs only while the list is empty; later calls reuse the cached result until
        // forceInit clears it.
        if (mVoldFilePath.size() > 0) {
            return;
        }

        if (null == ctx) {
            return;
        }

        if (isExternalStorageWritable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Returns one app-specific "download" folder per mounted volume, and entries can
                // be null for volumes that are unavailable.
                File fs[] = ctx.getExternalFilesDirs("download");
                if (fs != null) {
                    for (File f : fs) {
                        if (f != null && !TextUtils.isEmpty(f.getPath())) {
                            // The text before "/Android/" is the volume root, for example
                            // "/storage/emulated/0/Android/data/pkg/files/download" gives
                            // "/storage/emulated/0"; a volume whose root is already known is
                            // skipped.
                            String paths[] = f.getPath().split("/Android/");
                            if (!TextUtils.isEmpty(paths[0]) && !mVoldBasePath.contains(paths[0])) {
                                mVoldFilePath.add(f.getPath());
                                mVoldBasePath.add(paths[0]);
                            }
                        }
                    }
                }
            } else {
                // Before KitKat only the primary external storage is covered, and its app download
                // path is assembled by hand.
                String path = Environment.getExternalStorageDirectory().getPath();
                if (!mVoldBasePath.contains(path)) {
                    mVoldBasePath.add(path);
                }

                path = path + "/Android/data/" + ctx.getPackageName() + "/files/download";
                if (!mVoldFilePath.contains(path)) {
                    mVoldFilePath.add(path);
                }
            }

            StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
            String[] paths = null;
            try {
                // getVolumePaths is looked up by reflection, and any failure leaves paths null so
                // only the volumes found above remain.
                Method mVolumePaths = sm.getClass().getMethod("getVolumePaths");
                paths = (String[]) mVolumePaths.invoke(sm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (paths != null) {
                for (String path : paths) {
                    // 跳过usb存储的卷标
                    if (path != null && !path.contains("usb")) {
                        // Roots already added by the steps above are skipped; new ones get a
                        // download directory with the same layout as the primary volume.
                        if (!mVoldBasePath.contains(path)) {
                            mVoldBasePath.add(path);
                            String fileDir = path + "/Android/data/" + ctx.getPackageName() + "/files/download";
                            mVoldFilePath.add(fileDir);
                        }
                    }
                }
            }
        }

        if (mVoldFilePath.size() == 0) {
            // Internal storage is used when no external volume was found at all.
            String downdir = ctx.getFilesDir().getPath() + "/download";
            mVoldFilePath.add(downdir);
        }


        for (String s : mVoldFilePath) {
            File f = new File(s);
            if (!f.exists()) {
                f.mkdirs();
            }
        }


        // 检验文件存储卷标可写可用性
        Iterator<String> itor = mVoldFilePath.iterator();
        // A directory stays only if it exists, is writable and a "temp" file can be created in it;
        // the probe file is deleted afterwards, and createNewFile returning false for an existing
        // file still counts as a pass.
        while (itor.hasNext()) {
            String pth = itor.next();
            File file = new File(pth);
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                File gpsDir;
                try {
                    gpsDir = new File(pth + File.separator + "temp");
                    gpsDir.createNewFile();
                } catch (Exception e) {
                    itor.remove();
                    continue;
                }
                if (gpsDir != null && gpsDir.exists()) {
                    gpsDir.delete();
                }
            } else {
                itor.remove();
            }
        }

        // 检验缓存存储卷标可写可用性
        itor = mVoldBasePath.iterator();
        // Volume roots get the same probe, independently of their download directories.
        while (itor.hasNext()) {
            String pth = itor.next();
            File file = new File(pth);
            if (file.exists() && file.isDirectory() && file.canWrite()) {
                File tempFile;
                try {
                    tempFile = new File(pth + File.separator + "temp");
                    tempFile.createNewFile();
                } catch (Exception e) {
                    itor.remove();
                    continue;
                }
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } else {
                itor.remove();
            }
        }


        // 恢复缺省文件存储路径
        if (mVoldFilePath.size() == 0) {
            if (ctx != null && ctx.getFilesDir() != null && !TextUtils.isEmpty(ctx.getFilesDir().getPath())) {
                String path = ctx.getFilesDir().getPath() + File.separator + "download";
                File f = new File(path);
                if (f != null && !f.exists()) {
                    f.mkdirs();
                }

                mVoldFilePath.add(path);
            }
        }

        // 恢复缺省缓存路径
        if (mVoldBasePath.size() == 0) {
            // The internal files directory serves as the root so the clean methods still have one
            // root to check.
            if (ctx != null && ctx.getFilesDir() != null && !TextUtils.isEmpty(ctx.getFilesDir().getPath())) {
                String path = ctx.getFilesDir().getPath();
                mVoldBasePath.add(path);
            }
        }
    }

    /**
     * Free bytes on external storage (type 1) or on the internal data partition (any other type);
     * 0 when external storage is not mounted.
     */
    public static long getAvailableSize(int type) {
        File dir;
        if (type == 1) {
            if (!isExternalStorageWritable()) {
                return 0;
            }
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = Environment.getDataDirectory();
        }
        return dir == null ? 0 : dir.getUsableSpace();
    }

    /**
     * Unlike isExternalStorageWritable, this also requires the storage root to be writable, and it
     * does not catch exceptions from the Environment calls.
     */
    public static boolean checkSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }

    public static void checkDir(Context ctx) {
        if (ctx == null || ctx.getFilesDir() == null || ctx.getFilesDir().getPath() == null) {
            return;
        }

        if (mVoldFilePath.size() == 0) {
            // The trailing slash is kept in the stored path, which carries through the derived
            // folder paths.
            String downdir = ctx.getFilesDir().getPath() + "/download/";
            File d = new File(downdir);
            if (!d.exists()) {
                d.mkdirs();
            }
            mVoldFilePath.add(downdir);
        }
    }

    public static synchronized long getPlayingInfoCacheSize(Context ctx) {
        long cacheSize = 0;
        Iterator<String> itor = mVoldBasePath.iterator();
        // Returns 0 when mVoldBasePath is empty, because the loop body never runs.
        while (itor.hasNext()) {
        	// The volume path is unused. The same play-info cache dir serves every base path,
        	// so it is measured only once.
        	String pth = itor.next();
            String fileDir = FileUtil.getPlayInfoCachePath(ctx);
            File file = new File(fileDir);
            if (file.exists()) {
                cacheSize += FileUtil.sizeOfDirectory(file);
            }
            break;
        }

		return cacheSize;
	}


    public synchronized static void cleanAllDownloadFile(Context ctx) {
        // Deletion order is the legacy "ting" folders under each root, then every download
        // directory, then the internal "download" folder, which is covered even when it is not in
        // the list, and last the play-info cache.
        cleanOldDownloadFile();

        for (String str : mVoldFilePath) {
            if (!TextUtils.isEmpty(str)) {
                File f = new File(str);
                if (f.exists()) {
                    FileUtil.deleteDir(f);
                }
            }
        }

        // With a null context only the first two steps run.
        if (ctx != null) {
            if (ctx.getFilesDir() != null && !TextUtils.isEmpty(ctx.getFilesDir().getPath())) {
                String str = ctx.getFilesDir().getPath() + "/download";
                File f = new File(str);
                if (f.exists()) {
                    FileUtil.deleteDir(f);
                }
            }

            // 清理缓存
            File f = new File(FileUtil.getPlayInfoCachePath(ctx));
            if(null != f && f.exists()) {
                FileUtil.deleteDir(f);
            }
        }

    }

    /**
     * Recursively removes "<root>/ting" under every volume root.
     */
    public synchronized static void cleanOldDownloadFile() {
        Iterator<String> itor = mVoldBasePath.iterator();
        while (itor.hasNext()) {
        	String pth = itor.next();
            // 删除各卷标下的旧下载目录
            String fileDir = pth + "/ting";
            File file = new File(fileDir);

            if (file.exists()) {
                deleteFile(file);
            }
        }
    }

    /**
     * Removes only the "ting/player_caching" subtree under each root and leaves the rest of "ting"
     * in place.
     */
    public synchronized static void cleanOldCacheFile() {
        Iterator<String> itor = mVoldBasePath.iterator();
        while (itor.hasNext()) {
        	String pth = itor.next();

            String fileDir = pth + "/ting/player_caching";
            File file = new File(fileDir);
            if (file.exists()) {
                deleteFile(file);
            }
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. If listFiles returns
     * null, the directory delete is still attempted, and failures are ignored throughout.
     */
    private static void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
                file.delete();
            }
        }
    }
}

package com.ximalaya.ting.himalaya.utils;

import android.content.Context;
import android.os.Environment;

import com.evbevo.ting.base.AppConfig;

import java.io.File;

/**
 * The app's working folders, in its external files folder when storage is mounted, else in its
 * internal one. Paths end with "/".
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getWorkFolder() {
        File dir = null;
        Context context = AppConfig.application;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalFilesDir(null);
            }
            if (dir == null) {
                dir = context.getFilesDir();
            }
        } else {
            // Before the app is set up there is no app folder to ask for.
            dir = new File(Environment.getExternalStorageDirectory(), "podcast");
        }
        return ensureFolder(dir);
    }

    /** A sub-folder of the work folder, e.g. getImageFolder("image/"). */
    public static String getImageFolder(String subFolder) {
        return ensureFolder(new File(getWorkFolder(), subFolder));
    }

    private static String ensureFolder(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath();
        return path.endsWith("/") ? path : path + "/";
    }
}

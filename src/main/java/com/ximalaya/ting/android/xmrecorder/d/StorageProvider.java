/*
 * Gives the folder for recordings, preferring the app's external files folder and falling back to
 * internal storage, through a lazily built shared instance.
 */
package com.ximalaya.ting.android.xmrecorder.d;

import android.content.Context;

import java.io.File;

/**
 * Where recordings are kept: the app's external files folder "record", or the internal files
 * folder when there is no external storage.
 */
public class StorageProvider {
    private static volatile StorageProvider sInstance;
    private final Context mContext;

    private StorageProvider(Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field; the context of the first call is the one used.
     */
    public static StorageProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StorageProvider.class) {
                if (sInstance == null) {
                    sInstance = new StorageProvider(context);
                }
            }
        }
        return sInstance;
    }

    /** The folder path, created if needed, ending with a separator. */
    public String getRecordDir() {
        File dir = mContext.getExternalFilesDir("record");
        // getExternalFilesDir returns null when external storage is unavailable.
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "record");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}

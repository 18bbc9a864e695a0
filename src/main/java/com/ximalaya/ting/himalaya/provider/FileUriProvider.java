package com.ximalaya.ting.himalaya.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands out content:// Uris for the app's files (camera output, downloaded update) to other apps.
 * Declared in the manifest with the authority "<package>.fileprovider" and the paths in
 * res/xml/file_paths.xml.
 */
public class FileUriProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}

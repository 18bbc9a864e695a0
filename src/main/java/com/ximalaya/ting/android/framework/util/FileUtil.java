/*
 * Static helpers for files and storage: they measure cache, download and directory sizes, check
 * external storage state and free space, delete trees, copy files and assets, and build play-info
 * cache paths. Size totals come from the recursive sizeOfDirectory or the stack-based getFileSize.
 * Cache clearing runs on an AsyncTask and reports back through an IHandleOk callback. Many methods
 * catch their exceptions and signal failure through return values such as 0, -1 or negative codes
 * instead of throwing. Several small helpers simply delegate to PlayerUtil.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.squareup.picasso.Utils;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.android.framework.manager.ImageManager;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.player.PlayerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

public class FileUtil extends FileUtilBase {
    private static final String ENCODE = "UTF-8";

    /**
     * 清空缓存文件
     */
    public static void cleanCacheFile(final Context context, final IHandleOk handleReady) {
        // Both clears run off the main thread, and onPostExecute fires the callback on the main
        // thread only after both have returned; a null handleReady just skips that notification.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImageManager.clearSDCardCache();
                XmPlayerManager.getInstance(context).clearPlayCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (handleReady != null)
                    handleReady.onReady();
            }
        }.execute();
    }

    /**
     * 检测SDcard是否存在并且SDcard指向的路径可写
     */
    public static boolean checkSdcard() {
        // This is stricter than isExternalMemoryAvailable: storage must be mounted and its root
        // writable, so a card mounted read-only gives false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite()) {
            return true;
        }
        return false;
    }

    public static final long getCachesSize() {
        // The sizes are added up in a float and truncated to long on return; when storage is not
        // writable, the result is 0.
        float count = 0;
        if (checkSdcard()) {//路径可写时才统计缓存大小
            File dir = new File(ImageManager.DOWNLOAD_CACHE_DIR);
            count += (float) sizeOfDirectory(dir);
            //播放缓存大小
            count += XmPlayerManager.getPlayCacheSize();
        }
        return (long) count;
    }

    /**
     * Returns 0 when no save path is set or the path is not an existing directory; otherwise
     * returns the recursive total from sizeOfDirectory.
     */
    public static long sizeOfDownloadDirectory(Context context) {
        long size = 0;
        String savePath = StorageUtils.getCurSavePath();
        if (TextUtils.isEmpty(savePath)) {
            return 0;
        }
        File dir = new File(savePath);
        if (!dir.isDirectory()) {
            return 0;
        }

        size = sizeOfDirectory(dir);

        return size;
    }

    /**
     * A plain file yields its own length and a directory the sum of its files at every depth; null
     * or a missing path yields 0. When listFiles returns null, for example on an unreadable
     * directory, that directory adds nothing.
     */
    public static long sizeOfDirectory(File dir) {
        long size = 0;
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            String message = null;
            if (listFiles == null) {
                if (!dir.exists()) {
                    message = dir + " does not exist";
                } else if (!dir.isDirectory()) {
                    message = dir + " is not a directory";
                }
            } else {
                for (int i = 0; i < listFiles.length; i++) {
                    File file = listFiles[i];
                    // Example: a dir holding a.txt (100 bytes) and sub/ containing b.txt (50
                    // bytes) gives 100 + sizeOfDirectory(sub) = 150.
                    if (file.isDirectory()) {
                        size += sizeOfDirectory(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        } else {
            size = dir.length();
        }
        return size;
    }

    /**
     * 判断sdcard存不存在
     */
    public static boolean isExternalMemoryAvailable() {
        // Checks only the mounted state, not whether the storage is writable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取sdcard上可用的空间的大小
     *
     * @return 可用字节数，不可用时为 -1
     */
    public static long getAvailableExternalMemorySize() {
        try {
            if (isExternalMemoryAvailable()) {

                // Free space is the available block count times the block size, both as long, so
                // 1,000 blocks of 4,096 bytes give 4,096,000. Any exception, such as StatFs
                // rejecting the path, falls through to -1.
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            } else {
                return -1;
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * 获取指定文件所在分区的可用空间大小
     *
     * @param file file
     * @return size，文件不存在时为 -1
     */
    public static long getAvailableMemorySize(File file) {
        try {
            // The path must already exist; StatFs then reports the free space of the whole
            // filesystem that holds it, not the file's own size.
            if (file == null || !file.exists()) {
                return -1;
            }
            if (file != null) {

                StatFs stat = new StatFs(file.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            } else {
                return -1;
            }
        } catch (Exception e) {

        }
        return -1;
    }


    /**
     * 删除文件夹（路径中包含 download 的不删除）
     *
     * @param dir file
     * @return dir 不为 null 时返回 true
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted before their parent, because File.delete removes only empty
        // directories. Any path containing "download" is kept, and so is everything beneath such a
        // directory, since every child path contains the same text. A parent holding a kept entry
        // also stays, as its delete fails while it is not empty. The result only tells whether dir
        // was non-null.
        if (dir != null) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteDir(file);
                    }
                }
                if (!dir.getPath().contains("download")) {
                    dir.delete();
                }
            } else {
                if (!dir.getPath().contains("download")) {
                    dir.delete();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param path filepath
     * @return 总是返回 true
     */
    public static boolean deleteDir(String path) {
        // path must be non-null, since new File(null) throws before the File overload is reached.
        File file = new File(path);
        return deleteDir(file);
    }

    /**
     * 获取文件的大小
     *
     * @param path 文件路径
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    /**
     * 获取文件大小(包括文件夹)
     *
     * @note 文件夹里面有子文件夹也能统计到
     * @param targetFile
     */
    public static long getFileSize(File targetFile) {
        // Gives the same total as sizeOfDirectory, but walks the tree with an explicit stack
        // instead of recursion. Only the top-level target is checked for readability; an
        // unreadable subdirectory just returns null from listFiles and is skipped.
        long totalSize = 0;
        Stack<File> trash = new Stack<File>();

        // 空文件,不存在的文件或不可读,文件大小直接记为0
        if (targetFile == null || !targetFile.exists() || !targetFile.canRead()) {
            return 0;
        }

        // 如果是普通文件,那么总大小就是这个文件本身的大小
        if (targetFile.isFile()) {
            return targetFile.length();
        }

        // 给出起始目录
        trash.push(targetFile);

        // 记录统计出的文件总数
        totalSize = 0;

        // 使用栈来统计文件总数,减少递归的使用,能稍微节省调用内存
        while (!trash.empty()) {
            File temp = trash.pop();

            // 跳过空文件
            if (temp == null) {
                continue;
            }

            if (temp.isFile()) {
                // 如果是文件,那么给总文件大小加上这个文件的大小
                totalSize += temp.length();
            } else {
                // 如果是目录,那么把它的所有子目录统一放到栈内
                File[] listFiles = temp.listFiles();

                // 跳过空目录
                if (listFiles == null || listFiles.length == 0) {
                    continue;
                }

                // Files are added at once and only subdirectories are pushed, so each file is
                // counted once, when its parent is popped.
                for (File file : listFiles) {
                    // 文件和目录正常情况下进入
                    if (file != null) {
                        // 如果是文件,那么统计文件大小
                        if (file.isFile()) {
                            totalSize += file.length();
                        } else {
                            // 如果是文件夹,就将此目录放入栈内
                            trash.push(file);
                        }
                    }
                }
            }
        }

        return totalSize;
    }

    /**
     * 拷贝文件
     *
     * @param fromFilePath 原文件路径
     * @param toFilePath   目的文件路径
     * @return 0 成功 1 关闭流出错 -1 原文件不可读；-2 目标文件为空；-3 目标文件已存在或无法创建；-4 拷贝出错
     */
    public static int renameFile(String fromFilePath, String toFilePath) {
        // Both paths must be non-null, because new File throws on null before the File overload
        // can return -1 or -2.
        return renameFile(new File(fromFilePath), new File(toFilePath));
    }

    /**
     * 拷贝文件
     *
     * @param srcFile  原文件
     * @param distFile 目标文件
     */
    public static int renameFile(File srcFile, File distFile) {
        // Copies the bytes of srcFile into a newly created distFile and leaves the source in
        // place. A target that already exists yields -3 before any stream is opened. A failure
        // while closing overwrites the earlier result with 1, so a copy that threw (-4) and then
        // failed to close reports 1.
        FileInputStream inStream = null;
        FileOutputStream ufs = null;
        int byteread = 0; // 读取的字节数
        int ret = 0;
        if (srcFile == null || !srcFile.canRead()) {
            return -1;
        }
        if (distFile == null) {
            return -2;
        }
        try {
            // 如果文件不存在，创建这个新文件；已存在则不拷贝
            if (!distFile.exists()) {
                ret = distFile.createNewFile() ? 0 : -3;
            } else {
                ret = -3;
            }
            if (ret != 0) {
                return ret;
            }
            inStream = new FileInputStream(srcFile); // 读入原文件
            ufs = new FileOutputStream(distFile);
            byte[] buffer = new byte[8192]; // 缓存
            while ((byteread = inStream.read(buffer)) > 0) {
                ufs.write(buffer, 0, byteread);
                // Flushes after every chunk of up to 8 KB; finally flushes once more before
                // closing.
                ufs.flush();// 刷新缓冲区
            }
        } catch (Exception e) {
            ret = -4;
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = 1;
                }
            }
            if (ufs != null) {
                try {
                    ufs.flush();
                    ufs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = 1;
                }
            }
        }
        return ret;
    }

    /**
     * 拷贝Assets下的文件到sd卡（目标文件已存在且非空时不拷贝）
     *
     * @param assets    assets
     * @param assetPath AssetPath
     * @param sdCard    sdcard
     * @return 始终返回 0
     */
    public static int copyAssetsToFile(AssetManager assets, String assetPath,
                                       String sdCard) {
        InputStream inStream = null;
        FileOutputStream ufs = null;
        int byteread = 0; // 读取的字节数
        try {
            inStream = assets.open(assetPath); // 读入原文件
            File file = new File(sdCard);
            // The asset is opened before this check, so a missing asset throws and is caught even
            // when the target already exists. On this early return, finally still closes the asset
            // stream.
            if ((file.exists()) && (file.length() > 0)) {
                return 0;
            }
            ufs = new FileOutputStream(new File(sdCard));
            byte[] buffer = new byte[8192]; // 缓存
            while ((byteread = inStream.read(buffer)) > 0) {
                if (byteread > 0) {
                    ufs.write(buffer, 0, byteread);
                }
            }
            ufs.flush();// 刷新缓冲区
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ufs != null) {
                try {
                    ufs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Errors such as a missing asset or an unwritable target are only printed, so this value
        // cannot tell success from failure.
        return 0;
    }

    /**
     * Returns the whole asset decoded as UTF-8, or an empty string when context is null or when
     * opening or reading fails; the exception is only logged.
     */
    public static String readAssetFileData(Context context, String filePath) {
        if (context == null)
            return "";
        InputStream is = null;
        String resultString = "";
        if (resultString == null || "".equals(resultString)) {
            final AssetManager assetManager = context.getResources().getAssets();
            try {
                is = assetManager.open(filePath);
                resultString = inputStream2String(is, "UTF-8");
            } catch (Exception e) {
                Logger.log("getAssets 发生异常:" + e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.log("close getAssets 发生异常:" + e.toString());
                    }
                }
            }
        }
        return resultString == null ? "" : resultString;
    }

    /**
     * Allocates a buffer of available() bytes, fills it with one read call and decodes it with the
     * given charset; an IOException leaves the empty-string result. The stream is not closed here;
     * readAssetFileData closes its own stream afterwards.
     */
    public static String inputStream2String(InputStream inputStream, String encode) {
        String data = "";
        try {
            byte[] buffer = null;

            int length = inputStream.available();
            buffer = new byte[length];
            inputStream.read(buffer);
            data = new String(buffer, encode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data == null ? "" : data;
    }

    /**
     * Copies in 512-byte chunks until read returns -1, then closes both streams in finally,
     * including the caller's input stream, which must not be reused afterwards. Returns false for
     * null input, an empty path or any IOException.
     */
    public static boolean inputStreamToFile(InputStream in, String destFilePath) {
        if (in == null || TextUtils.isEmpty(destFilePath)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileIsExistCreate(destFilePath));
            int value = 0;
            byte[] buffer = new byte[512];
            while ((value = in.read(buffer)) != -1) {
                out.write(buffer, 0, value);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * These three helpers pass their arguments straight to PlayerUtil.
     */
    public static File fileIsExistCreate(String path) {
        return PlayerUtil.fileIsExistCreate(path);
    }

    public static void writeStr2File(String fileName, String data) {
        PlayerUtil.writeStr2File(fileName, data);
    }

    public static String readStrFromFile(String fileName) {
        return PlayerUtil.readStrFromFile(fileName);
    }

    /**
     * Equals the value lastIndexOf returns when the character is absent.
     */
    static final int ERROR = -1;

    /**
     * Keeps the extension from the last dot, e.g. "a/b.jpg" becomes Utils.md5Hex("a/b.jpg") + ".jpg";
     * returns null when the path has no dot.
     */
    public static String checkandChangePicName(String path) {
        // path must be non-null. The last dot anywhere in the path counts, so "a.d/img" gives
        // md5Hex("a.d/img") + ".d/img".
        int index = path.lastIndexOf('.');
        if (index == ERROR)
            return null;

        String newPath = new StringBuilder()
                .append(Utils.md5Hex(path))
                .append(path.substring(index))
                .toString();

        return newPath;
    }

    /**
     * 获取播放时候的缓存文件存储的path
     *
     * @param context context
     * @param id      id
     * @return string
     */
    public static String getPlayInfoCacheDir(Context context, long id) {
        // Makes sure the playinfo directory exists, then returns a path inside it without creating
        // the track file. For id 42 the result is <playinfo dir>/track42.
        String lrcDir = getPlayInfoCachePath(context);
        File file = new File(lrcDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String lrcPath = getPlayInfoCachePath(context) + File.separator
                + "track"
                + id;
        return lrcPath;
    }

    /**
     * 获取播放信息缓存文件夹
     */
    public static String getPlayInfoCachePath(Context context) {
        // Uses the app-specific external path when storage is mounted and the internal files
        // directory otherwise; a null context yields an empty string.
        if (context == null)
            return "";
        String mPath = "";
        String status = "";
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading the state threw, status keeps its initial value, which never equals
        // MEDIA_MOUNTED, so internal storage is chosen.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            mPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/Android/data/" + context.getPackageName()
                    + "/files/playinfo";
        } else {
            mPath = context.getFilesDir()
                    .getPath() + "/playinfo";
        }
        return mPath;
    }

}

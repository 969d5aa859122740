/*
 * Static helpers around java.io.File and Android storage: existence checks, directory creation,
 * single and recursive deletion, a FileProvider uri, the camera folder and free external space.
 */
package com.up366.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.up366.common.global.GB;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * Path must not be null, unlike the checks above, because new File(null) throws
     * NullPointerException.
     */
    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // True when the directory already exists or was just made; false if the path is an
        // existing plain file.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDir(String path) {
        return path != null && deleteTree(new File(path));
    }

    /**
     * Works depth-first so children are removed before their parent, since File.delete fails on a
     * non-empty directory; listFiles gives null for a plain file, which ends the recursion.
     */
    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Only this last delete decides the result: one child that cannot be deleted keeps the
        // directory non-empty, so the whole call returns false.
        return file.delete();
    }

    /**
     * A content:// uri of the app's FileProvider (authority = application id) for sharing the file.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, GB.getCallBack().getApplicationId(), file);
    }

    /**
     * The camera pictures directory, ending in a separator.
     */
    public static String getSystemCameraPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path = dir.getPath() + File.separator + "Camera" + File.separator;
        mkdirs(path);
        return path;
    }

    /**
     * Free bytes on external storage.
     */
    public static long getExternalStoreAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}

/*
 * Builds the app's folder paths under the external files folder, falling back to internal storage,
 * and wraps file checks, deletion and small reads and writes. getImgCacheDir and
 * getVCourseRootPath go through dir, which creates the folder and appends a separator. write
 * creates the parent folder and logs on failure instead of throwing.
 */
package com.up366.logic.common.utils.file;

import android.content.Context;

import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.FileUtilsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The app's folders (under its external files folder) and small file helpers.
 */
public class FileHelper {

    public static String getAppRootPath() {
        Context context = GB.getCallBack().getContext();
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used in that case.
        File root = context.getExternalFilesDir(null);
        return (root != null ? root : context.getFilesDir()).getPath();
    }

    /**
     * Ends in a separator.
     */
    public static String getImgCacheDir() {
        return dir(getAppRootPath() + File.separator + "imgcache");
    }

    public static String getVCourseRootPath(int uclassId) {
        return dir(getAppRootPath() + File.separator + "vcourse" + File.separator + uclassId);
    }

    /**
     * The course's video, in getVCourseRootPath's folder (not made here).
     */
    public static String getVCourseVideoPath(int uclassId) {
        // Built without dir, so asking for the path doesn't create the course folder, e.g. id 12
        // gives <root>/vcourse/12/video.mp4.
        return getAppRootPath() + File.separator + "vcourse" + File.separator + uclassId + File.separator + "video.mp4";
    }

    /**
     * Package-private so FilePathRootHelper builds its folders the same way. The path is returned
     * whatever mkdirs does, and the trailing separator lets callers append a file name directly.
     */
    static String dir(String path) {
        FileUtils.mkdirs(path);
        return path + File.separator;
    }

    public static boolean isFileExists(String path) {
        return FileUtils.isFileExists(path);
    }

    public static boolean isFile(String path) {
        // Returns false for null and for folders, so only regular files pass.
        return path != null && new File(path).isFile();
    }

    public static boolean isDir(String path) {
        return FileUtils.isDirectory(path);
    }

    /**
     * True when the folder was completely unpacked (holds the check file).
     */
    public static boolean isCheckFileExists(String dir) {
        return new File(dir, FileUtilsHelper.CHECK_FILE).exists();
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    public static boolean deleteDir(String path) {
        return FileUtils.deleteDir(path);
    }

    /**
     * The file's text (UTF-8); null when it can't be read.
     */
    public static String getFullPathFile(String path) {
        try {
            // Reads the whole file into memory. Any IOException, including a missing file, is
            // logged and turned into null.
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            Logger.error("file : '" + path + "' not found ...");
            return null;
        }
    }

    public static void saveFile(String dir, String name, String content) {
        FileUtils.mkdirs(dir);
        // Overwrites any existing file. Null content gives an empty file, and getBytes uses the
        // default charset, which is UTF-8 on Android, matching getFullPathFile.
        write(new File(dir, name), content == null ? new byte[0] : content.getBytes(), false);
    }

    /**
     * Appends the record to the file.
     */
    public static void saveBinaryFileRecord(String path, byte[] data) {
        write(new File(path), data, true);
    }

    /**
     * Errors from creating the folder or from writing are logged here and not passed on, so
     * callers get no result either way.
     */
    private static void write(File file, byte[] data, boolean append) {
        try {
            FileUtilsHelper.mkdirParentDir(file);
            try (FileOutputStream os = new FileOutputStream(file, append)) {
                os.write(data);
            }
        } catch (IOException e) {
            Logger.error("write " + file + " error", e);
        }
    }
}

/*
 * Helpers that make parent directories and write short UTF-8 text files; the check and version
 * marker files are written into a given folder through write.
 */
package com.up366.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtilsHelper {

    /**
     * Name of the file that marks a directory as completely unpacked.
     */
    public static final String CHECK_FILE = ".check";
    public static final String VERSION_FILE = ".version";

    public static boolean mkdirParentDir(File file) {
        File parent = file.getParentFile();
        // A path with no parent part, such as a bare file name, needs no directory and counts as
        // success.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static boolean mkdirParentDir(String path) {
        return mkdirParentDir(new File(path));
    }

    public static boolean mkdirsForDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    public static void createCheckFileUnderPath(String dir) {
        write(new File(dir, CHECK_FILE), "");
    }

    public static void addFileVersion(String dir, String version) {
        write(new File(dir, VERSION_FILE), version == null ? "" : version);
    }

    public static boolean write(File file, String text) {
        try {
            // Its result is not checked: a parent that could not be made shows up as the
            // IOException from the stream below, and write then returns false.
            mkdirParentDir(file);
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(text.getBytes("UTF-8"));
            } finally {
                // Closed in finally so the file handle is released even when the write throws.
                os.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Recursively copies a directory tree file by file through an 8 KB buffer, creating destination
 * folders as it goes. It stops at the first subfolder or file that fails and returns false.
 * Whatever was copied before the failure stays in place.
 */
package com.up366.logic.common.utils;

import com.up366.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileUtil {

    /**
     * Copies the directory tree; existing files are replaced only with overlay. False when the
     * source is no directory or a copy fails.
     */
    public static boolean copyDirectory(String srcDir, String destDir, boolean overlay) {
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            Logger.warn("copyDirectory : " + srcDir + " is not a directory");
            return false;
        }
        File dest = new File(destDir);
        dest.mkdirs();
        File[] files = src.listFiles();
        // listFiles returns null when the folder can't be listed; that case is treated as an empty
        // folder and still counts as success.
        for (File file : files == null ? new File[0] : files) {
            File target = new File(dest, file.getName());
            if (file.isDirectory()) {
                if (!copyDirectory(file.getPath(), target.getPath(), overlay)) {
                    return false;
                }
            } else if (overlay || !target.exists()) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    Logger.error("copy " + file + " error", e);
                    return false;
                }
            }
        }
        return true;
    }
}

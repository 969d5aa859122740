/*
 * Writes and checks a manifest of unpacked files. generateValid reads the zip's entry list, not
 * the unpacked files, and writes name-tab-size lines; valid later compares those lines against
 * disk. Failure details go to errMsg, which all callers share and which is kept until the next
 * failure.
 */
package com.up366.common.utils;

import com.up366.common.digest.MD5;
import com.up366.common.download.DownloadInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Validity of unpacked content: generateValid lists each file of a zip with its size in a
 * validity file beside the zip; valid checks that every listed file is there with that size.
 */
public class EncryptUtil {

    public static final String VALID_FILE = ".valid";
    /**
     * Holds only the latest failure; a success does not clear it.
     */
    private static volatile String errMsg = "";

    public static String enc(String text, int salt) {
        // Passes the text followed by the salt in decimal to MD5.md5, e.g. "abc" and 7 give
        // "abc7".
        return MD5.md5(text + salt);
    }

    /**
     * The entries are recorded relative to the zip's directory, under the folder the zip unpacks
     * to ("a/book.tem.zip" unpacks to "a/book", "a/book/.tem.zip" to "a/book").
     */
    public static boolean generateValid(String zipPath) {
        File zip = new File(zipPath);
        String unzipDir = zipPath.substring(0, zipPath.lastIndexOf(".")).replace(DownloadInfo.TEMP_SUFFIX, "");
        // Strips the zip's parent path from the unpack path: with parent /x/a and unpack dir
        // /x/a/book this yields "/book", then "book/". For "a/book/.tem.zip" both paths are
        // /x/a/book, so the prefix stays empty.
        String prefix = new File(unzipDir).getAbsolutePath().substring(zip.getParentFile().getAbsolutePath().length());
        prefix = prefix.startsWith(File.separator) ? prefix.substring(1) + "/" : prefix;
        StringBuilder sb = new StringBuilder();
        try {
            // Entry names are decoded as GBK; directory entries are skipped, so empty folders are
            // never checked.
            ZipFile zipFile = new ZipFile(zip, java.nio.charset.Charset.forName("GBK"));
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        sb.append(prefix).append(entry.getName()).append('\t').append(entry.getSize()).append('\n');
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            errMsg = "read zip " + zipPath + " : " + e.getMessage();
            return false;
        }
        // The manifest goes beside the zip, so valid must be given the zip's directory, against
        // which the prefixed names resolve.
        if (!FileUtilsHelper.write(new File(zip.getParentFile(), VALID_FILE), sb.toString())) {
            errMsg = "write valid file in " + zip.getParent();
            return false;
        }
        return true;
    }

    public static boolean valid(String dir) {
        File validFile = new File(dir, VALID_FILE);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(validFile), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Splitting at the last tab lets names contain tabs.
                    int tab = line.lastIndexOf('\t');
                    File file = new File(dir, line.substring(0, tab));
                    // An empty manifest passes; the first missing file or size mismatch stops the
                    // check.
                    if (!file.isFile() || file.length() != Long.parseLong(line.substring(tab + 1))) {
                        errMsg = "missing or changed : " + file.getPath();
                        return false;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A missing manifest also lands here and fails.
            errMsg = "read " + validFile.getPath() + " : " + e.getMessage();
            return false;
        }
        return true;
    }

    public static String errMsg() {
        return errMsg;
    }
}

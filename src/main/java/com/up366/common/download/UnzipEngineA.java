/*
 * Extracts each zip entry into a folder named after the temp file, creating directories as needed.
 * Errors are only logged, so files already written stay and the caller is not told of the failure.
 */
package com.up366.common.download;

import com.up366.common.log.Logger;
import com.up366.common.utils.FileUtilsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压引擎1: plain java.util.zip unpacking of the temp zip into the folder engine B unpacks to.
 */
public class UnzipEngineA {

    public void toUnzipFile(DownloadInfo info) {
        String zipPath = info.getFileTempPath();
        // Drops the extension after the last dot and every occurrence of TEMP_SUFFIX. A path with
        // no dot makes substring throw here, outside the try.
        File dir = new File(zipPath.substring(0, zipPath.lastIndexOf(".")).replace(DownloadInfo.TEMP_SUFFIX, ""));
        try {
            // Entry names are decoded as GBK.
            ZipFile zip = new ZipFile(new File(zipPath), Charset.forName("GBK"));
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                byte[] buffer = new byte[4096];
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File file = new File(dir, entry.getName());
                    // Canonical paths are compared, so a name such as ../x that resolves outside
                    // the folder stops the whole extraction.
                    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IllegalStateException("压缩包中文件名包含相对路径：" + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    FileUtilsHelper.mkdirParentDir(file);
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = new FileOutputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            Logger.error("UnzipEngineA unzip " + zipPath, e);
        }
    }
}

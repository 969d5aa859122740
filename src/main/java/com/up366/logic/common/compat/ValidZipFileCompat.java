package com.up366.logic.common.compat;

import com.up366.common.log.Logger;
import com.up366.common.utils.EncryptUtil;
import com.up366.common.utils.FileUtilsHelper;
import com.up366.logic.common.utils.file.FileHelper;

import java.io.File;

/**
 * Content unpacked before validity files existed has a check file but no validity file: give each
 * such folder a validity file listing the files it holds now, so EncryptUtil.valid accepts it.
 */
public class ValidZipFileCompat {

    public void compat() {
        compat(new File(FileHelper.getAppRootPath()));
    }

    private void compat(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        if (new File(dir, FileUtilsHelper.CHECK_FILE).exists() && !new File(dir, EncryptUtil.VALID_FILE).exists()) {
            StringBuilder sb = new StringBuilder();
            list(dir, "", sb);
            Logger.info("ValidZipFileCompat : " + dir);
            FileUtilsHelper.write(new File(dir, EncryptUtil.VALID_FILE), sb.toString());
        }
        for (File child : children) {
            if (child.isDirectory()) {
                compat(child);
            }
        }
    }

    private void list(File dir, String prefix, StringBuilder sb) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                list(child, prefix + child.getName() + "/", sb);
            } else if (!child.getName().startsWith(".")) {
                sb.append(prefix).append(child.getName()).append('\t').append(child.length()).append('\n');
            }
        }
    }
}

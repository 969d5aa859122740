/*
 * Unzips a file through ZipHelper and turns a reported failure into an IOException naming the zip
 * path.
 */
package com.up366.asecengine.utils;

import com.up366.common.download.ZipHelper;

import java.io.IOException;

public class AsecZipUtils {

    public static void unZip(String zipPath, String destDir) throws IOException {
        // A one-element array lets the anonymous callback set the flag. It is read right after
        // unzip returns, so only an onFail delivered before that return raises the exception.
        final boolean[] failed = {false};
        ZipHelper.unzip(zipPath, destDir, new ZipHelper.ZipCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFail() {
                failed[0] = true;
            }
        });
        if (failed[0]) {
            throw new IOException("unzip failed : " + zipPath);
        }
    }
}

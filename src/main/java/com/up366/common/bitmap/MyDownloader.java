/*
 * Streams one HTTP GET into a .tmp sibling and renames that onto the target only after the whole
 * body has been written and the stream closed.
 */
package com.up366.common.bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image URL into a file; a failed fetch leaves no file.
 */
public class MyDownloader {

    public interface ImgCallBack {
        void onSuccess(String url);

        void onFailed(String url);

        void onUpdate(String url, int max, int cur);
    }

    /**
     * MyBitmapUtils calls this from background tasks. A status other than 200 returns false before
     * the temp file is created.
     */
    static boolean download(String url, File file) {
        File temp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(60 * 1000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            } finally {
                conn.disconnect();
            }
            // The result is true only when the rename succeeds.
            return temp.renameTo(file);
        } catch (IOException e) {
            // An IOException, including a connect or read timeout, removes the partial temp file.
            temp.delete();
            return false;
        }
    }
}

/*
 * Checks whether a file is a decodable image, and saves bitmaps to disk as JPEG.
 */
package com.up366.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.up366.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * True when the file decodes as an image.
     */
    public static boolean isPicture(String path) {
        if (!FileUtils.isFileExists(path)) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding bounds only reads the header, so no pixel memory is used; a file that fails to
        // decode leaves the sizes non-positive.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts.outWidth > 0 && opts.outHeight > 0;
    }

    public static void saveMyBitmap(String path, Bitmap bitmap) {
        FileUtilsHelper.mkdirParentDir(new File(path));
        try {
            FileOutputStream os = new FileOutputStream(path);
            // Always JPEG at quality 90, whatever the path's extension; IO failures are logged,
            // not thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
        } catch (IOException e) {
            Logger.error("saveMyBitmap " + path, e);
        }
    }
}

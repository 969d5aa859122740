/*
 * Static entry points for showing images in views and fetching images into the disk cache, all
 * backed by one shared MyBitmapUtils instance. The display overloads store the last requested uri
 * or resource id in the view's R.id.img_tag tag and skip a string uri equal to it, so binding the
 * same uri again does no work. Before loading, a non-null uri is passed through the global
 * callback's addSign. loadImage with a callback answers from the disk cache when it can; otherwise
 * it downloads on a background task into the image cache dir and posts progress, success or
 * failure to the main thread.
 */
package com.up366.common.bitmap;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.alibaba.fastjson.util.IOUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.up366.common.R;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.BitmapUtil;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapMgr {
    private static MyBitmapUtils bitmapUtils = MyBitmapUtils.getInstance();

    /**
     * Resource ids are always tagged and displayed, with no comparison against the previous tag.
     */
    public static <T extends View> void display(T container, int resId) {
        container.setTag(R.id.img_tag, resId);
        bitmapUtils.display(container, resId);
    }

    public static <T extends View> void display(T container, int resId, BitmapLoadCallBack<T> callBack) {
        container.setTag(R.id.img_tag, resId);
        bitmapUtils.display(container, resId, callBack);
    }

    public static <T extends View> void display(T container, String uri) {
        // A null uri is always passed on and tagged as null, so any later non-null uri will not
        // match the tag and will load.
        if(uri == null) {
            container.setTag(R.id.img_tag, uri);
            bitmapUtils.display(container, uri);
        } else if (!uri.equals(container.getTag(R.id.img_tag))) {
            container.setTag(R.id.img_tag, uri);
            // addSign receives the view and config, and its result replaces uri for this load
            // only.
            uri = GB.getCallBack().addSign(container, uri, null);
            bitmapUtils.display(container, uri);
        }
    }

    public static <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        if(uri == null) {
            container.setTag(R.id.img_tag, uri);
            bitmapUtils.display(container, uri, displayConfig);
        } else if (!uri.equals(container.getTag(R.id.img_tag))) {
            container.setTag(R.id.img_tag, uri);
            uri = GB.getCallBack().addSign(container, uri, displayConfig);
            bitmapUtils.display(container, uri, displayConfig);
        }
    }

    public static <T extends View> void display(T container, int res, BitmapDisplayConfig displayConfig) {
        container.setTag(R.id.img_tag, res);
        bitmapUtils.display(container, res, displayConfig);
    }

    public static <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig,
            BitmapLoadCallBack<T> callBack) {
        if(uri == null) {
            container.setTag(R.id.img_tag, uri);
            bitmapUtils.display(container, uri, displayConfig);
        } else if (!uri.equals(container.getTag(R.id.img_tag))) {
            container.setTag(R.id.img_tag, uri);
            uri = GB.getCallBack().addSign(container, uri, displayConfig);
            bitmapUtils.display(container, uri, displayConfig, callBack);
        }
    }

    public static <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if(uri == null) {
            container.setTag(R.id.img_tag, uri);
            bitmapUtils.display(container, uri, callBack);
        } else if (!uri.equals(container.getTag(R.id.img_tag))) {
            container.setTag(R.id.img_tag, uri);
            uri = GB.getCallBack().addSign(container, uri, null);
            bitmapUtils.display(container, uri, callBack);
        }
    }

    /**
     * Delegates to MyBitmapUtils.getBitmapMgrWithMaxSize; the returned instance goes to the caller
     * and is not stored in bitmapUtils.
     */
    public static MyBitmapUtils getBitmapMgrWithMaxSize(int maxImageWidth, int maxImageHeight) {
        return MyBitmapUtils.getBitmapMgrWithMaxSize(maxImageWidth, maxImageHeight);
    }

    public static MyBitmapUtils configDefLoadingImage(int resId) {
        return bitmapUtils;
    }

    public static MyBitmapUtils configDefLoadFailedImage(int resId) {
        return bitmapUtils;
    }

    public static void loadImage(String urlPath) {
        // "noPic" is logged and never fetched.
        if("noPic".equals(urlPath)) {
            Logger.warn("loadImage : " + urlPath);
            return;
        }
        bitmapUtils.downImage(urlPath);

    }

    public static void loadImage(final String url, final MyDownloader.ImgCallBack callBack) {
        if("noPic".equals(url)) {
            Logger.warn("loadImage : " + url);
            return;
        }
        // A cached file counts as success at once, and here onSuccess runs on the calling thread
        // rather than being posted.
        File imgFile = getBitmapFileFromDiskCache(url);
        if(imgFile != null) {
            callBack.onSuccess(url);
            return ;
        }

        // The download runs as a global task; every callBack call from inside it is posted to the
        // main thread.
        TaskUtils.postGlobleTask(new Task() {
            // These fields live on the task and are read by the posted update tasks, which can see
            // values newer than those at the time of posting.
            public int count = 0;
            int max = 0;
            int curLength = 0;

            @Override
            public void run() throws Exception {
                URL uri = null;
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream os = null;
                try {
                    uri = new URL(url);
                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setReadTimeout(60 * 1000);
                    conn.connect();
                    // getContentLength gives -1 when the server sends no length, and that value
                    // reaches onUpdate as max.
                    max = conn.getContentLength();
                    in = conn.getInputStream();
                    byte[] buffer = new byte[2048];
                    int len;
                    FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
                    String saveTo = GB.getCallBack().getImgCacheDir() + fileNameGenerator.generate(url);
                    // Writes to the MD5-named cache file with a ".0" suffix; the success check
                    // below builds the same name again.
                    String savePath = saveTo + ".0";
                    os = new FileOutputStream(savePath);
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        curLength += len;
                        count++;
                        // Progress is posted once every 101 reads, that is after at most 101 ×
                        // 2048 = 206,848 bytes, so a small image may finish without any onUpdate.
                        if (count > 100) {
                            count = 0;
                            TaskUtils.postMainTask(new Task() {
                                @Override
                                public void run() throws Exception {
                                    callBack.onUpdate(url, max, curLength);
                                }
                            });
                        }
                    }
                    os.flush();
                } catch (Exception e) {
                    Logger.warn("load image error : " + e.getMessage(), e);
                    TaskUtils.postMainTask(new Task() {
                        @Override
                        public void run() throws Exception {
                            callBack.onFailed(url);
                        }
                    });
                    // Returning here skips the success check below; the finally block still closes
                    // the streams and disconnects.
                    return;
                } finally {
                    IOUtils.close(os);
                    IOUtils.close(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        FileNameGenerator fileNameGenerator = new MD5FileNameGenerator();
                        String saveTo = GB.getCallBack().getImgCacheDir() + fileNameGenerator.generate(url);
                        String savePath = saveTo + ".0";
                        // Success depends on whether the saved file is a picture, so a response
                        // body that is not an image ends in onFailed.
                        if(BitmapUtil.isPicture(savePath)) {
                            callBack.onSuccess(url);
                        } else {
                            callBack.onFailed(url);
                        }
                    }
                });
            }
        });

    }

    /**
     * A null or empty url gives null without querying the cache.
     */
    public static File getBitmapFileFromDiskCache(String url) {
        if(StringUtils.isEmptyOrNull(url)) {
            return null;
        }
        return bitmapUtils.getBitmapFileFromDiskCache(url);
    }

    public static String getBitmapFilePathFromDiskCache(String url) {
        String bitmapPath = null;
        if(!StringUtils.isEmptyOrNull(url)) {
            File bitmapFile = bitmapUtils.getBitmapFileFromDiskCache(url);
            if (bitmapFile != null) {
                bitmapPath = bitmapFile.getAbsolutePath();
            }
        }
        return bitmapPath;
    }

    public static void clearCache(String url) {
        bitmapUtils.clearCache(url);
    }

    public static Drawable getDrawable(int resId) {
        Drawable drawable = null;
        // Below API 21 the Resources.getDrawable form is used; from 21 on, Context.getDrawable is
        // used.
        if(Build.VERSION.SDK_INT < 21) {
            drawable = GB.getCallBack().getContext().getResources().getDrawable(resId);
        } else {
            drawable = GB.getCallBack().getContext().getDrawable(resId);
        }
        return drawable;
    }

    /**
     * Reads only the image bounds first through inJustDecodeBounds, then decodes the full file and
     * deletes it if decoding returns null. It returns pathName when the file is missing and an
     * empty string otherwise. For a 1000×600 image with width and height 200, b1 is 5, b2 is 3 and
     * scale is 3.
     */
    private String decodeFile(String pathName, int width, int height) {
        if (!FileUtils.isFileExists(pathName)) {
            Logger.error("decodeFile file error, " + pathName + " not found ...");
            return pathName;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int b1 = w / width;
        int b2 = h / height;
        int scale = Math.min(b1, b2);
        opts.inJustDecodeBounds = false;
        opts.inTempStorage = new byte[100*1024];
        if (BitmapFactory.decodeFile(pathName, opts) == null) {
            Logger.error("BitmapFactory.decodeFile(\""+pathName+"\", opts) is null ...");
            if(FileUtils.isFileExists(pathName)) {
                FileUtils.deleteFile(pathName);
            }
        }
        return "";
    }
}

/*
 * display(view, url) records the URL for the view, then either shows a memory-cached bitmap at
 * once or shows the loading drawable and lets a background task load the image. The result is
 * posted to the main thread and shown only if the view still wants that URL. load reads the disk
 * cache file or downloads it with MyDownloader, decodes it scaled down, and stores it in the
 * memory cache. Instances differ only in their maximum size, while the memory cache and both view
 * maps are static and shared, so cache keys include the size.
 */
package com.up366.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.up366.common.global.GB;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from URLs or resources in views (ImageView: image, other views: background), with
 * a memory cache and a disk cache file per URL (image cache dir + MD5 of the URL + ".0"). Images
 * are scaled down to the instance's maximum size.
 */
public class MyBitmapUtils {

    /**
     * Capacity is one eighth of the heap limit, counted in bytes because sizeOf returns each
     * bitmap's byte count: a 256 MB limit gives 32 MB of bitmaps.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each view shows last, so a late load doesn't overwrite a newer one. */
    private static final Map<View, String> shown = new WeakHashMap<>();
    /** Each view's drawable before its first image (the layout's placeholder), shown where there is no image. */
    private static final Map<View, Drawable> placeholders = new WeakHashMap<>();
    private static MyBitmapUtils instance;

    /**
     * Zero in either dimension turns scaling off; getInstance uses 0x0.
     */
    private final int maxWidth;
    private final int maxHeight;

    private MyBitmapUtils(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public static synchronized MyBitmapUtils getInstance() {
        if (instance == null) {
            instance = new MyBitmapUtils(0, 0);
        }
        return instance;
    }

    /**
     * Each call makes a new instance that still shares the static caches; the size in the cache
     * key keeps its images apart from those of other sizes.
     */
    public static MyBitmapUtils getBitmapMgrWithMaxSize(int maxImageWidth, int maxImageHeight) {
        return new MyBitmapUtils(maxImageWidth, maxImageHeight);
    }

    public <T extends View> void display(T container, int resId) {
        display(container, resId, (BitmapDisplayConfig) null);
    }

    public <T extends View> void display(T container, int resId, BitmapLoadCallBack<T> callBack) {
        display(container, resId, (BitmapDisplayConfig) null);
    }

    public <T extends View> void display(T container, int resId, BitmapDisplayConfig config) {
        synchronized (shown) {
            // Forgetting the URL makes a load still pending for this view drop its result, because
            // the URI never equals null.
            shown.remove(container);
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageResource(resId);
        } else {
            container.setBackgroundResource(resId);
        }
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, (BitmapDisplayConfig) null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, (BitmapDisplayConfig) null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
        display(container, uri, config);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config) {
        synchronized (shown) {
            // The URL is recorded before the null check, so even a null URI cancels an earlier
            // pending load.
            shown.put(container, uri);
        }
        if (uri == null) {
            // Without a config, or without a failed drawable in it, show falls back to the view's
            // placeholder.
            show(container, config == null ? null : config.getLoadFailedDrawable(), null);
            return;
        }
        Bitmap cached = memoryCache.get(cacheKey(uri));
        if (cached != null) {
            // Cache hits pass no config, so they start no animation.
            show(container, new BitmapDrawable(container.getResources(), cached), null);
            return;
        }
        show(container, config == null ? null : config.getLoadingDrawable(), null);
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                final Bitmap bitmap = load(uri);
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        synchronized (shown) {
                            // This runs on the main thread. A view that has since been given
                            // another URL or a resource keeps that newer content.
                            if (!uri.equals(shown.get(container))) {
                                return;
                            }
                        }
                        if (bitmap != null) {
                            // Only a freshly loaded image gets the config, so only it animates.
                            show(container, new BitmapDrawable(container.getResources(), bitmap), config);
                        } else {
                            show(container, config == null ? null : config.getLoadFailedDrawable(), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the URL into the disk cache (no decoding).
     */
    public void downImage(final String url) {
        // A file already on disk is not fetched again; a failed fetch is only logged.
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                File file = cacheFile(url);
                if (!file.exists() && !MyDownloader.download(url, file)) {
                    Logger.warn("downImage failed : " + url);
                }
            }
        });
    }

    public File getBitmapFileFromDiskCache(String url) {
        // A file exists here only after a complete fetch, because MyDownloader renames it from
        // .tmp at the end.
        File file = cacheFile(url);
        return file.exists() ? file : null;
    }

    public void clearCache(String url) {
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.substring(key.indexOf(' ') + 1).equals(url)) {
                memoryCache.remove(key);
            }
        }
        cacheFile(url).delete();
    }

    private Bitmap load(String uri) {
        File file = cacheFile(uri);
        if (!file.exists() && !MyDownloader.download(uri, file)) {
            return null;
        }
        // This first decode reads only the image size; no pixels are allocated.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        opts.inSampleSize = 1;
        // inSampleSize doubles while half the scaled size still reaches the limit. For example,
        // 2000x1500 with a 400x300 limit goes 1, 2, 4 and decodes at 500x375, below twice the
        // limit.
        while (maxWidth > 0 && maxHeight > 0
                && (opts.outWidth / (opts.inSampleSize * 2) >= maxWidth || opts.outHeight / (opts.inSampleSize * 2) >= maxHeight)) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null) {
            // An undecodable file is deleted, so the next display downloads it again.
            file.delete();
            return null;
        }
        memoryCache.put(cacheKey(uri), bitmap);
        return bitmap;
    }

    private String cacheKey(String uri) {
        return maxWidth + "x" + maxHeight + " " + uri;
    }

    private static File cacheFile(String url) {
        // The directory string is joined without a separator, so it must end with one.
        return new File(GB.getCallBack().getImgCacheDir() + new MD5FileNameGenerator().generate(url) + ".0");
    }

    private static void show(View view, Drawable drawable, BitmapDisplayConfig config) {
        // containsKey is used rather than get because the remembered placeholder may itself be
        // null; the first call for each view captures it before anything replaces it.
        if (!placeholders.containsKey(view)) {
            placeholders.put(view, view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground());
        }
        if (drawable == null) {
            drawable = placeholders.get(view);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
        if (config != null && config.getAnimation() != null) {
            view.startAnimation(config.getAnimation());
        }
    }
}

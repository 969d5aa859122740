package com.up366.common.http;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flags that live for a given number of seconds.
 */
public class DataCache {

    private static final Map<String, Long> flags = new ConcurrentHashMap<>();

    public static void addCacheFlag(String key, int seconds) {
        flags.put(key, SystemClock.elapsedRealtime() + seconds * 1000L);
    }

    public static boolean isNoOutOfDate(String key) {
        Long end = flags.get(key);
        return end != null && end > SystemClock.elapsedRealtime();
    }

    /**
     * Runs the task unless the flag lives, then sets the flag for the given seconds.
     */
    public static synchronized void doIfNoCache(String key, int seconds, Runnable task) {
        if (isNoOutOfDate(key)) {
            return;
        }
        addCacheFlag(key, seconds);
        task.run();
    }
}

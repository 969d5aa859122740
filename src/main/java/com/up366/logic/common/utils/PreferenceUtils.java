/*
 * Reads and writes int, boolean and string values in the private preferences file up366_config,
 * fetched through the global context on each call. Writes use apply, so they reach disk in the
 * background, while a read right after already sees the new value.
 */
package com.up366.logic.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.up366.common.global.GB;

public class PreferenceUtils {

    private static SharedPreferences preferences() {
        return GB.getCallBack().getContext().getSharedPreferences("up366_config", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}

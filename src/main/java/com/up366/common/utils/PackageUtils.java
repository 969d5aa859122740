/*
 * Reads the app's versionName from PackageManager, by default with the context from
 * GB.getCallBack(); if the package lookup fails, the result is an empty string.
 */
package com.up366.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.up366.common.global.GB;

public class PackageUtils {

    public static String getVersionName() {
        return getVersionName(GB.getCallBack().getContext());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

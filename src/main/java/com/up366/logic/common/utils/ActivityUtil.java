/*
 * Keeps a static reference to the activity passed to setMainActivity.
 */
package com.up366.logic.common.utils;

import android.app.Activity;

public class ActivityUtil {

    private static Activity mainActivity;

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }
}

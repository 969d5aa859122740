// Stand-in for the UMeng analytics agent, written for this project: no analytics service; calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.v(TAG, "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.v(TAG, "pageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.v(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.v(TAG, "pause " + context);
    }

    /**
     * Logs the event id and ignores the context; UMeng's agent records the event for upload.
     */
    public static void onEvent(Context context, String eventId) {
        Log.v(TAG, "event " + eventId);
    }

    public static void reportError(Context context, Throwable e) {
        Log.w(TAG, "error", e);
    }

    public static void onProfileSignIn(String userId) {
        Log.v(TAG, "signIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.v(TAG, "signOff");
    }
}

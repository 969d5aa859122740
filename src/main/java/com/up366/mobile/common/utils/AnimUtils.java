package com.up366.mobile.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Plays short show/hide animations; callers set the view's visibility themselves.
 */
public class AnimUtils {

    public static void fadeIn(View view) {
        start(view, new AlphaAnimation(0f, 1f), 300);
    }

    public static void fadeOut(View view) {
        start(view, new AlphaAnimation(1f, 0f), 300);
    }

    public static void popIn(View view) {
        start(view, new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f), 200);
    }

    public static void popOut(View view) {
        start(view, new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f), 200);
    }

    /**
     * The view stays as it is for 2 s, then fades out and stays hidden until its animation is
     * cleared.
     */
    public static void delay2sHideAnimFullAfter(View view) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setStartOffset(2000);
        animation.setFillAfter(true);
        start(view, animation, 500);
    }

    private static void start(View view, Animation animation, long duration) {
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}

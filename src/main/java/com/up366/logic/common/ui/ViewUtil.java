/*
 * Sets visibility or enabled state on any number of views at once, skipping null entries.
 * clickView guards against repeated taps: it disables a view and posts a main-thread task that
 * re-enables it one second later.
 */
package com.up366.logic.common.ui;

import android.view.View;

import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

/**
 * Visibility and enabled-state shortcuts; null views are skipped.
 */
public class ViewUtil {

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void enable(View... views) {
        setEnabled(true, views);
    }

    public static void disable(View... views) {
        setEnabled(false, views);
    }

    /**
     * Disables the view for one second so a second tap does not repeat the action.
     */
    public static void clickView(final View view) {
        disable(view);
        // The posted task re-enables the view after 1000 ms even if other code enabled or disabled
        // it in the meantime.
        TaskUtils.postMainTaskDelay(new Task() {
            @Override
            public void run() throws Exception {
                enable(view);
            }
        }, 1000);
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private static void setEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }
}

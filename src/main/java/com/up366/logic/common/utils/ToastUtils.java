/*
 * Shows short toasts by posting a task to the main thread, so callers on any thread can use it.
 * The resource variant resolves the string on the calling thread first.
 */
package com.up366.logic.common.utils;

import android.widget.Toast;

import com.up366.common.global.GB;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

/**
 * Toasts from any thread.
 */
public class ToastUtils {

    public static void showToastMessage(int resId) {
        showToastMessage(GB.getCallBack().getContext().getString(resId));
    }

    public static void showToastMessage(final String message) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                Toast.makeText(GB.getCallBack().getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

package com.up366.common.httpV10.request;

import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

/**
 * Receives every answer whose code is below 0; by default hands it to the request's
 * onErrorResponse on the main thread.
 */
public class SimpleCodeHandle {

    public <T> void handle(final RequestCommon<T> requestParams, final ErrInfo errInfo) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                requestParams.onErrorResponse(errInfo);
            }
        });
    }
}

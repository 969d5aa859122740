/*
 * Wraps an ExecutorService so posted tasks run through TaskUtils.toRunnable, which logs and
 * swallows anything a task throws.
 */
package com.up366.common.task;

import java.util.concurrent.ExecutorService;

public class TaskExecutor {
    private final ExecutorService executor;

    protected TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void post(Task task) {
        executor.execute(TaskUtils.toRunnable(task));
    }
}

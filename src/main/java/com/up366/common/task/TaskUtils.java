/*
 * Converts each Task into a Runnable that catches everything it throws. That Runnable then goes to
 * the main looper, a shared cached pool or a new single-thread executor.
 */
package com.up366.common.task;

import android.os.Handler;
import android.os.Looper;

import com.up366.common.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts tasks to the main thread, to the shared background pool, or to named serial executors. A
 * task that throws is logged and dropped.
 */
public class TaskUtils {

    /**
     * Threads are created as needed and reused; being daemons, they do not keep the process alive.
     */
    private static final ExecutorService globleExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "globle_task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void postMainTask(Task task) {
        // Each call makes its own Handler on the main looper; tasks posted this way run there in
        // posting order.
        new Handler(Looper.getMainLooper()).post(toRunnable(task));
    }

    public static void postMainTaskDelay(Task task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(toRunnable(task), delayMillis);
    }

    public static void postGlobleTask(Task task) {
        globleExecutor.execute(toRunnable(task));
    }

    public static TaskExecutor createSerialExecutor(String name) {
        // Each call creates a new thread, so callers wanting one shared queue must keep the
        // returned executor.
        return new SerialTaskExecutor(name);
    }

    public static boolean isMainThread() {
        // False on any thread without a looper, since myLooper then returns null.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static Runnable toRunnable(final Task task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Logger.error("task error : " + e.getMessage(), e);
                }
            }
        };
    }
}

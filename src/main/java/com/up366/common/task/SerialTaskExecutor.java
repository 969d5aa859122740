package com.up366.common.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs its tasks one after another, in posting order, on one thread of its own.
 */
public class SerialTaskExecutor extends TaskExecutor {

    public SerialTaskExecutor(final String name) {
        super(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        }));
    }
}

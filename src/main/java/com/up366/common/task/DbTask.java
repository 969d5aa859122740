/*
 * Queues database work on one serial executor and returns results to the main thread. handle
 * records each handler in pending, runs doInBackground on the database thread, then posts
 * onPostExecute. cancleDBHandleByName flags and drops pending handlers by name, and both steps
 * check that flag. handleSafe wraps a SafeHandle so its exceptions are logged instead of thrown.
 */
package com.up366.common.task;

import com.up366.common.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Database work off the main thread: every doInBackground runs in order on one database thread,
 * then onPostExecute on the main thread. A handler cancelled by name skips its onPostExecute.
 */
public class DbTask {

    private static final TaskExecutor dbExecutor = new SerialTaskExecutor("db_task");
    /**
     * Handlers posted but not yet delivered; the copy-on-write list lets the cancel loop remove
     * entries while it iterates.
     */
    private static final List<DBHandler<?, ?>> pending = new CopyOnWriteArrayList<>();

    public abstract static class DBHandler<R, P> {
        private final String name;
        /**
         * Volatile because cancleDBHandleByName may set it on any thread while the database and
         * main threads read it.
         */
        private volatile boolean cancelled;

        public DBHandler() {
            this(null);
        }

        public DBHandler(String name) {
            this.name = name;
        }

        protected abstract R doInBackground(P... params);

        protected void onPostExecute(R result) {
        }
    }

    public abstract static class DBNoParamHandler<R> extends DBHandler<R, Void> {
        public DBNoParamHandler() {
        }

        public DBNoParamHandler(String name) {
            super(name);
        }
    }

    public static class SafeHandle<R> {
        private final String name;

        public SafeHandle(String name) {
            this.name = name;
        }

        public R doInBackground() {
            return null;
        }

        public void onPostExecute(R result) {
        }
    }

    @SafeVarargs
    public static <R, P> void handle(final DBHandler<R, P> handler, final P... params) {
        pending.add(handler);
        dbExecutor.post(new Task() {
            @Override
            public void run() throws Exception {
                final R result;
                try {
                    // A handler cancelled before its turn skips doInBackground and gets null.
                    result = handler.cancelled ? null : handler.doInBackground(params);
                } catch (RuntimeException e) {
                    // Removed before rethrowing, since no onPostExecute will run to remove it; the
                    // executor's wrapper then logs the exception.
                    pending.remove(handler);
                    throw e;
                }
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        pending.remove(handler);
                        // Checked again here because cancelling may happen while doInBackground is
                        // running.
                        if (!handler.cancelled) {
                            handler.onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * An exception in doInBackground is logged and onPostExecute gets null.
     */
    public static <R> void handleSafe(final SafeHandle<R> handle) {
        handle(new DBNoParamHandler<R>(handle.name) {
            @Override
            protected R doInBackground(Void... params) {
                try {
                    return handle.doInBackground();
                } catch (Exception e) {
                    Logger.error("db task " + handle.name + " error : " + e.getMessage(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(R result) {
                handle.onPostExecute(result);
            }
        });
    }

    public static void cancleDBHandleByName(String name) {
        for (DBHandler<?, ?> handler : pending) {
            // A null name never matches, nor does an unnamed handler; every pending handler with
            // an equal name is cancelled.
            if (name != null && name.equals(handler.name)) {
                handler.cancelled = true;
                pending.remove(handler);
            }
        }
    }
}

/*
 * Filters messages by level, finds the calling file and line from the current stack, and appends
 * any throwable's stack trace. It then hands the same record to each registered writer on the
 * logging thread.
 */
package com.up366.common.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message at or above LOG_LEVEL to every added writer, with the caller's "File:line".
 */
public class Logger {

    /**
     * Public and mutable; levels compare by enum ordinal, so LogLevel's declaration order decides
     * which levels pass.
     */
    public static LogLevel LOG_LEVEL = LogLevel.LogLevelDebug;

    private static final List<LogWriter> writers = new CopyOnWriteArrayList<>();

    public static void addLogWriter(LogWriter writer) {
        writers.add(writer);
    }

    public static void debug(String msg) {
        log(LogLevel.LogLevelDebug, msg, null);
    }

    public static void info(String msg) {
        log(LogLevel.LogLevelInfo, msg, null);
    }

    public static void warn(String msg) {
        log(LogLevel.LogLevelWarn, msg, null);
    }

    public static void warn(String msg, Throwable t) {
        log(LogLevel.LogLevelWarn, msg, t);
    }

    public static void error(String msg) {
        log(LogLevel.LogLevelError, msg, null);
    }

    public static void error(String msg, Throwable t) {
        log(LogLevel.LogLevelError, msg, t);
    }

    public static void error(Throwable t) {
        log(LogLevel.LogLevelError, t.getMessage(), t);
    }

    private static void log(LogLevel level, String msg, Throwable t) {
        // Returning before the stack capture keeps filtered calls, and calls with no writers,
        // cheap.
        if (level.ordinal() < LOG_LEVEL.ordinal() || writers.isEmpty()) {
            return;
        }
        // [0] log, [1] the public method, [2] its caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 2 is the caller only while each public method calls log directly; an extra wrapper
        // in between would report the wrapper's line instead.
        String file = stack.length > 2 ? stack[2].getFileName() + ":" + stack[2].getLineNumber() : "";
        // A null msg, as from error(Throwable) with a message-less throwable, becomes the word
        // null before the trace.
        String text = t == null ? msg : msg + "\n" + Log.getStackTraceString(t);
        long threadId = Thread.currentThread().getId();
        long now = System.currentTimeMillis();
        // The copy-on-write list is iterated as a snapshot, so a writer added during this loop
        // gets only later messages.
        for (LogWriter writer : writers) {
            writer.logMessage(threadId, now, level.ordinal(), file, level, text);
        }
    }
}

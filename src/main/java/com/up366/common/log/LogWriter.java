/*
 * Receives every message Logger lets through, once per registered writer.
 */
package com.up366.common.log;

public interface LogWriter {
    void logMessage(long threadId, long timeMillis, int level, String file, LogLevel logLevel, String message);
}

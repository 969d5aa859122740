/*
 * Turns one log record's fields into the text a writer outputs.
 */
package com.up366.common.log;

public interface LogFormatter {
    String format(long threadId, long timeMillis, int level, String file, LogLevel logLevel, String message);
}

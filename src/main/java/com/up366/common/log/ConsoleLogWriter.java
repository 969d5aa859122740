/*
 * Formats each log record with the supplied LogFormatter and writes the text to Android's Log
 * under one fixed tag. The Log method is chosen by LogLevel.
 */
package com.up366.common.log;

import android.util.Log;

public class ConsoleLogWriter implements LogWriter {

    private final String tag;

    private final LogFormatter logFormatter;

    public ConsoleLogWriter(String tag, LogFormatter logFormatter) {
        this.tag = tag;
        this.logFormatter = logFormatter;
    }

    @Override
    public void logMessage(long threadId, long timeMillis, int level, String file, LogLevel logLevel, String message) {
        String str = logFormatter.format(threadId, timeMillis, level, file, logLevel, message);
        // All five LogLevel constants have their own case, so the verbose default is only reached
        // by a constant without one.
        switch (logLevel){
            case LogLevelVerbose:
                Log.v(tag, str);break;
            case LogLevelDebug:
                Log.d(tag, str);break;
            case LogLevelInfo:
                Log.i(tag, str);break;
            case LogLevelWarn:
                Log.w(tag, str);break;
            case LogLevelError:
                Log.e(tag, str);break;
            default:
                Log.v(tag, str);break;
        }
    }


}

/*
 * Five log severities from verbose to error, with a lookup from an integer key.
 */
package com.up366.common.log;

public enum LogLevel {
    LogLevelVerbose, //Android.util.Log.v
    LogLevelDebug, //Android.util.Log.d
    LogLevelInfo, //Android.util.Log.i
    LogLevelWarn,
    LogLevelError,

    ;

    /**
     * Keys 1 to 4 map to verbose, debug, info and warn; for example, key 3 gives LogLevelInfo. Any
     * other key, including 0, 5 or a negative number, gives LogLevelError.
     */
    public static LogLevel getLogLevelByKey(int key) {
        LogLevel logLevel;
        switch (key) {
            case 1:
                logLevel = LogLevelVerbose;
                break;
            case 2:
                logLevel = LogLevelDebug;
                break;
            case 3:
                logLevel = LogLevelInfo;
                break;
            case 4:
                logLevel = LogLevelWarn;
                break;
            default:
                logLevel = LogLevelError;
                break;
        }
        return logLevel;
    }
}

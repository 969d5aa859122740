// Replacement for the xUtils 2 library, written for this project.
package com.lidroid.xutils.util;

/**
 * Holds the logger the library writes through (DbUtils logs its SQL here when debug is on).
 */
public class LogUtils {

    public static CustomLogger customLogger;

    public interface CustomLogger {
        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }
}

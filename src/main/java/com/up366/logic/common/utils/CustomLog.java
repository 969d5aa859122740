/*
 * Routes xUtils log output into the app Logger at the matching level, prefixing each message with
 * its tag, e.g. tag Db and message open give 'Db : open'.
 */
package com.up366.logic.common.utils;

import com.lidroid.xutils.util.LogUtils;
import com.up366.common.log.Logger;

public class CustomLog implements LogUtils.CustomLogger {
    @Override
    public void d(String tag, String msg) {
        Logger.debug(tag + " : " + msg);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.info(tag + " : " + msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger.warn(tag + " : " + msg);
    }

    @Override
    public void e(String tag, String msg) {
        Logger.error(tag + " : " + msg);
    }
}

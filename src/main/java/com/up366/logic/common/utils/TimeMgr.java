/*
 * Keeps the offset of the server clock from the device clock, which TimeUtils adds to device time.
 * syncTime requests the server time and updates the offset in the response callback, appending
 * each change to a text log. Until a sync succeeds, the offset stays 0.
 */
package com.up366.logic.common.utils;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;

/**
 * Keeps the difference between the server clock and the device clock.
 */
public class TimeMgr {

    private static volatile long offset;
    private static final StringBuffer changeLog = new StringBuffer();

    static long getOffset() {
        return offset;
    }

    /**
     * Asks the server for its time (millis) and keeps the difference, corrected by half the round
     * trip.
     */
    public static void syncTime() {
        final long start = System.currentTimeMillis();
        HttpMgrV10.getString("getCurrentDateStr", new RequestCommon<Long>() {
            @Override
            public Long hanleResponse(ErrInfo errInfo, String response) {
                long now = System.currentTimeMillis();
                // Adding half the round trip estimates the server clock at the moment of receipt,
                // e.g. start 1000, now 1200 and server 5000 give 5000+100-1200 = 3900. A
                // non-numeric response throws here before the assignment, so the old offset is
                // kept.
                long newOffset = Long.parseLong(response.trim()) + (now - start) / 2 - now;
                changeLog.append(TimeUtils.getTimeStringByMill(now, "MM-dd HH:mm:ss"))
                        .append(" offset ").append(offset).append(" -> ").append(newOffset).append('\n');
                offset = newOffset;
                return newOffset;
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                Logger.warn("syncTime failed : " + errInfo);
            }
        });
    }

    public static String getTimeMgrChangeLog() {
        return changeLog.toString();
    }
}

/*
 * Sends an event id to MobclickAgent.onEvent, using the context supplied by GB.getCallBack().
 */
package com.up366.logic.common.logic.log;

import com.umeng.analytics.MobclickAgent;
import com.up366.common.global.GB;

public class UMeng {
    public static void newEvent(String eventId) {
        MobclickAgent.onEvent(GB.getCallBack().getContext(), eventId);
    }
}

/*
 * Event payload of a flag, a result code, an info text and a UrlCourseDetail. The detail is held
 * by reference, so changes to that object show through getDetail.
 */
package com.up366.logic.common.event_bus;

import com.up366.logic.course.logic.course.urlmodel.UrlCourseDetail;

public class JoinCourseEvent {
    private final int flag;
    private final int code;
    private final String info;
    private final UrlCourseDetail detail;

    public JoinCourseEvent(int flag, int code, String info, UrlCourseDetail detail) {
        this.flag = flag;
        this.code = code;
        this.info = info;
        this.detail = detail;
    }

    public int getFlag() {
        return flag;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public UrlCourseDetail getDetail() {
        return detail;
    }
}

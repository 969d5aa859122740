/*
 * Media entry for tags marked media="live"; PageBuilder stores the tag's lessonid attribute here,
 * possibly null.
 */
package com.up366.logic.homework.logic.engine.media.live;

import com.up366.logic.homework.logic.engine.media.base.BaseMediaData;

/**
 * 直播视频, 以 "Live&"+JSON 交给播放器
 */
public class Live extends BaseMediaData {
    private String lessonId;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }
}

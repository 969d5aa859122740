/*
 * Media entry that PageBuilder creates for media="media" tags carrying lessonid; lessionId holds
 * that attribute's value.
 */
package com.up366.logic.homework.logic.engine.media.vod;

import com.up366.logic.homework.logic.engine.media.base.BaseMediaData;

/**
 * 点播课视频, 无地址时按课程 id 取播放地址
 */
public class Vod extends BaseMediaData {
    private String lessionId;

    public String getLessionId() {
        return lessionId;
    }

    public void setLessionId(String lessionId) {
        this.lessionId = lessionId;
    }
}

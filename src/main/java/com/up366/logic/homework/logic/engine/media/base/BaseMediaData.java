/*
 * Holds the key and url attributes of one media img tag; either stays null when the tag lacks it.
 */
package com.up366.logic.homework.logic.engine.media.base;

/**
 * 题目中的视频
 */
public class BaseMediaData {
    private String key;
    private String path;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

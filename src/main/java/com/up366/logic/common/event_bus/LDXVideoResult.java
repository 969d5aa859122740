/*
 * Event payload pairing a video id string with a long time value, both final.
 */
package com.up366.logic.common.event_bus;

public class LDXVideoResult {
    private final String videoId;
    private final long time;

    public LDXVideoResult(String videoId, long time) {
        this.videoId = videoId;
        this.time = time;
    }

    public String getVideoId() {
        return videoId;
    }

    public long getTime() {
        return time;
    }
}

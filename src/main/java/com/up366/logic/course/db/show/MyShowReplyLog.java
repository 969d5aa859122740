/*
 * Holds one of my show replies that is still waiting to be uploaded: guid identifies the queued
 * entry, activityId the show it belongs to, and content with attachmentUrl its body. It is a plain
 * bean with no checks.
 */
package com.up366.logic.course.db.show;

/**
 * 待上传的我的展示回复
 */
public class MyShowReplyLog {
    private String guid;
    private String activityId;
    private String content;
    private String attachmentUrl;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}

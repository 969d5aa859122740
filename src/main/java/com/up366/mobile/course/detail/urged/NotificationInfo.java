/*
 * Plain holder for one notification: an int id in inviteIds plus subject and body text, each set
 * and read through its own accessor pair.
 */
package com.up366.mobile.course.detail.urged;

/**
 * 发给一名学生的催促通知
 */
public class NotificationInfo {
    private int inviteIds;
    private String subject;
    private String content;

    public int getInviteIds() {
        return inviteIds;
    }

    public void setInviteIds(int inviteIds) {
        this.inviteIds = inviteIds;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

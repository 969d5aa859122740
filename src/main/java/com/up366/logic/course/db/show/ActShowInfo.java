/*
 * Carries the details of a show activity both ways: getActShowInfoFromWeb in IActivityMgr delivers
 * one, and submitCreateShowToWeb sends one when a show is created. It is a plain bean, and its
 * setters store values as given, with no checks.
 */
package com.up366.logic.course.db.show;

/**
 * 展示活动详情
 */
public class ActShowInfo {
    /**
     * The id is an int here, while IActivityMgr passes activity ids as String values.
     */
    private int id;
    private String name;
    private String content;
    private int courseId;
    private long endTime;
    private String showPictureUrl;
    /**
     * 发送时 0 暂不发布、1 发布；读取时 2 表示我已回复
     */
    private int status;
    /**
     * joinCount is read together with totalCount, for example 12 joined out of 30; nothing here
     * keeps joinCount at or below totalCount.
     */
    private int joinCount;
    private int totalCount;
    /**
     * 参与人员 uid，以逗号分隔；空为课程全部学生
     */
    private String joinUserIds;
    /**
     * A String, unlike the int id; it is left null until set.
     */
    private String myShowId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getShowPictureUrl() {
        return showPictureUrl;
    }

    public void setShowPictureUrl(String showPictureUrl) {
        this.showPictureUrl = showPictureUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getMyShowId() {
        return myShowId;
    }

    public void setMyShowId(String myShowId) {
        this.myShowId = myShowId;
    }

    public String getJoinUserIds() {
        return joinUserIds;
    }

    public void setJoinUserIds(String joinUserIds) {
        this.joinUserIds = joinUserIds;
    }
}

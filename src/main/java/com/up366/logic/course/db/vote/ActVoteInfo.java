/*
 * Describes a vote activity both as read by getActVoteInfoFromWeb and as sent by
 * submitCreateVoteToWeb, with its choices held in the options list. Option ids are Strings, the
 * same type that submitActVoteResultToWeb and getActVotePeopleFromWeb take for option ids. The
 * fields are stored as given, with no checks between them.
 */
package com.up366.logic.course.db.vote;

import java.util.List;

/**
 * 投票活动详情
 */
public class ActVoteInfo {
    private String activityId;
    private String activityTitle;
    private String content;
    private int courseId;
    private long endTime;
    /**
     * Null until set; getOptions returns this same list rather than a copy, so a caller that
     * changes it changes this object.
     */
    private List<Option> options;
    /**
     * 1 单选，2 多选
     */
    private int isSingle;
    /**
     * 1 公开，2 匿名
     */
    private int isPublic;
    private String votePictureUrl;
    private int selectNum;
    /**
     * 发送时 0 暂不发布、1 发布；读取时 2 表示我已投票
     */
    private int status;
    /**
     * Named joinedCount, unlike joinCount in ActShowInfo, so code that maps between the two
     * classes cannot assume the same property name.
     */
    private int joinedCount;
    private int totalCount;
    /**
     * 参与人员 uid，以逗号分隔；空为课程全部学生
     */
    private String joinUserIds;

    /**
     * Static nested, so an Option can be created and mapped without an enclosing ActVoteInfo.
     */
    public static class Option {
        private String id;
        /**
         * seq is text, not a number: compared as strings, "10" comes before "2".
         */
        private String seq;
        private String desc;

        /**
         * The no-argument constructor, together with the setters, lets bean-style mapping create
         * and fill an Option.
         */
        public Option() {
        }

        /**
         * Builds a complete option in code, with the arguments in the order id, seq, desc.
         */
        public Option(String id, String seq, String desc) {
            this.id = id;
            this.seq = seq;
            this.desc = desc;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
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

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public int getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(int isSingle) {
        this.isSingle = isSingle;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public String getVotePictureUrl() {
        return votePictureUrl;
    }

    public void setVotePictureUrl(String votePictureUrl) {
        this.votePictureUrl = votePictureUrl;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getJoinedCount() {
        return joinedCount;
    }

    public void setJoinedCount(int joinedCount) {
        this.joinedCount = joinedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getJoinUserIds() {
        return joinUserIds;
    }

    public void setJoinUserIds(String joinUserIds) {
        this.joinUserIds = joinUserIds;
    }
}

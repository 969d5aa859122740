/*
 * Persists one reply to a question as a row of the course_question_reply table through xUtils
 * annotations, with replyId as the primary key. The attachments are stored as one JSON array
 * string and are parsed into ImageAttachInfo objects on every call to getAttachments. viewType is
 * marked transient, so it is never stored and reads back as 0 after loading.
 */
package com.up366.logic.course.db;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题的一条回复
 */
@Table(name = "course_question_reply")
public class CourseQuestionReply {
    @Id(column = "reply_id")
    private String replyId;
    @Column(column = "discuss_id")
    private String discussId;
    @Column(column = "floor")
    private int floor;
    @Column(column = "content")
    private String content;
    /**
     * Holds JSON array text rather than a single URL; only getAttachments reads it, and there is
     * no plain getter for the raw string.
     */
    @Column(column = "attachment_url")
    private String attachmentUrl;
    @Column(column = "head_photo")
    private String headPhoto;
    @Column(column = "reply_name")
    private String replyName;
    @Column(column = "reply_time")
    private long replyTime;
    @Column(column = "like_num")
    private int likeNum;
    @Column(column = "is_like")
    private int isLike;
    @Column(column = "del_flag")
    private int delFlag;
    @Transient
    private int viewType;

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Parses attachmentUrl again on each call, so every call returns a new list, and editing that
     * list does not change the stored string.
     */
    public List<ImageAttachInfo> getAttachments() {
        List<ImageAttachInfo> list = JSON.parseArray(attachmentUrl, ImageAttachInfo.class);
        // When parseArray yields null, as for a missing value, an empty list is returned so
        // callers never have to check for null.
        return list == null ? new ArrayList<ImageAttachInfo>() : list;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}

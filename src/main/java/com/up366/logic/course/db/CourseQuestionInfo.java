/*
 * Holds the full detail of one question, stored in course_question_info under its discussId, the
 * same id that entries in course_question carry. Besides subject and content, it keeps the book,
 * page and path it refers to, the author, the view and reply counts, the creation time and the
 * open or closed status. Attached images are kept as JSON text and parsed only when read.
 */
package com.up366.logic.course.db;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.up366.logic.course.logic.imgupload.ImageAttachInfo;

import java.util.List;

/**
 * 问题详情；status 0 进行中，1 已关闭
 */
@Table(name = "course_question_info")
public class CourseQuestionInfo {
    /**
     * Taken as given rather than generated, so saving the same discussId again addresses the same
     * row instead of adding one.
     */
    @Id(column = "discuss_id")
    private String discussId;
    @Column(column = "course_id")
    private String courseId;
    @Column(column = "book_id")
    private String bookId;
    @Column(column = "page_id")
    private String pageId;
    @Column(column = "full_path")
    private String fullPath;
    @Column(column = "subject")
    private String subject;
    @Column(column = "content")
    private String content;
    /**
     * Stores a JSON array of ImageAttachInfo objects as text; the setter takes the raw text and
     * the getter parses it.
     */
    @Column(column = "attachment_url")
    private String attachmentUrl;
    @Column(column = "creator_id")
    private String creatorId;
    @Column(column = "head_photo")
    private String headPhoto;
    @Column(column = "real_name")
    private String realName;
    @Column(column = "view_num")
    private int viewNum;
    @Column(column = "reply_num")
    private int replyNum;
    @Column(column = "create_time")
    private long createTime;
    @Column(column = "status")
    private int status;

    public String getDiscussId() {
        return discussId;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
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

    /**
     * Parses on every call and returns a new list, so changes to that list are not stored. Null
     * text yields null from fastjson rather than an empty list.
     */
    public List<ImageAttachInfo> getAttachmentUrl() {
        return JSON.parseArray(attachmentUrl, ImageAttachInfo.class);
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 0 while the question is open and 1 once it is closed; no other value is checked here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

package com.up366.logic.course.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 课程问答列表中的一个问题；data_type 0 所有问答，2 问我的
 */
@Table(name = "course_question")
public class CourseQuestion {
    /**
     * An int id without NoAutoIncrement is generated by xUtils on insert. The question itself is
     * identified by discussId, which CourseQuestionInfo uses as its key.
     */
    @Id(column = "id")
    private int id;
    @Column(column = "discuss_id")
    private String discussId;
    @Column(column = "course_id")
    private String courseId;
    /**
     * Because the key is the generated id rather than discussId, one question can be stored once
     * under each data type.
     */
    @Column(column = "data_type")
    private int dataType;
    @Column(column = "subject")
    private String subject;
    @Column(column = "content")
    private String content;
    @Column(column = "creator_head_photo")
    private String creatorHeadPhoto;
    @Column(column = "real_name")
    private String realName;
    @Column(column = "view_num")
    private int viewNum;
    @Column(column = "reply_num")
    private int replyNum;
    @Column(column = "create_time")
    private long createTime;
    @Transient
    private int viewType;

    public String getDiscussId() {
        return discussId;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public String getCreatorHeadPhoto() {
        return creatorHeadPhoto;
    }

    public void setCreatorHeadPhoto(String creatorHeadPhoto) {
        this.creatorHeadPhoto = creatorHeadPhoto;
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

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}

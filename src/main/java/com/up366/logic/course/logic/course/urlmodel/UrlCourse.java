/*
 * Models one course of the course list. The class has setters but no getters, so its values leave
 * only through getCourseInfo, which copies all ten fields into a new CourseInfo.
 */
package com.up366.logic.course.logic.course.urlmodel;

import com.up366.logic.course.db.CourseInfo;

/**
 * 课程列表中的一门课程
 */
public class UrlCourse {
    private int courseId;
    private String courseCode;
    private String courseName;
    private String pictureUrl;
    private String teacherName;
    private int status;
    private long endTime;
    private long joinTime;
    private int ownerId;
    private long createTime;

    /**
     * Builds a fresh CourseInfo on every call. A field added to this class also needs a line here,
     * or its value never reaches CourseInfo.
     */
    public CourseInfo getCourseInfo() {
        CourseInfo info = new CourseInfo();
        info.setCourseId(courseId);
        info.setCourseCode(courseCode);
        info.setCourseName(courseName);
        info.setPictureUrl(pictureUrl);
        info.setTeacherName(teacherName);
        info.setStatus(status);
        info.setEndTime(endTime);
        info.setJoinTime(joinTime);
        info.setOwnerId(ownerId);
        info.setCreateTime(createTime);
        return info;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

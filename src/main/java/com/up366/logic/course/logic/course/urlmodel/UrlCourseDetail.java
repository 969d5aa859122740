/*
 * Holds the course found for a course code: its id, class id, name, description and picture, plus
 * isApprove, which decides whether joining completes at once or waits for a teacher.
 */
package com.up366.logic.course.logic.course.urlmodel;

/**
 * 按课程码查到的课程
 */
public class UrlCourseDetail {
    private int courseId;
    /**
     * classId is a String while courseId is an int.
     */
    private String classId;
    private String courseName;
    private String courseDesc;
    private String pictureUrl;
    /**
     * 0 加入即成功，其他值需教师审核
     */
    private int isApprove;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getIsApprove() {
        return isApprove;
    }

    public void setIsApprove(int isApprove) {
        this.isApprove = isApprove;
    }
}

/*
 * Stores per-course counters as rows of the xUtils table course_statics, one row per course_id.
 * The counted items are activities, discussions and homework, and activities and homework each
 * have separate not-released and doing counts. Every column is a plain int with a getter and
 * setter, and nothing here derives one count from another.
 */
package com.up366.logic.course.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "course_statics")
public class CourseStatics {
    @Id(column = "course_id")
    @NoAutoIncrement
    private int courseId;


    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }

    @Column(column = "activity_num")
    private int activityNum;

    public void setActivityNum(int activityNum) {
        this.activityNum = activityNum;
    }

    public int getActivityNum() {
        return activityNum;
    }


    @Column(column = "discuss_num")
    private int discussNum;

    public void setDiscussNum(int discussNum) {
        this.discussNum = discussNum;
    }

    public int getDiscussNum() {
        return discussNum;
    }


    @Column(column = "home_work_num")
    private int homeWorkNum;

    public void setHomeWorkNum(int homeWorkNum) {
        this.homeWorkNum = homeWorkNum;
    }

    public int getHomeWorkNum() {
        return homeWorkNum;
    }

    /**
     * Kept in its own column and set separately from homeWorkNum, so it is not computed from the
     * total.
     */
    @Column(column = "home_work_not_release_num")
    private int homeWorkNotReleaseNum;

    @Column(column = "activity_not_release_num")
    private int activityNotReleaseNum;

    public int getHomeWorkNotReleaseNum() {
        return homeWorkNotReleaseNum;
    }

    public void setHomeWorkNotReleaseNum(int homeWorkNotReleaseNum) {
        this.homeWorkNotReleaseNum = homeWorkNotReleaseNum;
    }

    public int getActivityNotReleaseNum() {
        return activityNotReleaseNum;
    }

    public void setActivityNotReleaseNum(int activityNotReleaseNum) {
        this.activityNotReleaseNum = activityNotReleaseNum;
    }

    /**
     * Like the not-released pair, these counts are set independently of each other and of the
     * totals.
     */
    @Column(column = "home_work_doing_num")
    private int homeWorkDoingNum;
    @Column(column = "activity_doing_num")
    private int activityDoingNum;


    public int getHomeWorkDoingNum() {
        return homeWorkDoingNum;
    }

    public void setHomeWorkDoingNum(int homeWorkDoingNum) {
        this.homeWorkDoingNum = homeWorkDoingNum;
    }

    public int getActivityDoingNum() {
        return activityDoingNum;
    }

    public void setActivityDoingNum(int activityDoingNum) {
        this.activityDoingNum = activityDoingNum;
    }
}

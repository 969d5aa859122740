/*
 * One live lesson of a course, stored in course_live and keyed by its live id, with the course it
 * belongs to, its name, start time and genseeCode. Only setters are declared, so the values are
 * filled in here and read back through the table.
 */
package com.up366.logic.course.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 课程的一节直播课
 */
@Table(name = "course_live")
public class CourseLive {
    @Id(column = "live_id")
    private String liveId;
    @Column(column = "course_id")
    private String courseId;
    @Column(column = "name")
    private String name;
    @Column(column = "start_time")
    private long startTime;
    @Column(column = "gensee_code")
    private String genseeCode;

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setGenseeCode(String genseeCode) {
        this.genseeCode = genseeCode;
    }
}

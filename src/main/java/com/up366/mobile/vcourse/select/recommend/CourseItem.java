package com.up366.mobile.vcourse.select.recommend;

import com.up366.logic.vcourse.db.VCourseInfo;

/**
 * The tag of a course row: the course it shows.
 */
public class CourseItem {
    public VCourseInfo courseInfo;
}

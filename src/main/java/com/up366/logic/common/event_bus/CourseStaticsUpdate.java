package com.up366.logic.common.event_bus;

import com.up366.logic.course.db.CourseStatics;
import java.util.List;

public class CourseStaticsUpdate {
    private final List<CourseStatics> courseStatics;

    public CourseStaticsUpdate(List<CourseStatics> courseStatics) {
        this.courseStatics = courseStatics;
    }

    public List<CourseStatics> getCourseStatics() {
        return courseStatics;
    }

    /**
     * The counts of the given course, or null when the update holds none for it.
     */
    public CourseStatics getCourseStatics(int courseId) {
        for (CourseStatics statics : courseStatics) {
            if (statics.getCourseId() == courseId) {
                return statics;
            }
        }
        return null;
    }
}

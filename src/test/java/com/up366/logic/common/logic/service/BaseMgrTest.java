/*
 * Runs a CourseInfo through the course manager's save, find, partial update and delete, checking
 * each step by reading course 7 back by its id.
 */
package com.up366.logic.common.logic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.logic.course.ICourseMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMgrTest {

    @Test
    public void savesFindsUpdatesAndDeletesACourse() {
        ICourseMgr mgr = ContextMgr.getService(ICourseMgr.class);
        CourseInfo course = new CourseInfo();
        course.setCourseId(7);
        course.setCourseName("语文");
        mgr.saveOrUpdate(course);
        assertEquals("语文", mgr.findById(CourseInfo.class, 7).getCourseName());
        course.setCourseName("数学");
        // Only the course_name column is written, and findById then shows the new name.
        mgr.update(course, "course_name");
        assertEquals("数学", mgr.findById(CourseInfo.class, 7).getCourseName());
        mgr.deleteById(CourseInfo.class, 7);
        assertNull(mgr.findById(CourseInfo.class, 7));
    }
}

/*
 * Checks that DbUtilsExt.findBySql maps the columns of a left join into CourseInfo, including the
 * statistics columns that come from course_statics. Two courses are saved and only course 2 gets a
 * statistics row, so one result carries joined values and the other has none.
 */
package com.up366.common.db;

import static org.junit.Assert.assertEquals;

import com.lidroid.xutils.DbUtils;
import com.up366.logic.course.db.CourseInfo;
import com.up366.logic.course.db.CourseStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsExtTest {

    @Test
    public void joinedColumnsFillCourseFields() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "ext.db", 1, null);
        db.createTableIfNotExist(CourseInfo.class);
        db.createTableIfNotExist(CourseStatics.class);
        // Both courses get status 1, so the where clause of the query keeps both of them.
        for (int id = 1; id <= 2; id++) {
            CourseInfo course = new CourseInfo();
            course.setCourseId(id);
            course.setCourseName("课程" + id);
            course.setStatus(1);
            db.saveOrUpdate(course);
        }
        CourseStatics statics = new CourseStatics();
        statics.setCourseId(2);
        statics.setActivityNum(3);
        statics.setHomeWorkNum(5);
        db.saveOrUpdate(statics);

        // The query of CourseMgr.getCourseListFromDB(int).
        String sql = "select c.*, s.activity_num, s.discuss_num, s.home_work_num, s.home_work_not_release_num, s.activity_not_release_num, s.home_work_doing_num, s.activity_doing_num \n"
                + "\tfrom course_info c left join course_statics s \n"
                + "  on c.course_id = s.course_id where c.status = %d order by c.%s desc";
        // Ordering by course_id descending puts course 2 first, and course 2 is the one with
        // statistics.
        List<CourseInfo> list = DbUtilsExt.findBySql(db, CourseInfo.class, String.format(sql, 1, "course_id"));

        assertEquals(2, list.size());
        assertEquals("课程2", list.get(0).getCourseName());
        assertEquals(3, list.get(0).getActivityNum());
        assertEquals(5, list.get(0).getHomeWorkNum());
        // Course 1 has no course_statics row, so its joined columns come back null and the field
        // reads 0.
        assertEquals(0, list.get(1).getActivityNum());
        // A query on a missing table yields an empty list instead of throwing.
        assertEquals(0, DbUtilsExt.findBySql(db, CourseInfo.class, "select * from no_such_table").size());
    }
}

/*
 * Checks how the stored teacher homework lists of course 3 are split by type and by end time. The
 * server's T3102 is given an end time six seconds ahead. After the three lists load, each type
 * holds one homework, and once that end time passes T3102 leaves type 2 and joins type 3.
 */
package com.up366.logic.course.logic.detail.homework;

import static org.junit.Assert.assertEquals;

import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.mobile.Up366Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.CourseHomeworkArea;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class CourseHomeMgrTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Gives the homework ids stored for course 3 under the given type, in the order the manager
     * returns them, as a string such as [T3101].
     */
    private static String ids(int type) {
        List<String> ids = new ArrayList<>();
        for (Homework h : ContextMgr.getService(ICourseHomeMgr.class).getTeacherHWListFormDBByStatus("3", type)) {
            ids.add(h.getHomeworkId());
        }
        return ids.toString();
    }

    /** The teacher lists split by publication and end time; a running one ends by itself. */
    @Test
    public void teacherListsFilterByStatusAndEndTime() throws Exception {
        final long end = System.currentTimeMillis() + 6000;
        env.server.area(CourseHomeworkArea.class).homework("T3102").put("end_time", end);
        TestEnv.login("teacher01", "123456");
        final ICourseHomeMgr mgr = ContextMgr.getService(ICourseHomeMgr.class);
        for (int type = 1; type <= 3; type++) {
            mgr.loadTeacherCourseHomeList("3", type, "test" + type);
        }
        TestEnv.waitFor(() -> mgr.findById("T3101") != null && mgr.findById("T3102") != null && mgr.findById("T3103") != null);
        assertEquals("[T3101]", ids(1));
        assertEquals("[T3102]", ids(2));
        assertEquals("[T3103]", ids(3));

        // Sleeps until 100 ms past the end time. The sleep is never negative, even if loading
        // already took longer than that.
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 100));
        assertEquals("[]", ids(2));
        assertEquals("[T3102, T3103]", ids(3));
    }
}

/*
 * Checks the student's homework list: a paper is downloaded from its row and then opened. The row
 * label goes from "点击下载" to "未开始", and a second click starts the exercise screen with a `from`
 * extra of 1.
 */
package com.up366.mobile.course.detail.homework.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.up366.logic.course.db.CourseInfo;
import com.up366.mobile.R;
import com.up366.mobile.course.detail.DetailCourseMainActivity;
import com.up366.mobile.homework.HomeworkTestBase;
import com.up366.mobile.homework.exercise.DetailMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HwListFragmentTest extends HomeworkTestBase {

    /**
     * Returns the join-state text of the named row, or null while that row is not yet on screen.
     */
    private static String state(Activity activity) {
        View row = row(activity.getWindow().getDecorView(), "Unit 2 阅读练习");
        return row == null ? null : ((TextView) row.findViewById(R.id.is_join_user)).getText().toString();
    }

    @Test
    public void studentDownloadsPaperFromTheListAndOpensIt() throws Exception {
        login("student01");
        CourseInfo course = new CourseInfo();
        course.setCourseId(3);
        // Opens the course detail screen for course 3 on the homework page, using the `course` and
        // `page` extras.
        final Activity activity = Robolectric.buildActivity(DetailCourseMainActivity.class, new Intent()
                .putExtra("course", course).putExtra("page", R.id.d_c_btn_homework)).setup().get();
        waitFor(() -> "点击下载".equals(state(activity)));

        click(row(activity.getWindow().getDecorView(), "Unit 2 阅读练习"));
        // Confirms the download dialog that the row click opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok));
        waitFor(() -> "未开始".equals(state(activity)));
        click(row(activity.getWindow().getDecorView(), "Unit 2 阅读练习"));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailMainActivity.class.getName(), opened.getComponent().getClassName());
        // The fallback 0 differs from the expected 1, so a missing extra fails.
        assertEquals(1, opened.getIntExtra("from", 0));
    }
}

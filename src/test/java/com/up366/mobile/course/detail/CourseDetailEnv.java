/*
 * Builds a started DetailCourseMainActivity the way a user reaches it, for the book tab tests. It
 * hosts a CourseFragment in a bare FragmentActivity and waits for the "八年级英语" row. It clicks that
 * row and builds the detail activity from the intent the click started, then waits for the book
 * list to load before clicking the requested tab button. The caller must sign in first, because
 * the list shown is the signed-in user's.
 */
package com.up366.mobile.course.detail;

import static com.up366.TestEnv.texts;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.up366.TestEnv;
import com.up366.mobile.R;
import com.up366.mobile.course.courselist.CourseFragment;

import org.robolectric.Robolectric;

/** Course 3 opened from the signed-in user's course tab on its book tab, then the given tab chosen. */
public class CourseDetailEnv {

    public static DetailCourseMainActivity open(int page) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its course_list view can be looked up
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CourseFragment()).commitNow();
        final ViewGroup list = host.findViewById(R.id.course_list);
        TestEnv.waitFor(() -> texts(list).contains("八年级英语"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("八年级英语")) {
                list.getChildAt(i).performClick();
            }
        }
        // Robolectric only records started activities, so the detail activity is built by hand
        // from the recorded intent.
        DetailCourseMainActivity a = Robolectric.buildActivity(DetailCourseMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final View books = a.findViewById(R.id.is_course_book_list);
        // The tab is switched only after the book list has content, so callers start from a loaded
        // screen.
        TestEnv.waitFor(() -> !texts(books).isEmpty());
        a.findViewById(page).performClick();
        TestEnv.idle(10);
        return a;
    }
}

/*
 * Runs the course statistics screens under Robolectric against the stub server, once as a teacher
 * and once as a student. The teacher tests read values from chart data and list texts, then follow
 * "view all" and row clicks into the ranking and personal screens; `next` checks and builds each
 * screen that a click starts. The student test shows the same tab as a summary tip and a time list
 * with no charts. Loading is asynchronous throughout, so each check waits with `TestEnv.waitFor`
 * until the views hold data.
 */
package com.up366.mobile.course.detail.countteacher;

import static com.up366.TestEnv.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.up366.TestEnv;
import com.up366.common.task.DbTask;
import com.up366.logic.common.event_bus.CourseBookRefresh;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.course.detail.CourseDetailEnv;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class TCourseCountFragmentTest {
    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Collects the Y value of every entry in the chart's data, rounded to the nearest whole
     * number, so a value such as 76.6 compares equal to 77f. It assumes the chart already has
     * data; the callers wait for that first.
     */
    private static List<Float> values(Activity a, int chartId) {
        List<Float> out = new ArrayList<>();
        for (Entry e : ((Chart<?>) a.findViewById(chartId)).getData().entries()) {
            out.add((float) Math.round(e.getY()));
        }
        return out;
    }

    /** The activity started from a, built and shown. */
    private static Activity next(Activity a, Class<?> expected) {
        // The shadow keeps the intents the activity has started. The intent is checked against the
        // expected class and then used to build the new screen, so that its extras reach it;
        // `setup()` drives the activity to the resumed state.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void teacherSeesBookChartsAndScoreRanking() throws Exception {
        TestEnv.login("teacher01", "123456");
        final Activity a = CourseDetailEnv.open(R.id.d_c_btn_count);
        // All three charts are filled asynchronously, so the wait covers each of them. Asserting
        // early would meet null data in `values`.
        TestEnv.waitFor(() -> a.findViewById(R.id.score) != null && ((Chart<?>) a.findViewById(R.id.score)).getData() != null
                && ((Chart<?>) a.findViewById(R.id.study_time_chart)).getData() != null
                && ((Chart<?>) a.findViewById(R.id.course_over_progress)).getData() != null);
        // The ranking, completion and study-time charts hold 3, 3 and 4 rounded entries, in chart
        // order.
        assertEquals(Arrays.asList(2f, 1f, 0f), values(a, R.id.score));
        assertEquals(Arrays.asList(100f, 77f, 13f), values(a, R.id.course_over_progress));
        assertEquals(Arrays.asList(50f, 25f, 45f, 10f), values(a, R.id.study_time_chart));
        assertEquals("[王小红, 张小明, 赵大伟]", texts(a.findViewById(R.id.top_five_list)).toString());

        // The hidden MyLab ranking has a view_all too: take the one beside the charts.
        ((View) a.findViewById(R.id.score).getParent().getParent()).findViewById(R.id.view_all).performClick();
        // The fully qualified class names keep the imports to the classes used directly.
        final Activity order = next(a, com.up366.mobile.course.detail.countteacher.orderlist.OrderListCourseBookActivity.class);
        // Six texts are three names, each followed by its score.
        TestEnv.waitFor(() -> texts(order.findViewById(R.id.iscbc_refresh_list)).size() == 6);
        assertEquals("[王小红, 69分, 张小明, 56分, 赵大伟, 31分]", texts(order.findViewById(R.id.iscbc_refresh_list)).toString());
    }

    /** Counts book-list refreshes after the statistics tab's own book query of each has run. */
    public static class Refreshes {
        /**
         * Written only from `onPostExecute`, which is a main-thread callback.
         */
        public int handled;

        public void onEventMainThread(CourseBookRefresh e) {
            // The count is taken in the `onPostExecute` of an empty `DbTask` rather than in the
            // event handler itself. Each count therefore lands only after this task has gone
            // through `DbTask`.
            DbTask.handle(new DbTask.DBNoParamHandler<Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    handled++;
                }
            });
        }
    }

    @Test
    public void teacherSeesMyLabRankingsAndOneStudent() throws Exception {
        TestEnv.login("teacher01", "123456");
        final Activity a = CourseDetailEnv.open(R.id.d_c_btn_book);
        final Refreshes refreshes = new Refreshes();
        // In greenrobot EventBus a lower priority is delivered after higher ones, so -1 puts this
        // counter behind subscribers registered with the default 0.
        EventBus.getDefault().register(refreshes, -1);
        a.findViewById(R.id.d_c_btn_count).performClick();
        // The tab and its book part each refresh the books, and each refresh shows the book again.
        TestEnv.waitFor(() -> refreshes.handled == 2);
        // The book tab shown first keeps a title_text too: take the one beside the menu's cursor.
        ((View) a.findViewById(R.id.title_text_spinner_cursor).getParent()).findViewById(R.id.title_text).performClick();
        // Chooses the entry with view id 1000 in the popup that the title click just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(1000).performClick();
        // The screen is rebuilt after the menu choice, so the wait checks that the listening list
        // exists before it counts its texts.
        TestEnv.waitFor(() -> a.findViewById(R.id.top_five_list_listen) != null
                && texts(a.findViewById(R.id.top_five_list_listen)).size() == 3);
        assertEquals("[张小明, 王小红, 赵大伟]", texts(a.findViewById(R.id.top_five_list_listen)).toString());
        // The podium's first text is the leader, which matches the first name in the row of five.
        assertEquals("张小明", texts(a.findViewById(R.id.top_three)).get(0));
        // A podium: the first in the middle and raised, the second left, the third right; the top five in a row.
        ViewGroup podium = a.findViewById(R.id.top_three);
        ViewGroup five = a.findViewById(R.id.top_five_list_listen);
        // With a width of 300, `third` is 100. The expected lefts are then 100, 0 and 200 for the
        // first, second and third children, and the first child's top is 0.
        int third = podium.getWidth() / 3;
        assertEquals(Arrays.asList(third, 0, 2 * third, 0), Arrays.asList(podium.getChildAt(0).getLeft(),
                podium.getChildAt(1).getLeft(), podium.getChildAt(2).getLeft(), podium.getChildAt(0).getTop()));
        // The second child sits lower than the first. The first and third of the five share a top,
        // so they lie in one row.
        assertTrue(podium.getChildAt(1).getTop() > 0 && five.getChildAt(2).getTop() == five.getChildAt(0).getTop());
        // Integer division comes first: a width of 500 gives 500 / 5 * 2 = 200, the left of the
        // third slot.
        assertEquals(five.getWidth() / 5 * 2, five.getChildAt(2).getLeft());

        a.findViewById(R.id.view_all_listen).performClick();
        final Activity order = next(a, com.up366.mobile.course.detail.countteacher.orderlist.OrderListMyLabActivity.class);
        final View list = order.findViewById(R.id.iscbc_refresh_list);
        // Waits on the child count rather than on texts, because the rows are clicked by position
        // below.
        TestEnv.waitFor(() -> ((ViewGroup) list).getChildCount() == 3);
        assertEquals("听力排名", texts(order.findViewById(R.id.iscbc_title_text)).get(0));

        ((ViewGroup) list).getChildAt(1).performClick();
        // Row index 1 is the second-ranked student, so the personal screen should show NO.2.
        final Activity person = next(order, com.up366.mobile.course.detail.countteacher.personal.PersonalStatisticsActivity.class);
        TestEnv.waitFor(() -> texts(person.findViewById(R.id.order_no)).contains("NO.2"));
        assertEquals("王小红", texts(person.findViewById(R.id.name)).get(0));
        // The four ranks are read in the order listening, reading, vocabulary, grammar.
        assertEquals(Arrays.asList("第2名", "第2名", "第3名", "第1名"), Arrays.asList(
                texts(person.findViewById(R.id.order_listen)).get(0), texts(person.findViewById(R.id.order_reading)).get(0),
                texts(person.findViewById(R.id.order_vocabulary)).get(0), texts(person.findViewById(R.id.order_grammar)).get(0)));
    }

    @Test
    public void studentSeesOwnLearnTimeAndSummary() throws Exception {
        TestEnv.login("student01", "123456");
        final Activity a = CourseDetailEnv.open(R.id.d_c_btn_count);
        // The tip must be both present and shown, and the list must hold six texts, before
        // anything is read.
        TestEnv.waitFor(() -> a.findViewById(R.id.iscdl_tip) != null && a.findViewById(R.id.iscdl_tip).isShown()
                && texts(a.findViewById(R.id.iscdl_refresh_list)).size() == 6);
        assertEquals("学习进度：60%  平均成绩：57  学习时长：80分钟  排名：第2名", texts(a.findViewById(R.id.iscdl_tip)).get(0));
        List<String> rows = texts(a.findViewById(R.id.iscdl_refresh_list));
        // The rows alternate label and duration, so the odd indexes 1, 3 and 5 are the three
        // durations.
        assertEquals(Arrays.asList("30分钟", "40分钟", "10分钟"), Arrays.asList(rows.get(1), rows.get(3), rows.get(5)));
        // The student layout has no score chart, so the lookup returns null.
        assertEquals(null, a.findViewById(R.id.score));
    }
}

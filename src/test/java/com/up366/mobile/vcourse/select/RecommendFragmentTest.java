/*
 * Tests the recommend screen inside MainVKActivity. It searches the fragment managers two child
 * levels below the activity's fragments for each CourseSubjectFragment's view, and waits until two
 * subjects are shown: the first with two course rows and the second with one. The test then works
 * on the first subject only. Clicking its first course must start a VIEW intent whose URL ends in
 * /101.mp4. Its more button must open a dialog whose list holds three items. Tapping the second
 * tag of its flow layout must leave one course. The helpers courses and find pull the course
 * container and the first ListView out of a view tree.
 */
package com.up366.mobile.vcourse.select;

import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.up366.TestEnv;
import com.up366.mobile.R;
import com.up366.mobile.vcourse.select.recommend.CourseSubjectFragment;
import com.up366.mobile.vcourse.views.flowlayout.TagFlowLayout;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void twoCoursesPerSubjectTagMoreAndOpen() throws Exception {
        MainVKActivity a = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        final List<ViewGroup> rows = new ArrayList<>();
        // The lambda rebuilds rows each time it is evaluated, so it clears the list first;
        // otherwise a repeated evaluation would list the same subject views twice and the size
        // check would fail.
        waitFor(() -> {
            rows.clear();
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                for (Fragment g : f.getChildFragmentManager().getFragments()) {
                    for (Fragment s : g.getChildFragmentManager().getFragments()) {
                        // Subject fragments without a view yet are skipped, so the cast to
                        // ViewGroup only sees laid-out subjects.
                        if (s instanceof CourseSubjectFragment && s.getView() != null) {
                            rows.add((ViewGroup) s.getView());
                        }
                    }
                }
            }
            return rows.size() == 2 && courses(rows.get(0)).getChildCount() == 2
                    && courses(rows.get(1)).getChildCount() == 1;
        });
        // rows keeps the order in which the managers return their fragments, so index 0 is the
        // subject the condition saw with two courses.
        ViewGroup english = rows.get(0);

        courses(english).getChildAt(0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith("/101.mp4"));

        english.findViewById(R.id.course_fragment_more_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals(3, find(more.getWindow().getDecorView()).getAdapter().getCount());
        more.dismiss();

        ((TagFlowLayout) english.findViewById(R.id.course_fragment_subject_tag_flowlayout)).getChildAt(1).performClick();
        // Picking the second tag must cut the first subject down to one course; waitFor allows for
        // the list being rebuilt after the click.
        waitFor(() -> courses(english).getChildCount() == 1);
    }

    private static ViewGroup courses(ViewGroup subject) {
        return (ViewGroup) subject.findViewById(R.id.course_fragment_some_list);
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Depth-first search: the loop runs only while v is a ViewGroup, so a leaf that is not a
        // ListView gives null, and the first match in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = find(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}

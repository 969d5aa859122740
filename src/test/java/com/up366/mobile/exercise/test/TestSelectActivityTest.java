/*
 * Checks that the main screen's exercise tab opens the test menu, and that the menu shows four
 * grid entries and closes from its close icon. The menu is built separately from the intent that
 * the tab started.
 */
package com.up366.mobile.exercise.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.up366.TestEnv;
import com.up366.mobile.R;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSelectActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void exerciseTabOpensTestMenuAndCloseIconCloses() {
        MainVKActivity main = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        main.findViewById(R.id.bml_f_exercise).performClick();
        // Lets the tab switch finish before its test button is looked up.
        TestEnv.idle(100);
        main.findViewById(R.id.exercise_test_button).performClick();
        assertEquals(TestSelectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Built without the started intent; the grid must hold four children.
        TestSelectActivity menu = Robolectric.buildActivity(TestSelectActivity.class).setup().get();
        assertEquals(4, ((ViewGroup) menu.findViewById(R.id.is_course_test_gridview)).getChildCount());
        menu.findViewById(R.id.is_ex_colose_image).performClick();
        // The close icon calls for the activity to finish.
        assertTrue(menu.isFinishing());
    }
}

/*
 * Drives the my-courses and favourites screens reached from the market tab of MainVKActivity after
 * a login. Setup grants storage permission, gives external storage free space and sets the
 * sp_wifi_to_download preference to false. On the my-courses screen the test pulls the list to
 * load two courses and plays the first, which must start a /101.mp4 intent. It waits for that
 * row's info text to end in 已下载 and checks that a newly opened screen shows the same. It then
 * deletes the course through the long-press dialog and waits for the suffix to go. Finally the
 * favourites screen loads one course by the same pull. Both screens come through open, which
 * builds each activity from the intent its market button started.
 */
package com.up366.mobile.vcourse.select.recommend.myorfav;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.vcourse.db.VCourseInfo;
import com.up366.mobile.R;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCourseOrFavActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void pullLoadsMyCoursesAndFavouritesAndDeletesDownloadedFiles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 100000 total, free and available blocks for the external storage directory, so
        // code that queries free space on that path sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        PreferenceUtils.putBoolean("sp_wifi_to_download", false);
        TestEnv.login("student01", "123456");
        MainVKActivity main = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        idle(100);
        main.findViewById(R.id.bml_f_market).performClick();
        idle(100);
        ActivityController<MyCourseOrFavActivity> mine = open(main, R.id.vc_my_course);
        final ListView list = mine.get().findViewById(R.id.course_listView);
        pull(mine.get().findViewById(R.id.course_pull_layout));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("一般现在时", ((VCourseInfo) list.getAdapter().getItem(0)).getName());

        // performItemClick at position 0 fires the list's item listener; the started intent is
        // read from mine, the activity that owns the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(shadowOf(mine.get()).getNextStartedActivity().getData().toString().endsWith("/101.mp4"));
        waitFor(() -> info(list).endsWith("已下载"));
        // A second screen built from the same button must show the downloaded state too, so that
        // state does not live only in the first screen's views.
        final ListView again = open(main, R.id.vc_my_course).get().findViewById(R.id.course_listView);
        assertTrue(info(again).endsWith("已下载"));
        // Course 101's folder, matching the id in the played URL; it must be gone as soon as the
        // confirm click returns.
        File dir = new File(FileHelper.getVCourseRootPath(101));
        // The long-click listener is called directly rather than through a touch; the ok button of
        // the dialog it opens performs the delete.
        again.getOnItemLongClickListener().onItemLongClick(again, again.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_d_f_ok).performClick();
        assertFalse(dir.exists());
        // The files are checked at once, while the row text is awaited, because the row may only
        // refresh later.
        waitFor(() -> !info(again).endsWith("已下载"));

        ActivityController<MyCourseOrFavActivity> fav = open(main, R.id.vc_my_fav);
        final ListView favList = fav.get().findViewById(R.id.course_listView);
        pull(fav.get().findViewById(R.id.course_pull_layout));
        waitFor(() -> favList.getAdapter().getCount() == 1);
        assertEquals("听力入门", ((VCourseInfo) favList.getAdapter().getItem(0)).getName());
    }

    private static String info(ListView list) {
        // Reads the info text of the first laid-out row, so the list needs at least one child.
        return ((TextView) list.getChildAt(0).findViewById(R.id.vc_course_info)).getText().toString();
    }

    /** Taps the market tab's button, then builds the screen it starts. */
    private static ActivityController<MyCourseOrFavActivity> open(MainVKActivity main, int button) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<MyCourseOrFavActivity> c = Robolectric.buildActivity(MyCourseOrFavActivity.class, intent).setup();
        idle(100);
        return c;
    }

    /**
     * A down at y 10, moves to 300 and 900 and an up at 900, all at x 50 with one timestamp, make
     * an 890-pixel downward drag on the pull layout. The callers then wait for the list to fill,
     * so this drag is what starts the load; sending it through dispatchTouchEvent lets the
     * layout's own touch handling see it.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 300, 900};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }
}

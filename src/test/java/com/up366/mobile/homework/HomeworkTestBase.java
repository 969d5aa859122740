/*
 * Base for homework screen tests. Before each test it registers free external storage and grants
 * storage, camera and record permissions, and after each it empties FileProvider's static cache of
 * roots. Static helpers log in, fetch and download a course-3 homework, and open
 * DetailMainActivity until the expected page count is reached. Other helpers find the bridge of
 * the page or sub page whose question data holds a given question id. Helpers block by polling
 * through TestEnv.waitFor, and click idles the main looper afterwards.
 */
package com.up366.mobile.homework;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.common.download.DownloadMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.utils.HwFileUtils;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.homework.exercise.DetailMainActivity;
import com.up366.mobile.homework.exercise.viewpager.adapter.SplitPagerAdapter;
import com.up366.mobile.homework.exercise.webview.DetailWebView;
import com.up366.mobile.homework.exercise.webview.HWJSInterface;
import com.up366.mobile.homework.views.SplitView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.PlatformServer;

/**
 * TestEnv (the stand-in, a fresh EventBus) plus the exercise screen as the tests drive it: the page script does
 * not run under Robolectric, so the tests call each page's bridge (HWJSInterface) as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeworkTestBase {
    @Rule
    public final TestEnv env = new TestEnv();
    protected PlatformServer server;

    @Before
    public void prepare() {
        server = env.server;
        // Registers block counts for the external storage directory, so free-space checks see
        // non-zero space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** FileProvider keeps the first test's folders for good: forget them. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Clears the private static sCache by reflection, so the next test's FileProvider resolves
        // its roots again for that test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static void login(String user) throws Exception {
        // Every user logs in with the same fixed password.
        TestEnv.login(user, "123456");
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        TestEnv.waitFor(done);
    }

    /** The student's homework of course 3 as the list refresh stores it, with its paper downloaded. */
    protected static Homework downloaded(final String homeworkId) throws Exception {
        final ICourseHomeMgr mgr = ContextMgr.getService(ICourseHomeMgr.class);
        // Loads both status lists 0 and 4, so the homework is found in either.
        for (int status : new int[]{0, 4})
            mgr.loadCourseHomeList("3", status, "test");
        waitFor(() -> mgr.findById(homeworkId) != null);
        // Starts the download from the stored download info. The check file in the homework folder
        // marks it as complete.
        DownloadMgr.addNewDownload(mgr.findById(homeworkId).getDownloadInfo());
        waitFor(() -> FileHelper.isCheckFileExists(HwFileUtils.getHomeworkDir(homeworkId)));
        return mgr.findById(homeworkId);
    }

    protected static DetailMainActivity open(Intent intent, final int pages) throws Exception {
        final DetailMainActivity activity = Robolectric.buildActivity(DetailMainActivity.class, intent).setup().get();
        // Waits until the adapter holds exactly pages items, so callers pass the count they
        // expect.
        waitFor(() -> pager(activity).getAdapter().getCount() == pages);
        return activity;
    }

    protected static Intent intent(int from) {
        return new Intent(Up366Application.getGlobalContext(), DetailMainActivity.class).putExtra("from", from);
    }

    protected static ViewPager pager(DetailMainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.hw_d_main_pager);
    }

    /** The page holder showing the question (on top or on a sub page), after paging to it. */
    protected static SplitPagerAdapter.ItemHolder holder(DetailMainActivity activity, int position, final String questionId)
            throws Exception {
        final ViewPager pager = pager(activity);
        // The page is changed with a smooth scroll, and idling 500 ms lets the scroll settle and
        // create the page views.
        pager.setCurrentItem(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // A one-element array lets the lambda hand its result out.
        final SplitPagerAdapter.ItemHolder[] found = new SplitPagerAdapter.ItemHolder[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Each pager child is a SplitView whose tag is its ItemHolder.
                found[0] = (SplitPagerAdapter.ItemHolder) ((SplitView) pager.getChildAt(i)).getTag();
                if (bridge(found[0], questionId) != null)
                    return true;
            }
            return false;
        });
        return found[0];
    }

    private static HWJSInterface bridge(SplitPagerAdapter.ItemHolder holder, String questionId) {
        // Matches the JSON text "id":"<questionId>" in the page's question data, checking the top
        // page first and then each sub page in child order.
        if (holder.top.getJsObj().loadQuestionData().contains("\"id\":\"" + questionId + "\""))
            return holder.top.getJsObj();
        for (int j = 0; j < holder.pager.getChildCount(); j++) {
            HWJSInterface sub = ((DetailWebView) holder.pager.getChildAt(j)).getJsObj();
            if (sub.loadQuestionData().contains("\"id\":\"" + questionId + "\""))
                return sub;
        }
        return null;
    }

    /** The bridge of the page (top or sub page) showing the question. */
    protected static HWJSInterface page(DetailMainActivity activity, int position, String questionId) throws Exception {
        // The bridge is looked up again on the holder that holder() found, so it is non-null when
        // holder() returns.
        return bridge(holder(activity, position, questionId), questionId);
    }

    /** The list row holding the text name. */
    protected static View row(View root, String name) {
        // Depth-first search that returns the parent of the first TextView whose text equals name
        // exactly, or null if none matches.
        if (root instanceof TextView && name.equals(((TextView) root).getText().toString()))
            return (View) root.getParent();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected static void click(View view) {
        view.performClick();
        // Runs the tasks the click posted to the main looper, so their effects are visible when
        // click returns.
        shadowOf(getMainLooper()).idle();
    }
}

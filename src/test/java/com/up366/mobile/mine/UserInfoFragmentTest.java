/*
 * Drives the "me" tab of MainVKActivity under Robolectric to check the trial sign-in, logout, the
 * balance and voucher counters with pull-to-refresh, and the QR scan path that ends in
 * AnswerActivity. The TestEnv rule gives each test a fresh environment and a server reached
 * through env.server. meTab builds the main activity and switches to the tab, and the tests then
 * click views and poll text with waitFor. Tests that need a signed-in user call TestEnv.login
 * before meTab, so the tab is first drawn signed in.
 */
package com.up366.mobile.mine;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;
import com.up366.mobile.flipbook.gjsbook.BookData;
import com.up366.mobile.flipbook.gjsbook.exercise.AnswerActivity;
import com.up366.mobile.mine.login.LoginActivity;
import com.up366.mobile.welcome.MainVKActivity;
import com.up366.qrcode.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.SignInArea;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * Idles after setup so startup work settles, clicks the tab button, then idles again so the
     * tab's views exist before a test looks them up.
     */
    private static MainVKActivity meTab() {
        MainVKActivity a = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        idle(100);
        a.findViewById(R.id.bml_f_me).performClick();
        idle(100);
        return a;
    }

    /**
     * Casts the found view, so an id that names a non-TextView fails with ClassCastException, and
     * an id missing from the current layout fails with NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void trialAccountSignsInAndMayNotEditItsProfile() throws Exception {
        MainVKActivity a = meTab();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menus_userinfo_no_login).getVisibility());
        assertEquals("体验", text(a, R.id.mui_register_button));
        a.findViewById(R.id.mui_register_button).performClick();
        // Sign-in finishes asynchronously, so the test polls the name label instead of asserting
        // right after the click; the next line checks which account the auth manager ended up
        // holding.
        waitFor(() -> "体验老师".equals(text(a, R.id.menus_userinfo_username)));
        assertEquals("TYLS001", ContextMgr.getService(IAuthMgr.class).getUserInfo().getUsername());
        a.findViewById(R.id.mui_head_photo).performClick();
        idle(10);
        // With the trial account signed in, tapping the photo only shows this toast.
        assertEquals("体验账号不能编辑个人信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutShowsTheLoginPromptAndBackingOutOfLoginPostsNothing() throws Exception {
        TestEnv.login("student01", "123456");
        MainVKActivity a = meTab();
        // GONE here because TestEnv.login ran before the tab was built.
        assertEquals(View.GONE, a.findViewById(R.id.menus_userinfo_no_login).getVisibility());
        a.findViewById(R.id.mui_loginout).performClick();
        idle(100);
        assertFalse(AuthInfo.isAuth());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menus_userinfo_no_login).getVisibility());
        // After logout the market tab button is disabled.
        assertFalse(a.findViewById(R.id.bml_f_market).isEnabled());

        // The probe is registered only after logout, so it counts only AuthLogout events posted
        // while the login screen is opened and backed out of.
        Probe probe = new Probe();
        EventBusUtils.register(probe);
        a.findViewById(R.id.mui_login_button).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // LoginActivity from that intent and presses back at once.
        Robolectric.buildActivity(LoginActivity.class, shadowOf(a).getNextStartedActivity()).setup().get().onBackPressed();
        idle(100);
        EventBusUtils.unregister(probe);
        assertEquals(0, probe.logouts.get());
    }

    /**
     * Collects AuthLogout events; the atomic counter keeps increments from any posting thread.
     */
    public static class Probe {
        final AtomicInteger logouts = new AtomicInteger();

        public void onEvent(AuthLogout e) {
            logouts.incrementAndGet();
        }
    }

    @Test
    public void meTabShowsProfileAndCountersAndPullRefreshes() throws Exception {
        TestEnv.login("student01", "123456");
        MainVKActivity a = meTab();
        // Both counters arrive from the server after the tab is shown, so the test waits for them
        // together.
        waitFor(() -> "20.00 元".equals(text(a, R.id.userinfo_recharge_tv_num))
                && "1 张".equals(text(a, R.id.userinfo_voucher_tv_num)));
        assertEquals("张小明", text(a, R.id.menus_userinfo_username));
        assertEquals("第一中学", text(a, R.id.menus_userinfo_email));

        // Changes the realname in the server's record for uid 1001, so the label can only change
        // if the refresh fetches the profile again.
        JSONObject user = env.server.area(SignInArea.class).user(1001);
        user.put("realname", "张明");
        View refresh = a.findViewById(R.id.mui_refresh);
        long t = SystemClock.uptimeMillis();
        // Synthesized drag on the refresh view: down at y=10, moves to 400 and 900, up at 900, all
        // at x=10 with one timestamp, a 890-pixel pull downward.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        waitFor(() -> "张明".equals(text(a, R.id.menus_userinfo_username)));
    }

    @Test
    public void scannedPageCodeOpensTheAnswerPage() throws Exception {
        MainVKActivity a = meTab();
        // The permission is granted before the click, so the click starts the capture screen for a
        // result.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.scan_qr_code).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture screen's preview_view is an EditText here; typing a URL and sending
        // IME_ACTION_DONE plays the role of a scanned code.
        EditText code = capture.findViewById(com.up366.qrcode.R.id.preview_view);
        code.setText("http://book.test/q?bookId=b1&pageId=p2&chapterId=c3");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowActivity result = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // Hands the capture screen's result back to the main activity as the answer to the scan
        // request, which should start AnswerActivity next.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, result.getResultIntent());
        Intent answer = shadowOf(a).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        BookData book = (BookData) answer.getSerializableExtra("bookData");
        // The URL has no courseId, so the BookData carries -1; joining the four fields lets one
        // assertion compare all of them.
        assertEquals("b1/p2/c3/-1", book.bookId + "/" + book.pageId + "/" + book.chapterId + "/" + book.courseId);
    }
}

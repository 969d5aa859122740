/*
 * Covers MainVKActivity end to end. The tests exercise tab switching with sign-in and sign-out, a
 * double back press to exit, the update prompt and installer hand-off, and the unread badge fed by
 * pushed messages. They also check reactions to network, timer, storage-full and phone-call
 * events. Each test builds the activity through start, which keeps the controller so tearDown can
 * take it down afterwards, while shown tells which top-level fragment is visible. Server data is
 * arranged through env.server areas before start, and app services are reached through ContextMgr.
 */
package com.up366.mobile.welcome;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.up366.TestEnv;
import com.up366.common.bus.NetStatusChangeEvent;
import com.up366.common.bus.SDCardNoSpace;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.PhoneState;
import com.up366.logic.common.event_bus.TimerEvent;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeMgr;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.flipbook.db.BookTaskLogV2;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.messages.IMessageMgr;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.ui.widget.EmptyActivity;
import com.up366.mobile.course.courselist.CourseFragment;
import com.up366.mobile.market.bookshelf.MarketFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.BookArea;
import stubserver.FileArea;
import stubserver.SystemArea;

@RunWith(RobolectricTestRunner.class)
public class MainVKActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();
    /**
     * Set by start and read by tearDown; it stays null if a test fails before start is reached,
     * hence the check there.
     */
    private ActivityController<MainVKActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, the order the lifecycle
            // requires.
            controller.pause().stop().destroy();
        }
    }

    private MainVKActivity start() {
        controller = Robolectric.buildActivity(MainVKActivity.class).setup();
        idle(200);
        return controller.get();
    }

    private static boolean shown(MainVKActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only the activity's own manager is searched, not child fragments; a fragment counts
            // as shown when it is of the type, added and not hidden.
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsFollowClicksAndSignIn() throws Exception {
        final MainVKActivity a = start();
        assertTrue(shown(a, MarketFragment.class));
        // Before sign-in the market tab is current with its button disabled, and the exercise
        // button is gone.
        assertFalse(a.findViewById(R.id.bml_f_market).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.bml_f_exercise).getVisibility());

        a.findViewById(R.id.bml_f_course).performClick();
        idle(10);
        assertTrue(shown(a, CourseFragment.class));
        a.findViewById(R.id.bml_f_market).performClick();
        idle(10);
        assertTrue(shown(a, MarketFragment.class));

        // Signing in through the service rather than the UI must still move the activity to the
        // course tab by itself, and signing out must bring the market back.
        ContextMgr.getService(IAuthMgr.class).login("student01", "123456", false);
        waitFor(() -> shown(a, CourseFragment.class));
        ContextMgr.getService(IAuthMgr.class).logout();
        waitFor(() -> shown(a, MarketFragment.class));
    }

    @Test
    public void secondBackPressExits() {
        MainVKActivity a = start();
        a.onBackPressed();
        idle(10);
        assertEquals("再按一次返回键退出应用。", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The second press comes with no idle after the first and must finish the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // The server gets a version with code 2 whose downUrl points at these bytes in its file
        // area, so the app sees a newer release on start; the same bytes are compared with the
        // saved file at the end.
        byte[] apk = "apk-2.0".getBytes(StandardCharsets.UTF_8);
        JSONObject v2 = new JSONObject();
        v2.put("platform", "android");
        v2.put("versionCode", 2);
        v2.put("versionName", "2.0");
        v2.put("description", "修复若干问题");
        v2.put("downUrl", env.server.area(FileArea.class).put("app-2.0.apk", "application/vnd.android.package-archive", apk));
        env.server.area(SystemArea.class).versions.add(v2);
        Application app = (Application) Up366Application.getGlobalContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainVKActivity a = start();

        idle(2000);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        // The version's description must appear in the dialog's update_config text.
        assertEquals("修复若干问题", ((TextView) update.findViewById(R.id.update_config)).getText().toString());
        update.findViewById(R.id.update_update_app).performClick();

        // API 26+: the unknown-sources screen comes first; its result (1023) starts the installer.
        waitFor(() -> Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(actionOfNext(a)));
        // getNextStartedActivityForResult removes the settings intent from the queue, so the next
        // getNextStartedActivity returns the installer intent.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved under a fixed name in the app's external files dir; the installer
        // URI must end in that name and the file must hold exactly the served bytes.
        File file = new File(a.getExternalFilesDir(null), "iSmartTeacher.apk");
        assertTrue(install.getData().toString().endsWith(file.getName()));
        assertEquals("apk-2.0", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Peeking leaves the intent queued, so the lines after the wait can still take it; null while
     * nothing has been started.
     */
    private static String actionOfNext(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        start();
        idle(2000);
        Thread.sleep(500);
        idle(500);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreadBadgeOnResumeAndCountEvent() throws Exception {
        // Delivered before the activity exists, so the badge must come from the stored message
        // when the activity starts and resumes.
        PushManager.deliver(Up366Application.getGlobalContext(),
                "{\"noticeId\":7,\"uid\":\"\",\"title\":\"通知\",\"content\":\"明天考试\",\"time\":1}".getBytes(StandardCharsets.UTF_8));
        final MainVKActivity a = start();
        final View badge = a.findViewById(R.id.upload_status_view);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        IMessageMgr messages = ContextMgr.getService(IMessageMgr.class);
        // Marking the first stored message read must hide the badge with no other action.
        messages.markReaded(messages.getMessages().get(0));
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void pushMessageForThisUserIsStoredAndCounted() throws Exception {
        TestEnv.login("student01", "123456");
        final MainVKActivity a = start();
        // With uid 5,2001 the count stays 0, while the next message with 5,1001 raises it to 1;
        // this is how the test tells a message for the signed-in user from one for another.
        PushManager.deliver(a, "{\"noticeId\":8,\"uid\":\"5,2001\",\"title\":\"t\",\"content\":\"c\",\"time\":1}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(0, ContextMgr.getService(IMessageMgr.class).getNoReadNum());
        PushManager.deliver(a, "{\"noticeId\":9,\"uid\":\"5,1001\",\"title\":\"t\",\"content\":\"c\",\"time\":1}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(1, ContextMgr.getService(IMessageMgr.class).getNoReadNum());
        final View badge = a.findViewById(R.id.upload_status_view);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void reconnectTimerStorageFullAndCalls() throws Exception {
        TestEnv.login("student01", "123456");
        final MainVKActivity a = start();
        // A pending task log with taskId T1 is saved before a network-change event. The wait needs
        // the time log to be non-empty and the server's scores for 1001 to hold T1, so the
        // reconnect must upload the task.
        BookTaskLogV2 pending = new BookTaskLogV2();
        pending.setGuid("g1");
        pending.setAnswers("{\"taskId\":\"T1\"}");
        ContextMgr.getService(ILogMgr.class).saveOneTask("g1", pending);
        EventBusUtils.post(new NetStatusChangeEvent());
        final Map<Integer, Map<String, JSONObject>> scores = env.server.area(BookArea.class).scores;
        waitFor(() -> !TimeMgr.getTimeMgrChangeLog().isEmpty() && scores.containsKey(1001) && scores.get(1001).containsKey("T1"));

        // Counts TimerEvents over 350 ms of real time, and at least two must arrive.
        Ticks ticks = new Ticks();
        EventBusUtils.register(ticks);
        Thread.sleep(350);
        EventBusUtils.unregister(ticks);
        assertTrue(ticks.count.get() >= 2);

        EventBusUtils.post(new SDCardNoSpace());
        idle(10);
        // A storage-full event must start EmptyActivity.
        assertEquals(EmptyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        String audio = "http://127.0.0.1/a.mp3";
        // Registers a 60000 ms clip with no preparation delay for the URL, so the shadowed media
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        IAttachmentAudioMgr player = ContextMgr.getService(IAttachmentAudioMgr.class);
        player.play(audio);
        idle(10);
        assertTrue(player.isPlaying(audio));
        // The ringing state must stop playback; this is asserted right after posting, with no
        // idle.
        EventBusUtils.post(new PhoneState(TelephonyManager.CALL_STATE_RINGING));
        assertFalse(player.isPlaying(audio));
    }

    /**
     * Registered with the event bus while the test thread sleeps, so the increments come from
     * another thread, hence the AtomicInteger.
     */
    public static class Ticks {
        final AtomicInteger count = new AtomicInteger();

        public void onEvent(TimerEvent e) {
            count.incrementAndGet();
        }
    }
}

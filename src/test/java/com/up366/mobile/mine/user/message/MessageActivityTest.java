/*
 * Feeds push payloads to PushManager.deliver and follows them into the message list. A notice for
 * uid 1001 delivered while signed out is counted unread once that user signs in and posts no
 * system notification, while the second payload posts one. MessageActivity then shows the notice,
 * and opening it shows its content, drops its unread mark and tells the server.
 */
package com.up366.mobile.mine.user.message;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.messages.IMessageMgr;
import com.up366.mobile.R;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubserver.MineArea;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void messageOfASignedOutTimeIsCopiedAndOpeningItMarksItRead() throws Exception {
        MainVKActivity a = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        // Delivered before login, so the count below shows the notice is kept and picked up after
        // sign-in.
        PushManager.deliver(a, "{\"noticeId\":5,\"uid\":\"1001\",\"title\":\"作业通知\",\"content\":\"明天交作业\",\"time\":1}"
                .getBytes(StandardCharsets.UTF_8));
        TestEnv.login("student01", "123456");
        waitFor(() -> ContextMgr.getService(IMessageMgr.class).getNoReadNum() == 1);
        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted for the first payload; the second payload below posts exactly
        // one.
        assertEquals(0, shadowOf(notifications).size());
        PushManager.deliver(a, "{\"noticeId\":6,\"uid\":\"\",\"title\":\"放假通知\",\"content\":\"周五放假\",\"time\":2}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(1, shadowOf(notifications).size());

        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = m.findViewById(R.id.mine_list);
        // Item 1 is the homework notice, and a leading "● " marks it unread.
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("● 作业通知"));
        list.performItemClick(null, 1, 1);
        idle(10);
        assertEquals("明天交作业", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After opening, the row text loses the "● " prefix.
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("作业通知"));
        assertEquals(1, ContextMgr.getService(IMessageMgr.class).getNoReadNum());
        // The server records the read mark as "uid:noticeId", here "1001:5".
        waitFor(() -> env.server.area(MineArea.class).readNotices.contains("1001:5"));
    }
}

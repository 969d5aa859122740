/*
 * From the me tab, checks that the join-weixin row starts JoinWeixinActivity and the about row
 * starts an intent that, built as SettingsActivity, shows the version label and sends typed
 * feedback to the server. getNextStartedActivity consumes each intent, so the two rows are read in
 * click order.
 */
package com.up366.mobile.mine.user.settings;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.up366.TestEnv;
import com.up366.mobile.R;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MineArea;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void meTabOpensSettingsWithTheVersionAndFeedbackReachesTheServer() throws Exception {
        TestEnv.login("student01", "123456");
        MainVKActivity a = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        a.findViewById(R.id.bml_f_me).performClick();
        idle(100);
        a.findViewById(R.id.join_weixin_layout).performClick();
        assertEquals(JoinWeixinActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.mui_about_layout).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();

        // Robolectric does not start the activity itself, so the about intent is used to build
        // SettingsActivity.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, about).setup().get();
        assertEquals("版本号：1.0.6b243fa", ((TextView) s.findViewById(R.id.settings_version)).getText().toString());
        ((EditText) s.findViewById(R.id.settings_feedback)).setText("希望增加夜间模式");
        s.findViewById(R.id.settings_feedback_send).performClick();
        // Sending posts the feedback to the server, which records it in MineArea's feedbacks.
        waitFor(() -> env.server.area(MineArea.class).feedbacks.contains("希望增加夜间模式"));
    }
}

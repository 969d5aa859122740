package com.up366.mobile.course;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.Up366Application;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PlatformServer;

/** The stand-in started for a test, a signed-in user, and waiting on the main looper. */
public class CourseTestEnv {
    public final PlatformServer server = new PlatformServer();

    public CourseTestEnv(String user) throws Exception {
        // A fresh bus per test: the default one keeps subscribers and a main-thread poster of
        // earlier tests.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        System.setProperty(Up366Application.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
        ContextMgr.getService(IAuthMgr.class).login(user, "123456", false);
        waitFor(() -> AuthInfo.isAuth());
    }

    public void stop() {
        server.stop();
        System.clearProperty(Up366Application.SERVER_PROPERTY);
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /** Every text shown under root, in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}

package com.up366;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.Up366Application;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.PlatformServer;

/**
 * Shared by the tests: a JUnit rule giving each test a fresh EventBus and the platform stand-in
 * on a free port (up366.server points at it); main-looper idling, waiting for background work,
 * sign-in.
 */
public class TestEnv extends ExternalResource {

    public final PlatformServer server = new PlatformServer();

    @Override
    protected void before() throws Throwable {
        // A fresh default EventBus per test: the old one keeps subscribers of finished tests, and
        // its main-thread poster stays stuck when Robolectric drops a queued delivery at the end
        // of a test.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        // FileProvider keeps the roots of each authority in a static cache, but every test has
        // folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        System.setProperty(Up366Application.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Up366Application.SERVER_PROPERTY);
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets background threads and the main looper run until done holds (at most about 10 s of
     * looper time and 8 s of real time, for slower machines).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(40);
            idle(50);
        }
        assertTrue(done.call());
    }

    public static void login(String username, String password) throws Exception {
        ContextMgr.getService(IAuthMgr.class).login(username, password, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthInfo.isAuth();
            }
        });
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

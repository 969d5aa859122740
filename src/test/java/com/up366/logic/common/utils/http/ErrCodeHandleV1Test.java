/*
 * Checks that a service call still gets through when its session cookie is gone but the sign-in
 * remains. Each test runs against a PlatformServer on a free port, and
 * Up366Application.SERVER_PROPERTY points at it. The test signs in, clears the cookies of the
 * service URL, then queues an upload log and waits for its row to leave the database. A new SID
 * cookie afterwards shows that a session was opened again.
 */
package com.up366.logic.common.utils.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.log.model.CommonLog;
import com.up366.logic.common.logic.log.model.UploadLog;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.Up366Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Up366Application.class)
public class ErrCodeHandleV1Test {

    private final PlatformServer server = new PlatformServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and start returns the port in use.
        base = "http://127.0.0.1:" + server.start(0);
        System.setProperty(Up366Application.SERVER_PROPERTY, base);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(Up366Application.SERVER_PROPERTY);
    }

    @Test
    public void requestWithoutSessionGetsTicketAndSucceeds() throws Exception {
        CookieStore cookies = new CookieManager().getCookieStore();
        // The test keeps its own cookie store so it can look for the SID cookie afterwards.
        HttpMgrV10.setCookieStore(cookies);
        ContextMgr.getService(IAuthMgr.class).login("student01", "123456", false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthInfo.isAuth();
            }
        });
        // Drop the service session and keep the sign-in: the next service call answers -21.
        HttpMgrV10.clearCookies(base + "/client/user/currentuser");
        assertFalse(hasSession(cookies));
        UploadLog log = new UploadLog();
        log.setGuid("g1");
        log.setConfigUrl("getUserInfoV10");
        final ILogMgr logMgr = ContextMgr.getService(ILogMgr.class);
        // Saving the task under guid g1 and starting the queue makes the log manager send it. The
        // wait below reads the end of that upload from the g1 row leaving the CommonLog table.
        logMgr.saveOneTask("g1", log);
        logMgr.startQuene();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logMgr.findById(CommonLog.class, "g1") == null;
            }
        });
        assertNull(logMgr.findById(CommonLog.class, "g1"));
        // Only a valid service ticket opens a new session.
        assertTrue(hasSession(cookies));
    }

    /**
     * Matches on the cookie name only, whatever its domain or path.
     */
    private static boolean hasSession(CookieStore cookies) {
        for (HttpCookie c : cookies.getCookies()) {
            if (c.getName().equals("SID")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 200 rounds, each sleeping 20 ms of real time and advancing the main looper
     * 100 ms. That allows about 4 s of real time and 20 s of looper time before the final
     * assertion.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }
}

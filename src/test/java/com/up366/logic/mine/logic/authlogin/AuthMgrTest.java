/*
 * Robolectric tests of renewing a sign-in session that the HTTP layer has lost. Each test signs
 * in, drops all cookies and asks for the account balance, so the request can only succeed if the
 * stored account is used to sign in again. The first test expects that renewal to give code 0. The
 * second changes the password on the stub server so renewal fails with -1, and checks that two
 * failures start the login screen from the main activity once, not twice.
 */
package com.up366.logic.mine.logic.authlogin;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.up366.TestEnv;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.mobile.mine.login.LoginActivity;
import com.up366.mobile.welcome.MainVKActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.SignInArea;

@RunWith(RobolectricTestRunner.class)
public class AuthMgrTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /** Drops every cookie (the sign-in session too), then asks for the balance; returns its code. */
    private static int balanceWithoutSession() throws Exception {
        HttpMgrV10.clearCookies();
        // 1 marks "no answer yet": the callback overwrites it, and the tests expect 0 for success
        // or -1 for failure. A result code of 1 would look like no answer and the wait would keep
        // going.
        final AtomicInteger code = new AtomicInteger(1);
        ContextMgr.getService(IAccountMgr.class).getMyAccountFromWeb(new CommonCallBack<String>() {
            @Override
            public void onResult(int c, String info) {
                code.set(c);
            }
        });
        waitFor(() -> code.get() != 1);
        return code.get();
    }

    @Test
    public void lostSessionIsRenewedWithTheStoredAccount() throws Exception {
        TestEnv.login("student01", "123456");
        assertEquals(0, balanceWithoutSession());
    }

    @Test
    public void failedRenewalOpensTheLoginScreen() throws Exception {
        // The main activity is built before sign-in, so its shadow records the screen that the
        // failed renewal starts.
        MainVKActivity a = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        TestEnv.login("student01", "123456");
        env.server.area(SignInArea.class).user(1001).put("password", "changed");
        assertEquals(-1, balanceWithoutSession());
        assertEquals(-1, balanceWithoutSession());
        idle(10);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The second failure must not start a second login screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

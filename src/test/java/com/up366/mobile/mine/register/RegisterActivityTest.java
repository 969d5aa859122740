/*
 * Registers one account by phone number and one by email through RegisterActivity, proves each can
 * log in, then resets the phone account's password through PhoneLostPwdActivity and logs in with
 * the new one. code does the send-code step for both screens by taking their view ids, reading the
 * code the server recorded for the address.
 */
package com.up366.mobile.mine.register;

import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;
import com.up366.mobile.mine.lostpwd.PhoneLostPwdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.MineArea;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Types the account, asks for a code and types the code the stand-in sent. */
    private void code(Activity a, String address, int account, int send, int code) throws Exception {
        set(a, account, address);
        // The server fills codes only after it handles the send request, so the test waits for the
        // address key before reading it.
        a.findViewById(send).performClick();
        Map<String, String> codes = env.server.area(MineArea.class).codes;
        waitFor(() -> codes.containsKey(address));
        set(a, code, codes.get(address));
    }

    /**
     * Finishing the register screen signals success; the login proves the credentials work, and
     * the logout leaves the next registration or recovery starting signed out.
     */
    private void register(String address, String username) throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        code(r, address, R.id.register_account, R.id.register_send_code, R.id.register_code);
        set(r, R.id.register_username, username);
        set(r, R.id.register_password, "pw0001");
        r.findViewById(R.id.register_button).performClick();
        waitFor(r::isFinishing);
        TestEnv.login(username, "pw0001");
        ContextMgr.getService(IAuthMgr.class).logout();
    }

    @Test
    public void registeredAccountLogsInAndItsRecoveredPasswordToo() throws Exception {
        register("13800000009", "student09");
        register("s10@school.test", "student10");

        PhoneLostPwdActivity p = Robolectric.buildActivity(PhoneLostPwdActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        // Recovery reuses the code step with the lost-password screen's ids, for the number
        // registered first.
        code(p, "13800000009", R.id.lost_pwd_account, R.id.lost_pwd_send_code, R.id.lost_pwd_code);
        set(p, R.id.lost_pwd_password, "pw0002");
        p.findViewById(R.id.lost_pwd_button).performClick();
        waitFor(p::isFinishing);
        // This login succeeds only if the reset took effect, and the mobile number confirms it is
        // the phone-registered account.
        TestEnv.login("student09", "pw0002");
        assertEquals("13800000009", ContextMgr.getService(IAuthMgr.class).getUserInfo().getMobile());
    }
}

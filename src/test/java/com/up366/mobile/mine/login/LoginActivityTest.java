/*
 * Exercises LoginActivity: a successful login that creates the per-user database and shows the
 * default-password dialog, a login that upgrades an older database file, refusal of an empty name
 * and a wrong password, and a long-press data copy that only happens once the app is flagged
 * debuggable. open builds the screen, login fills both fields and clicks without waiting, and each
 * test then waits on a dialog or toast. Results are read from AuthInfo, the auth manager,
 * SharedPreferences and files on disk.
 */
package com.up366.mobile.mine.login;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.up366.TestEnv;
import com.up366.logic.common.logic.dao.DbConfig;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();

    /**
     * The short idle lets work queued during setup run before a test types into the fields.
     */
    private static LoginActivity open() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(10);
        return a;
    }

    private static void login(LoginActivity a, String name, String password) {
        ((EditText) a.findViewById(R.id.login_username)).setText(name);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_button).performClick();
    }

    /**
     * Reads the message view of the newest dialog, which an AlertDialog holds under
     * android.R.id.message.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginOpensTheUserDatabaseAndTipsTheDefaultPassword() throws Exception {
        LoginActivity a = open();
        // Seeds the name history so the test can show the new name is appended: "xstudent01,"
        // becomes "xstudent01,student01,".
        a.getSharedPreferences("username_history", 0).edit().putString("history", "xstudent01,").commit();
        login(a, "student01", "123456");
        // The alert dialog is the sign that the login round trip has completed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(AuthInfo.isAuth());
        assertEquals(1001, ContextMgr.getService(IAuthMgr.class).getUserInfo().getUid());
        // The user's database file carries the uid 1001 in its name.
        assertTrue(a.getDatabasePath("up366v3_1001.db").exists());
        assertTrue(dialogMessage().startsWith("请修改默认登录密码"));
        assertEquals("xstudent01,student01,", a.getSharedPreferences("username_history", 0).getString("history", null));
    }

    @Test
    public void loginUpgradesAnOlderUserDatabase() throws Exception {
        LoginActivity a = open();
        // A version 27 file that lacks the message table and book_info's end_time column.
        DbUtils old = DbUtils.create(a, "up366v3_1001.db", 27, null);
        // The old file is created before login, so login opens this existing file instead of
        // making a new one.
        DbConfig.createTables(old);
        old.execNonQuery("alter table book_info drop column end_time");
        old.execNonQuery("drop table message");
        login(a, "student01", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The query only succeeds if login added end_time back, otherwise execQuery fails the
        // test; close releases the cursor.
        old.execQuery("select end_time from book_info").close();
    }

    @Test
    public void emptyNameAndWrongPasswordAreRefused() throws Exception {
        LoginActivity a = open();
        // The empty-name check answers with a toast after a short idle, while the wrong password
        // below is answered by a dialog that must be waited for.
        login(a, "", "123456");
        idle(10);
        assertEquals(a.getString(R.string.login_no_username), ShadowToast.getTextOfLatestToast());
        login(a, "student01", "bad");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("用户名或密码错误", dialogMessage());
        assertFalse(AuthInfo.isAuth());
    }

    @Test
    public void longPressOnThePhotoCopiesTheAppDataOfADebugBuildOnly() {
        LoginActivity a = open();
        // Writes a preferences file so there is something to copy and a known file name to look
        // for under the app root.
        a.getSharedPreferences("probe", 0).edit().putInt("k", 1).commit();
        File copy = new File(FileHelper.getAppRootPath() + "/app/shared_prefs/probe.xml");
        a.findViewById(R.id.login_user_photo).performLongClick();
        // Without the debuggable flag the long press copies nothing.
        assertFalse(copy.exists());
        // Sets the flag on the activity's own ApplicationInfo, so the second long press sees a
        // debuggable build.
        a.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        a.findViewById(R.id.login_user_photo).performLongClick();
        assertTrue(copy.exists());
    }
}

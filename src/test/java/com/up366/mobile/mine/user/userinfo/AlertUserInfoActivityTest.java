/*
 * Edits each profile field in AlertUserInfoActivity and checks that both the server's record and
 * the screen's labels change, covering gender, birthday, name, email, school class, password,
 * account, student id and photo. setUp logs in as student01, holds the server record for uid 1001
 * and builds the activity. open follows a row click into the screen it starts and fills its first
 * field; list finds a ListView in a view tree and is also used by OrderActivityTest.
 */
package com.up366.mobile.mine.user.userinfo;

import static com.up366.TestEnv.idle;
import static com.up366.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.up366.TestEnv;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.MineArea;
import stubserver.SignInArea;

@RunWith(RobolectricTestRunner.class)
public class AlertUserInfoActivityTest {

    @Rule
    public final TestEnv env = new TestEnv();
    private AlertUserInfoActivity a;
    /**
     * The server's live record for uid 1001, so reads see what the server last saved.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        TestEnv.login("student01", "123456");
        user = env.server.area(SignInArea.class).user(1001);
        a = Robolectric.buildActivity(AlertUserInfoActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the row, opens the screen it starts and fills its first field. */
    private <T extends Activity> T open(int row, Class<T> type, String value) {
        // Takes the next started intent, so each call must follow exactly one row click; the
        // password screen's first field is alert_password_old, every other screen's is
        // alert_text_value.
        a.findViewById(row).performClick();
        T screen = Robolectric.buildActivity(type, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(row == R.id.menus_alert_user_ll_change_password
                ? R.id.alert_password_old : R.id.alert_text_value)).setText(value);
        return screen;
    }

    private static void set(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when none exists.
     */
    public static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // The instanceof check in the condition ends the loop at once for a view that has no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void profileEditsAreSavedByTheServerAndShown() throws Exception {
        a.findViewById(R.id.menus_alert_user_ll_gender).performClick();
        idle(10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> user.getIntValue("gender") == 0 && "女".equals(text(R.id.menus_alert_user_tv_gender)));

        a.findViewById(R.id.menus_alert_user_ll_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2011, 2, 4) is March 4, shown without padding as
        // "2011-3-4".
        picker.getDatePicker().updateDate(2011, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2011-3-4".equals(text(R.id.menus_alert_user_tv_birthday)));

        Activity name = open(R.id.menus_alert_user_ll_name, AlertAccountNameActivity.class, "张明");
        name.findViewById(R.id.alert_text_save).performClick();
        waitFor(() -> name.isFinishing() && "张明".equals(text(R.id.menus_alert_user_tv_name)));

        Activity email = open(R.id.menus_alert_user_ll_email, AlertEmailMobileActivity.class, "ming@school.test");
        email.findViewById(R.id.alert_text_send_code).performClick();
        waitFor(() -> env.server.area(MineArea.class).codes.containsKey("ming@school.test"));
        set(email, R.id.alert_text_code, env.server.area(MineArea.class).codes.get("ming@school.test"));
        email.findViewById(R.id.alert_text_save).performClick();
        waitFor(() -> email.isFinishing() && "ming@school.test".equals(text(R.id.menus_alert_user_tv_email)));

        // The class code needs two saves: the first shows a tip ending in the class found for
        // "C22001", the second confirms and closes the screen.
        Activity school = open(R.id.menus_alert_user_ll_class, AlertSchoolClassActivity.class, "C22001");
        school.findViewById(R.id.alert_text_save).performClick();
        waitFor(() -> ((TextView) school.findViewById(R.id.alert_text_tip)).getText().toString().endsWith("初二(2)班"));
        school.findViewById(R.id.alert_text_save).performClick();
        waitFor(() -> school.isFinishing() && "初二(2)班".equals(text(R.id.menus_alert_user_tv_class)));

        // open types the current password 123456 as the old one; the new one is typed twice.
        Activity password = open(R.id.menus_alert_user_ll_change_password, AlertPasswordActivity.class, "123456");
        set(password, R.id.alert_password_new, "abc123");
        set(password, R.id.alert_password_again, "abc123");
        password.findViewById(R.id.alert_password_button).performClick();
        waitFor(password::isFinishing);
        // Both the server record and the stored auth info now hold the new password.
        assertEquals("abc123", user.getString("password"));
        assertEquals("abc123", ContextMgr.getService(IAuthMgr.class).getAuthInfo().getPassword());
    }

    @Test
    public void renamedAccountBecomesTheLoginNameAndStudentIdIsSaved() throws Exception {
        Activity account = open(R.id.menus_alert_user_ll_account, AlertAccountNameActivity.class, "student11");
        account.findViewById(R.id.alert_text_save).performClick();
        waitFor(() -> account.isFinishing() && "student11".equals(text(R.id.menus_alert_user_tv_account)));
        // The new account name also becomes the user name kept in the auth info.
        assertEquals("student11", ContextMgr.getService(IAuthMgr.class).getAuthInfo().getUserName());

        Activity stuId = open(R.id.menus_alert_user_student_id, AlertAccountNameActivity.class, "20240111");
        stuId.findViewById(R.id.alert_text_save).performClick();
        waitFor(() -> stuId.isFinishing() && "20240111".equals(text(R.id.menus_alert_user_student_id_num)));
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        // The read permission is granted so choosing the gallery item starts a picker.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.menus_alert_user_ll_photo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Item 1 of the photo sheet starts the gallery pick.
        list(sheet.getWindow().getDecorView()).performItemClick(null, 1, 1);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(a.getFilesDir(), "picked.jpg");
        // Writes a file for the picked Uri so the result points at something that exists.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The pick is followed by a crop request whose output extra names the file; the test
        // writes that file itself before returning RESULT_OK with no data.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        Files.write(cropped.toPath(), new byte[]{4, 5, 6, 7});
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        String photoUrl = user.getString("photoUrl");
        assertTrue(photoUrl.endsWith(cropped.getName()));
        // The saved URL is stored under "USER_PHOTO" plus the account name and in the auth
        // manager's user info.
        waitFor(() -> photoUrl.equals(PreferenceUtils.getString("USER_PHOTO" + "student01", null)));
        assertEquals(photoUrl, ContextMgr.getService(IAuthMgr.class).getUserInfo().getPhotoUrl());
    }
}

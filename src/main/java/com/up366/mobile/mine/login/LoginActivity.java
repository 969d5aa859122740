/*
 * Runs the username/password login screen: on a button press it records the typed name in a
 * comma-joined history, checks the network and that both fields are filled, then asks the auth
 * service to log in and shows a progress dialog. The result comes back through event-bus
 * callbacks, which either finish the screen or, for a default password, send the user to the
 * change-password screen. Text watchers toggle the clear buttons and load a per-user avatar, and
 * onResume refills the fields from the saved credentials. The event-bus registration in onCreate
 * is undone in onDestroy, which also closes any open progress dialog.
 */
package com.up366.mobile.mine.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EncryptUtil;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.JumperUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.config.Constants;
import com.up366.logic.common.event_bus.AuthLoginFailed;
import com.up366.logic.common.event_bus.AuthLoginSuccess;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.CopyFileUtil;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;
import com.up366.mobile.common.ui.widget.CircleImageView;
import com.up366.mobile.mine.lostpwd.PhoneLostPwdActivity;
import com.up366.mobile.mine.register.RegisterActivity;
import com.up366.mobile.mine.user.userinfo.AlertPasswordActivity;

import java.io.File;

@ContentView(R.layout.login_activity_content)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.login_title_back)
    private View titleBack;
    @ViewInject(R.id.login_username)
    private AutoCompleteTextView userName;
    private String strUserName;
    private String strPassword;
    // 按输入的用户名显示的头像
    @ViewInject(R.id.login_user_photo)
    private CircleImageView userHead;

    @ViewInject(R.id.login_clear_username_btn)
    private ImageView clearUsernameBtn;
    @ViewInject(R.id.login_password)
    private EditText password;
    @ViewInject(R.id.login_clear_passward_btn)
    private ImageView clearPasswardBtn;
    @ViewInject(R.id.login_button)
    private Button loginButton;
    @ViewInject(R.id.login_goto_register)
    private TextView gotoRegister;
    /**
     * Always passed to the auth service as the remember-password flag, so onResume can refill the
     * fields from the stored AuthInfo next time.
     */
    private final boolean isRememberPassword = true;

    @ViewInject(R.id.login_set_network)
    private View loginSetNetwork;
    @ViewInject(R.id.login_goto_lost_pwd)
    private View lost_pwd;

    @ViewInject(R.id.login_layout)
    private LinearLayout llLogin;
    private Object usernameHistory;

    private ArrayAdapter<String> arr_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with a fixed key argument before anything else; the return value is discarded.
        EncryptUtil.enc(Constants.sign,1235);
        //注册事件总线
        EventBusUtils.register(this);
        ViewUtils.inject(this);
        //文本改变监听
        editTextChange();
        //下拉历史记录用户名
        getUsernameHistory();
        //隐藏网络设置按钮
        gone(loginSetNetwork);
    }

    /**
     *搜索用户名记录
     */
    public void getUsernameHistory(){
        //获取sp中的历史记录
        SharedPreferences sp = getSharedPreferences("username_history",Context.MODE_PRIVATE);
        // With no saved history the fallback text is split into one entry, so the dropdown offers
        // that message as its only suggestion.
        String history_account =sp.getString("history","暂时没有用户名记录");
        //分割字符串
        String[] history_arr = history_account.split(",");
        //下拉框适配器
        this.arr_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line,history_arr);
        //需要多少就截取多少
        if(history_arr.length > 50){
            String[] newArrays = new String[50];
            System.arraycopy(history_arr,0,newArrays,0,50);
            this.arr_adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line,newArrays);
        }
        userName.setAdapter(this.arr_adapter);
    }

    /**
     * 文本改变监听
     */
    private void editTextChange() {
        /*
         * 帐号文本改变监听
         */
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearUsernameBtn.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Avatar URL is stored under "USER_PHOTO" plus the exact typed text, so "alice"
                // and "alice " look up different keys.
                String userPhoto = PreferenceUtils.getString("USER_PHOTO" + s, "");
                Drawable defaultDrawable = BitmapMgr.getDrawable(R.drawable.login_defaultportrait);
                BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
                // The default portrait is set as the load-failed image, which covers names with no
                // stored or unloadable photo.
                displayConfig.setLoadFailedDrawable(defaultDrawable);
                displayConfig.setAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_in));
                BitmapMgr.display(userHead, userPhoto, displayConfig);
            }
        });
        /*
         * 密码文本改变监听
         */
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearPasswardBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPasswardBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AuthInfo authInfo = ContextMgr.getService(IAuthMgr.class).getAuthInfo();
        // Runs on every resume, so it overwrites whatever the user typed before leaving the
        // screen; one fixed account name is never prefilled.
        if (authInfo.isRememberPassword() && !"TYLS001".equals(authInfo.getUserName())) {
            userName.setText(authInfo.getUserName());
            password.setText(authInfo.getPassword());
        }

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void login() {
        //保存历史记录用户名
        saveNameAutoText();

        strUserName = userName.getText().toString().trim();
        strPassword = password.getText().toString().trim();
        hideSoftInput();
        if (!NetworkStatus.isConnected()) {
            showToastMessage("请联网后再试...");
        } else if (StringUtils.isEmptyOrNull(strUserName)) {
            showToastMessage(R.string.login_no_username);
        } else if (StringUtils.isEmptyOrNull(strPassword)) {
            showToastMessage(R.string.login_no_password);
        } else {
            String waiting = getString(R.string.waiting);
            String loggingIn = getString(R.string.login_is_signing_on);
            progressDialog = ProgressDialog.show(this, waiting, loggingIn, true);
            final IAuthMgr auth = ContextMgr.getService(IAuthMgr.class);
            // Only starts the request; success or failure arrives later in the onEventMainThread
            // handlers below.
            auth.login(strUserName, strPassword, isRememberPassword);
            // 60秒登录超时
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    dismissProgressDilog();
                }
            }, 60000);
        }
    }

    /**
     * 保存自动提示
     */
    private void saveNameAutoText(){
        //获取当前用户名
        String text = userName.getText().toString().trim();

        //存入到sp文件中
        SharedPreferences mysp =
                getSharedPreferences("username_history",Context.MODE_PRIVATE);
        String old_text = mysp.getString("history","");
        StringBuilder builder = new StringBuilder(old_text);
        builder.append(text + ",");

        //判断是否存在
        if(!(","+old_text).contains(","+text+",")){
            SharedPreferences.Editor myeditor = mysp.edit();
            myeditor.putString("history",builder.toString());
            // commit writes synchronously, so getUsernameHistory on the next launch sees the new
            // name.
            myeditor.commit();
        }

    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        // Dismisses the dialog here so a login still pending when the activity is destroyed does
        // not leave it attached to a dead window.
        dismissProgressDilog();
        super.onDestroy();
    }

    private void hideSoftInput() {
        if (password != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The password field's window token serves for the whole window, hiding the keyboard
            // whichever field has focus.
            imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back logs out as well, the same as the title back button.
        ContextMgr.getService(IAuthMgr.class).logout();
    }

    @OnClick({R.id.login_layout, R.id.login_title_back, R.id.login_set_network, R.id.login_clear_username_btn, R.id.login_clear_passward_btn, R.id.login_button, R.id.login_goto_register, R.id.login_goto_lost_pwd, R.id.third_party_login})
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty layout background only hides the keyboard.
            case R.id.login_layout:
                hideSoftInput();
                break;
            case R.id.login_title_back:
                ContextMgr.getService(IAuthMgr.class).logout();
                finish();
                break;
            case R.id.login_set_network:
                Intent intent = new Intent();
                // Opens the system Wi-Fi picker; onCreate hides this button.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                break;
            case R.id.login_clear_username_btn:
                userName.setText("");
                break;
            case R.id.login_clear_passward_btn:
                password.setText("");
                break;
            case R.id.login_button:
                login();
                break;
            case R.id.login_goto_register:
                JumperUtils.JumpTo(this, RegisterActivity.class);
                break;
            case R.id.login_goto_lost_pwd:
                ActionSheetDialogNoTitle();
                break;
            case R.id.third_party_login:
                JumperUtils.JumpTo(this, ThirdLoginActivity.class);
                break;
        }
    }

    ///通过邮箱找回密码
    private void gotoPhoneEmail(){
        Intent intentEmail = new Intent(this, PhoneLostPwdActivity.class);
        intentEmail.putExtra("type", 1);
        startActivity(intentEmail);
    }
    ///通过手机号找回密码
    private void gotoPhoneReset(){
        Intent intentEmail = new Intent(this, PhoneLostPwdActivity.class);
        intentEmail.putExtra("type", 2);
        startActivity(intentEmail);
    }

    /**
     * 找回密码dialog
     */
    private void ActionSheetDialogNoTitle() {
        final String[] stringItems = {"通过手机号修改密码", "通过邮箱修改密码"};
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
        dialog.title("选择修改密码方式").titleTextSize_SP(14.5f).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow stringItems: 0 is the phone option and opens type 2, 1 is the
                // email option and opens type 1.
                switch (position) {
                    case 0:
                        gotoPhoneReset();
                        break;
                    case 1:
                        gotoPhoneEmail();
                        break;
                }
                // Dismissed after any item, including positions without a matching case.
                dialog.dismiss();
            }
        });
    }

    public void onEventMainThread(AuthLoginSuccess e) {
        String uuid = ContextMgr.getService(IAuthMgr.class).getUserInfo().getUuid();
        // The flag is keyed by the user's uuid so each account on the device keeps its own value.
        PreferenceUtils.putBoolean(uuid + "AuthSuccessForNoClassTip", true);
        ContextMgr.getService(IAccountMgr.class).getMyAccountFromWeb(null);
        password.getText().toString();
        String pass = password.getText().toString();
        // Compares the current field text with two default passwords; on a match the screen stays
        // open and the non-cancelable tip pushes the user to change the password.
        if ("123456".equals(pass) || "up366".equals(pass)) {
            dismissProgressDilog();
            showTipDialog("请修改默认登录密码，密码要求字母+数字，长度6-15位");
        } else {
            finish();
        }
        // The analytics profile id joins the UID and the typed username with a "+".
        String user=AuthInfo.getUID()+"+"+userName.getText().toString();
        MobclickAgent.onProfileSignIn(user);
    }

    public void onEventMainThread(AuthLoginFailed e) {
        dismissProgressDilog();
        // Shows the server-supplied reason and logs it with the error code.
        new AlertDialog.Builder(this).setTitle("登录失败").setMessage(e.getInfo()).setPositiveButton("确定", null).show();
        Logger.error("login failed code:" + e.getCode() + " reason is " + e.getInfo());
    }

    private void showTipDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到修改密码界面
                        Intent intent = new Intent(LoginActivity.this, AlertPasswordActivity.class);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Deletes the local "app" folder on every pause, so a copy made by the long-press below
        // lasts only while this screen stays in front.
        delLocalFiles();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @OnLongClick({R.id.login_user_photo})
    public boolean onLongClick(View v){
        // Only debuggable builds go on; release builds return false immediately.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return false;
        }
        // Parent of the files directory, which is the app's private data folder.
        String appFilePath = getFilesDir().getParent();

        // Clears the target first so the copy starts from an empty folder.
        String localFile = delLocalFiles();
        CopyFileUtil.copyDirectory(appFilePath, localFile, true);
        // Returns false in both branches, so the long press is not marked as consumed.
        return false;
    }

    private String delLocalFiles() {
        // Builds the path under FileHelper's app root and returns it so callers can reuse the same
        // location.
        String localPath = FileHelper.getAppRootPath() + File.separator + "app";
        FileHelper.deleteDir(localPath);
        return localPath;
    }
}

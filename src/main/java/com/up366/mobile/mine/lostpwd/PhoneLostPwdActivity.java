/*
 * Resets a password in two stages: the first button asks for a verify code for the typed account,
 * and the second sends the code and new password. The reset first checks the code and only sends
 * the new password when that check answers 0. The screen closes only when the update also answers
 * 0. The account channel comes from the "type" extra, which sets the title, the hint and what
 * sendForgetPwdCode receives.
 */
package com.up366.mobile.mine.lostpwd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.register.IRegisterMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Sets a new password after a verify code sent to the account's email (extra "type" 1) or
 * mobile (2).
 */
@ContentView(R.layout.mine_lost_pwd)
public class PhoneLostPwdActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.lost_pwd_account)
    private EditText account;
    @ViewInject(R.id.lost_pwd_code)
    private EditText code;
    @ViewInject(R.id.lost_pwd_password)
    private EditText password;
    /**
     * 1 means email. Any other value gets the mobile texts but is still passed as is to
     * sendForgetPwdCode.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Without a "type" extra the screen falls back to 2, the mobile texts.
        type = getIntent().getIntExtra("type", 2);
        titleText.setText(type == 1 ? "通过邮箱修改密码" : "通过手机号修改密码");
        account.setHint(type == 1 ? "邮箱" : "手机号");
    }

    @OnClick({R.id.mine_title_back, R.id.lost_pwd_send_code, R.id.lost_pwd_button})
    public void onClick(View v) {
        // Looked up on each click. The account text is read up front because both server calls use
        // it.
        final IRegisterMgr mgr = ContextMgr.getService(IRegisterMgr.class);
        final String strAccount = account.getText().toString().trim();
        switch (v.getId()) {
            case R.id.mine_title_back:
                finish();
                break;
            case R.id.lost_pwd_send_code:
                // The account is sent even when empty. The server's message is shown whatever the
                // result code.
                mgr.sendForgetPwdCode(type, strAccount, new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        showToastMessage(info);
                    }
                });
                break;
            case R.id.lost_pwd_button:
                final String strCode = code.getText().toString().trim();
                final String strPassword = password.getText().toString().trim();
                // Only the code and password are checked here; an empty account still goes to the
                // server.
                if (StringUtils.isEmptyOrNull(strCode) || StringUtils.isEmptyOrNull(strPassword)) {
                    showToastMessage("请填写验证码和新密码");
                    break;
                }
                // The final locals are captured by both nested callbacks, so the update uses
                // exactly the values that passed the check.
                mgr.checkForgetPwdCode(strAccount, strCode, new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        // A nonzero check result stops here, and the password is never sent.
                        if (code != 0) {
                            showToastMessage(info);
                            return;
                        }
                        mgr.updateForgetPwd(strAccount, strCode, strPassword, new CommonCallBack<String>() {
                            @Override
                            public void onResult(int code, String info) {
                                showToastMessage(info);
                                // On failure the screen stays open with its fields filled, so the
                                // user can try again.
                                if (code == 0) {
                                    finish();
                                }
                            }
                        });
                    }
                });
                break;
        }
    }
}

/*
 * Registers a new account in two clicks: one sends a verify code to the typed mobile number or
 * email, and the other submits the account, code, user name and password together. Each click
 * reads the trimmed field values and checks the required ones are not empty before calling the
 * register manager. Server messages are shown as toasts, and the screen closes only when
 * registration answers 0.
 */
package com.up366.mobile.mine.register;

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
 * Registration by mobile number or email: send a verify code, then register with it.
 */
@ContentView(R.layout.mine_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.register_account)
    private EditText account;
    @ViewInject(R.id.register_code)
    private EditText code;
    @ViewInject(R.id.register_username)
    private EditText username;
    @ViewInject(R.id.register_password)
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleText.setText("注册");
    }

    @OnClick({R.id.mine_title_back, R.id.register_send_code, R.id.register_button})
    public void onClick(View v) {
        // Read before the switch because both the send-code and register branches need the trimmed
        // account.
        String strAccount = account.getText().toString().trim();
        switch (v.getId()) {
            case R.id.mine_title_back:
                finish();
                break;
            case R.id.register_send_code:
                if (StringUtils.isEmptyOrNull(strAccount)) {
                    showToastMessage("请输入手机号或邮箱");
                    break;
                }
                ContextMgr.getService(IRegisterMgr.class).sendRegisterCode(!strAccount.contains("@"), strAccount,
                        new CommonCallBack<String>() {
                            @Override
                            public void onResult(int code, String info) {
                                // The server's message is shown whatever the code, and the screen
                                // stays open so the code can be typed in.
                                showToastMessage(info);
                            }
                        });
                break;
            case R.id.register_button:
                // These fields are read only in this branch, so sending a code never needs them
                // filled.
                String strCode = code.getText().toString().trim();
                String strName = username.getText().toString().trim();
                String strPassword = password.getText().toString().trim();
                // Each of the four values must be non-empty after trimming. A field holding only
                // spaces counts as empty.
                if (StringUtils.isEmptyOrNull(strAccount) || StringUtils.isEmptyOrNull(strCode)
                        || StringUtils.isEmptyOrNull(strName) || StringUtils.isEmptyOrNull(strPassword)) {
                    showToastMessage("请填写完整");
                    break;
                }
                ContextMgr.getService(IRegisterMgr.class).register(strAccount, strCode, strName, strPassword,
                        new CommonCallBack<String>() {
                            @Override
                            public void onResult(int code, String info) {
                                showToastMessage(info);
                                // Only a 0 result closes the screen. Otherwise the fields stay
                                // filled for another try.
                                if (code == 0) {
                                    finish();
                                }
                            }
                        });
                break;
        }
    }
}

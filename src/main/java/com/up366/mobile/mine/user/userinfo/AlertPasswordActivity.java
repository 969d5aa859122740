/*
 * Changes the password. The new password must be non-empty and match the repeated entry before any
 * request is sent, and the old password is sent trimmed. The page closes only when the service
 * answers code 0. This page takes its result from a callback instead of an EventBus event, so it
 * never registers on the bus.
 */
package com.up366.mobile.mine.user.userinfo;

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
import com.up366.logic.mine.logic.alertuserinfo.IAlertInfoMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

@ContentView(R.layout.mine_alert_password)
public class AlertPasswordActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.alert_password_old)
    private EditText oldPassword;
    @ViewInject(R.id.alert_password_new)
    private EditText newPassword;
    @ViewInject(R.id.alert_password_again)
    private EditText againPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleText.setText("修改密码");
    }

    @OnClick({R.id.mine_title_back, R.id.alert_password_button})
    public void onClick(View v) {
        if (v.getId() == R.id.mine_title_back) {
            finish();
            return;
        }
        String strNew = newPassword.getText().toString().trim();
        // Both entries are trimmed before comparing, so "abc" and " abc " count as equal; an empty
        // new password gets the same mismatch toast.
        if (StringUtils.isEmptyOrNull(strNew) || !strNew.equals(againPassword.getText().toString().trim())) {
            showToastMessage("两次输入的新密码不一致");
            return;
        }
        // The old password is not checked on the device; it is sent as typed, after trimming, for
        // the server to judge.
        ContextMgr.getService(IAlertInfoMgr.class).alertUserPassword(oldPassword.getText().toString().trim(), strNew,
                new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        showToastMessage(info);
                        // On failure the toast shows the info and all three fields keep their
                        // contents.
                        if (code == 0) {
                            finish();
                        }
                    }
                });
    }
}

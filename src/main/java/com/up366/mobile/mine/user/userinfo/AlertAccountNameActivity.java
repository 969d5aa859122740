/*
 * Edits one text field of the user's profile, chosen by the "fromType" extra, and sends it through
 * IAlertInfoMgr. The save call returns nothing here. The result comes later as an
 * AlertUserAccountName event on the EventBus, and the page closes only when that event carries
 * code 0, so a rejected value stays open for editing. Registering in onCreate and unregistering in
 * onDestroy limit when it can receive events.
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
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.AlertUserAccountName;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.alertuserinfo.IAlertInfoMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Edits the account name, real name or student id (extra "fromType" 1, 2 or 6, the value in
 * "userName", "realName" or "studentId"); closes when the server has taken it.
 */
@ContentView(R.layout.mine_alert_text)
public class AlertAccountNameActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.alert_text_value)
    private EditText value;
    /**
     * Decides the title and which extra fills the box, and is sent with the value so the service
     * knows which field to change.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        ViewUtils.inject(this);
        // Without the extra the page edits the real name.
        fromType = getIntent().getIntExtra("fromType", AlertUserInfoActivity.TYPE_NAME);
        // Any type other than the account and name types falls through to the student id title,
        // and the next statement picks the matching extra the same way.
        titleText.setText(fromType == AlertUserInfoActivity.TYPE_ACCOUNT ? "修改账号"
                : fromType == AlertUserInfoActivity.TYPE_NAME ? "修改姓名" : "修改学号");
        value.setText(getIntent().getStringExtra(fromType == AlertUserInfoActivity.TYPE_ACCOUNT ? "userName"
                : fromType == AlertUserInfoActivity.TYPE_NAME ? "realName" : "studentId"));
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.mine_title_back, R.id.alert_text_save})
    public void onClick(View v) {
        if (v.getId() == R.id.mine_title_back) {
            finish();
        } else if (StringUtils.isEmptyOrNull(value.getText().toString().trim())) {
            showToastMessage("内容不能为空");
        } else {
            // The text is read and trimmed again here rather than reused from the check above;
            // both reads give the same string.
            ContextMgr.getService(IAlertInfoMgr.class).alertUserAccountName(fromType, value.getText().toString().trim());
        }
    }

    public void onEventMainThread(AlertUserAccountName e) {
        // Nonzero codes are ignored, so the page stays open with the typed value.
        if (e.getCode() == 0) {
            finish();
        }
    }
}

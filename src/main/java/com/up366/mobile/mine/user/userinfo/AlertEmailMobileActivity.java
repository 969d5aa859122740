/*
 * Binds a new email or mobile number in two steps through IAlertInfoMgr: first send a verify code
 * to the typed value, then save the value together with that code. The send step reports through a
 * callback that only shows the server's info. The save step reports through an AlertUserEmailPhone
 * event on the EventBus, and the page closes only on code 0. The layout is shared with the other
 * edit pages, so the code field and send button are shown here explicitly.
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
import com.up366.logic.common.event_bus.AlertUserEmailPhone;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.alertuserinfo.IAlertInfoMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Binds a new email (extra "fromType" 3, "email") or mobile number (4, "phone") with a verify
 * code sent to it; closes when the server has taken it.
 */
@ContentView(R.layout.mine_alert_text)
public class AlertEmailMobileActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.alert_text_value)
    private EditText value;
    @ViewInject(R.id.alert_text_code)
    private EditText code;
    @ViewInject(R.id.alert_text_send_code)
    private View sendCode;
    /**
     * Sent with each request so the service knows whether the value is an email or a phone number.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        ViewUtils.inject(this);
        // Without the extra the page binds a phone number; any type other than email is treated as
        // phone.
        fromType = getIntent().getIntExtra("fromType", AlertUserInfoActivity.TYPE_PHONE);
        boolean email = fromType == AlertUserInfoActivity.TYPE_EMAIL;
        titleText.setText(email ? "绑定邮箱" : "绑定手机号");
        value.setText(getIntent().getStringExtra(email ? "email" : "phone"));
        // Shows the code field and send-code button, which this page needs from the shared layout.
        visible(code, sendCode);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.mine_title_back, R.id.alert_text_send_code, R.id.alert_text_save})
    public void onClick(View v) {
        // The service and the trimmed value are fetched on every click, back included, though only
        // the two request cases use them.
        IAlertInfoMgr mgr = ContextMgr.getService(IAlertInfoMgr.class);
        String strValue = value.getText().toString().trim();
        switch (v.getId()) {
            case R.id.mine_title_back:
                finish();
                break;
            case R.id.alert_text_send_code:
                mgr.sendEmailPhoneCode(fromType, strValue, new CommonCallBack<String>() {
                    @Override
                    public void onResult(int code, String info) {
                        showToastMessage(info);
                    }
                });
                break;
            case R.id.alert_text_save:
                // The result comes back as an AlertUserEmailPhone event handled below, not through
                // a callback.
                mgr.alertUserEmailPhone(fromType, strValue, code.getText().toString().trim());
                break;
        }
    }

    public void onEventMainThread(AlertUserEmailPhone e) {
        // Any other code leaves the page open so the user can correct the value or the code.
        if (e.getCode() == 0) {
            finish();
        }
    }
}

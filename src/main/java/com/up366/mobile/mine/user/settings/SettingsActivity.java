/*
 * Shows the app version passed in by the caller and sends feedback text to the feedback service.
 * Send trims the text and refuses empty input with a toast. The box is cleared only when the
 * server reports code 0, so feedback that failed to send stays for another try.
 */
package com.up366.mobile.mine.user.settings;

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
import com.up366.logic.mine.logic.feedback.IFeedBackMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * About and feedback: the version (extra "versionName") and a feedback box.
 */
@ContentView(R.layout.mine_settings)
public class SettingsActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.settings_version)
    private TextView version;
    @ViewInject(R.id.settings_feedback)
    private EditText feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleText.setText("设置");
        // The caller is expected to supply "versionName"; without it the version view is given
        // null and shows empty text.
        version.setText(getIntent().getCharSequenceExtra("versionName"));
    }

    /**
     * One handler serves both buttons; any id other than back is treated as send.
     */
    @OnClick({R.id.mine_title_back, R.id.settings_feedback_send})
    public void onClick(View v) {
        if (v.getId() == R.id.mine_title_back) {
            finish();
            return;
        }
        String content = feedback.getText().toString().trim();
        if (StringUtils.isEmptyOrNull(content)) {
            showToastMessage("请输入反馈内容");
            return;
        }
        // The toast shows the server's info on both success and failure, and only code 0 clears
        // the box.
        ContextMgr.getService(IFeedBackMgr.class).feedBack(content, new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                showToastMessage(info);
                if (code == 0) {
                    feedback.setText("");
                }
            }
        });
    }
}

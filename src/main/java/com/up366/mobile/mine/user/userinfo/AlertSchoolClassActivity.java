/*
 * Moves the user to another class with two taps on one button: the first looks up the typed class
 * code, the second joins the class it found. The found and foundCode fields carry the lookup
 * result from one tap to the next. The button label switches from find to join once a lookup
 * succeeds. Joining reports through an AlertUserClass event on the EventBus, and the page closes
 * only when that event carries code 0.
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
import com.up366.logic.common.event_bus.AlertUserClass;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.joinclass.IJoinClassMgr;
import com.up366.logic.mine.logic.joinclass.UrlClassInfo;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Shows the current school and class (extras "schoolName", "className", "classCode"), looks a
 * class up by its class code and joins it; closes when joined.
 */
@ContentView(R.layout.mine_alert_text)
public class AlertSchoolClassActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.alert_text_tip)
    private TextView tip;
    @ViewInject(R.id.alert_text_value)
    private EditText classCode;
    @ViewInject(R.id.alert_text_save)
    private TextView joinButton;
    /**
     * Class returned by the last successful lookup; null until one succeeds.
     */
    private UrlClassInfo found;
    /**
     * The trimmed code that produced found; the join runs only while the box still holds exactly
     * this code.
     */
    private String foundCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        ViewUtils.inject(this);
        titleText.setText("修改班级");
        // A missing extra is printed as the text "null" in the tip, because string concatenation
        // turns null into that word.
        tip.setText("当前：" + getIntent().getStringExtra("schoolName") + " " + getIntent().getStringExtra("className"));
        classCode.setHint("班级码");
        // Fills in the current class code, so a first tap without editing looks up the class the
        // user is already in.
        classCode.setText(getIntent().getStringExtra("classCode"));
        joinButton.setText("查找班级");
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
        } else if (found != null && classCode.getText().toString().trim().equals(foundCode)) {
            ContextMgr.getService(IJoinClassMgr.class).joinClass(found);
        } else {
            // Captured before the request, so foundCode records the code that was actually
            // searched even if the box changes before the answer arrives.
            final String typedCode = classCode.getText().toString().trim();
            ContextMgr.getService(IJoinClassMgr.class).findClassByCode(typedCode,
                    new CommonCallBack<UrlClassInfo>() {
                        @Override
                        public void onResult(int code, String info, UrlClassInfo classInfo) {
                            // A failed lookup leaves any earlier found and foundCode in place.
                            if (classInfo == null) {
                                showToastMessage(info);
                                return;
                            }
                            found = classInfo;
                            foundCode = typedCode;
                            tip.setText(classInfo.getOrganName() + " " + classInfo.getClassName());
                            joinButton.setText("加入班级");
                        }
                    });
        }
    }

    public void onEventMainThread(AlertUserClass e) {
        if (e.getCode() == 0) {
            finish();
        }
    }
}

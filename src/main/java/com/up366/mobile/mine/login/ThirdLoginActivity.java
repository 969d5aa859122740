/*
 * Shows a fixed title and message on the shared text page and closes when the title bar's back
 * control is clicked.
 */
package com.up366.mobile.mine.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Stand-in for third-party sign-in, an outside sign-in service that is not rebuilt: it only says
 * so and goes back.
 */
@ContentView(R.layout.mine_text_page)
public class ThirdLoginActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.mine_page_text)
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout named by @ContentView and fills the fields, so the texts below can only
        // be set after this call.
        ViewUtils.inject(this);
        titleText.setText("第三方账号登录");
        text.setText("第三方账号登录暂不可用，请使用用户名和密码登录。");
    }

    @OnClick(R.id.mine_title_back)
    public void onClick(View v) {
        // Closes the screen and returns to the one that opened it.
        finish();
    }
}

/*
 * Static text page that tells the user to search for and follow the public account named after the
 * app, using the app_name string resource; the back button only closes the page.
 */
package com.up366.mobile.mine.user.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

@ContentView(R.layout.mine_text_page)
public class JoinWeixinActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    private TextView titleText;
    @ViewInject(R.id.mine_page_text)
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fields are used, since it fills the @ViewInject views and binds
        // onClick; without it titleText and text stay null.
        ViewUtils.inject(this);
        titleText.setText("关注微信");
        text.setText("在微信中搜索公众号“" + getString(R.string.app_name) + "”并关注，即可收到学习提醒和最新动态。");
    }

    @OnClick(R.id.mine_title_back)
    public void onClick(View v) {
        finish();
    }
}

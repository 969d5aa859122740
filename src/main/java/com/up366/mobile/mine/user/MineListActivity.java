/*
 * Base screen for a title bar over a plain text list. A subclass calls super.onCreate, which sets
 * the layout and fills the fields, then sets titleText and passes its rows to show. The back
 * control closes the screen.
 */
package com.up366.mobile.mine.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.BaseActivity;

import java.util.List;

/**
 * A titled list of text rows, for the message, voucher, history and order screens.
 */
public abstract class MineListActivity extends BaseActivity {
    @ViewInject(R.id.mine_title_text)
    protected TextView titleText;
    @ViewInject(R.id.mine_list)
    protected ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before injection because ViewUtils.inject looks the annotated fields
        // up in the content view.
        setContentView(R.layout.mine_list);
        ViewUtils.inject(this);
        // The list shows this view instead of rows whenever its adapter is empty.
        listView.setEmptyView(findViewById(R.id.mine_list_empty));
    }

    protected void show(List<String> rows) {
        // Each call builds a new adapter over the given list, replacing all rows shown before.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @OnClick(R.id.mine_title_back)
    public void onBack(View v) {
        finish();
    }
}

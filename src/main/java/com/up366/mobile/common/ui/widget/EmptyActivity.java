/*
 * Shows one message built in code, with no layout resource. setContentView with a bare view makes
 * it fill the window, so a tap anywhere reaches the click listener.
 */
package com.up366.mobile.common.ui.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.up366.mobile.common.ui.baseui.BaseActivity;

/**
 * Tells the user the storage is full; a tap closes it.
 */
public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("存储空间已满，请清理后再使用。");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}

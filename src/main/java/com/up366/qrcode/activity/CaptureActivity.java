package com.up366.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.up366.qrcode.R;

/**
 * Stand-in for the camera scanner (the camera is a device that is not rebuilt): the code's text
 * is typed in place of a scan, and "done" returns it as RESULT_OK with the extra "result".
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ((TextView) findViewById(R.id.tips)).setText("输入二维码内容后按完成");
        ((EditText) findViewById(R.id.preview_view)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE || v.getText().toString().trim().isEmpty()) {
                    return false;
                }
                setResult(RESULT_OK, new Intent().putExtra("result", v.getText().toString().trim()));
                finish();
                return true;
            }
        });
        findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

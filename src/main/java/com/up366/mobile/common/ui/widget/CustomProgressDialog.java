package com.up366.mobile.common.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress dialog for the update download.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMessage("正在下载更新包...");
    }
}

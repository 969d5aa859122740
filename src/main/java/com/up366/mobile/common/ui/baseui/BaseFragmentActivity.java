/*
 * Activity base class for screens with support fragments. Its toast, progress-dialog and view
 * helpers delegate to ToastUtils and ViewUtil. A single permission callback receives results
 * through PermissionUtils. Each resume registers the activity with Up366Application as the current
 * one.
 */
package com.up366.mobile.common.ui.baseui;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.utils.PermissionUtils;

/**
 * BaseActivity's helpers for screens that host support fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    private IPermissionsCallback permissionsCallback;

    protected void showToastMessage(String msg) {
        ToastUtils.showToastMessage(msg);
    }

    protected void showToastMessage(int resId) {
        ToastUtils.showToastMessage(resId);
    }

    protected void showProgressDialog() {
        if (progressDialog == null) {
            // Created lazily on the first call and reused; repeated calls show it once.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请等待...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is not left attached to the window of a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    protected void visible(View... views) {
        ViewUtil.visible(views);
    }

    protected void invisible(View... views) {
        ViewUtil.invisible(views);
    }

    protected void gone(View... views) {
        ViewUtil.gone(views);
    }

    protected void enable(View... views) {
        ViewUtil.enable(views);
    }

    protected void disable(View... views) {
        ViewUtil.disable(views);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded only when a callback was set; otherwise only the framework's
        // handling runs.
        if (permissionsCallback != null) {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults,
                    this, new PermissionUtils.doSomethingResult() {
                        @Override
                        public void onResult(int permisionIndexCount) {
                            // Passes on whatever count PermissionUtils reports; one callback
                            // serves every request code, and setting another replaces it.
                            permissionsCallback.onResult(permisionIndexCount);
                        }
                    });
        }
    }

    public void setPermissionsCallback(IPermissionsCallback permissionsCallback) {
        this.permissionsCallback = permissionsCallback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the application's current activity follows whichever activity
        // came to the front last.
        Up366Application.setCurrentActivity(this);
    }
}

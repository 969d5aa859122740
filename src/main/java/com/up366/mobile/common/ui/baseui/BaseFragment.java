/*
 * Fragment base class whose helpers delegate to ToastUtils and ViewUtil and manage one progress
 * dialog per fragment.
 */
package com.up366.mobile.common.ui.baseui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.ToastUtils;

/**
 * Base for fragments: toast, one lazily created progress dialog and view-visibility shortcuts.
 */
public class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;

    protected void showToastMessage(String msg) {
        ToastUtils.showToastMessage(msg);
    }

    protected void showProgressDialog() {
        if (progressDialog == null) {
            // Built on the first call with the activity the fragment has then, and reused
            // afterwards, even if the fragment is later attached elsewhere.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("请等待...");
        }
        // Repeated calls show the dialog once; dismissProgressDialog does nothing when the dialog
        // was never created or is not showing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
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
}

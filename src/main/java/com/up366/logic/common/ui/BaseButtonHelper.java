/*
 * Keeps one lazily created progress dialog with a fixed waiting message for subclasses, acting
 * only when its showing state would change.
 */
package com.up366.logic.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseButtonHelper {

	private ProgressDialog progressDialog = null;

	protected void dismissProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showProgressDialog(Context context) {
		// Built once with the first context passed; later calls reuse it even when given another
		// context.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("请等待...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}

/*
 * Base for the app's activities. It lazily builds and reuses one progress dialog, tracks whether
 * this instance has been destroyed, and registers itself with the application as the current
 * activity on each resume. It also relays permission results to an optional callback. Toast and
 * view-visibility helpers forward to shared utility classes.
 */
package com.up366.mobile.common.ui.baseui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.up366.common.utils.StringUtils;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.utils.PermissionUtils;

public abstract class BaseActivity extends Activity {
    
    /**
     * Created on first use by initDefaultProgressDialog and reused afterwards, so a message set by
     * showProgressDialog(String) stays for later no-argument calls.
     */
    protected ProgressDialog progressDialog = null;

	private IPermissionsCallback permissionsCallback;

	/**
	 * Set true only once onDestroy has run, and reset by onCreate, so hasFinished reports whether
	 * this instance has been torn down.
	 */
	private boolean hasFinished = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFinished = false;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a showing dialog from outliving the activity's
		// window.
		dismissProgressDilog();
		super.onDestroy();
		hasFinished = true;
	}

	protected void showToastMessage(String msg) {
		ToastUtils.showToastMessage(msg);
	}
	protected void showToastMessage(int resId) {
		ToastUtils.showToastMessage(resId);
	}
	protected void showProgressDialog() {
		initDefaultProgressDialog();
		// The isShowing check keeps repeated calls from showing the same dialog twice.
		if(progressDialog.isShowing() == false) {
			progressDialog.show();
		}
	}
	protected void dismissProgressDilog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showProgressDialog(String msg) {
		initDefaultProgressDialog();
		progressDialog.setMessage(msg);
		if(progressDialog.isShowing() == false) {
			progressDialog.show();
		}
	}

	protected void initDefaultProgressDialog() {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请等待...");
		}

	}

	protected void showNoNetworkToast(){
		showToastMessage(R.string.no_network_prompt);
	}
	
    protected void visible(View... views){
		ViewUtil.visible(views);
	}

	protected void invisible(View... views){
		ViewUtil.invisible(views);
	}

	protected void gone(View... views){
		ViewUtil.gone(views);
	}

	protected void enable(View... views){
		ViewUtil.enable(views);
	}

	protected void disable(View... views){
		ViewUtil.disable(views);
	}
 
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// With no callback set, the result goes only to the superclass; otherwise PermissionUtils
		// handles it and the int it reports is passed to the callback unchanged.
		if (permissionsCallback != null) {
			PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults,
					this, new PermissionUtils.doSomethingResult() {
						@Override
						public void onResult(int permisionIndexCount) {
							permissionsCallback.onResult(permisionIndexCount);
						}
					});
		}
	}

	public void setPermissionsCallback(IPermissionsCallback permissionsCallback) {
		this.permissionsCallback = permissionsCallback;
	}

	public IPermissionsCallback getPermissionsCallback(){
		return permissionsCallback;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume, not on create, keeps the application's current activity
		// pointing at whichever one is in front.
		Up366Application.setCurrentActivity(BaseActivity.this);
		StringUtils.getUt(this.getClass().toString(), 2345);
	}

	public boolean hasFinished() {
		return hasFinished;
	}
}

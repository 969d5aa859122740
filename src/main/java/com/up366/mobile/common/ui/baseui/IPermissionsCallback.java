package com.up366.mobile.common.ui.baseui;

/**
 * Called once the permissions of PermissionUtils.permisionIndexCount are granted.
 */
public interface IPermissionsCallback {
    void onResult(int permisionIndexCount);
}

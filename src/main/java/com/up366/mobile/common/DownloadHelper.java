/*
 * Starts, pauses or reports on a download for a DownloadInfo. The public entry point rejects an
 * empty URL, then asks for permissions, and all further work happens inside that permission
 * callback. The callback branches on the info's current state: states -1 and 0 check the network
 * and queue the download through DownloadMgr, states 1 and 2 remove its download data, and state 3
 * only shows a toast. The preference "sp_wifi_to_download" decides whether a mobile-network
 * download first needs the user's confirmation.
 */
package com.up366.mobile.common;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.up366.common.download.DownloadInfo;
import com.up366.common.download.DownloadMgr;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.NetworkStatus;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.mobile.R;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.common.utils.PermissionUtils;

public class DownloadHelper {

    public static void addToDownload(final Activity activity, final DownloadInfo info) {
        addToDownload(activity, info, true);
    }

    /**
     * With an empty or null URL this returns before any permission request, logging the whole info
     * as JSON; the toast appears only when notify is true.
     */
    public static void addToDownload(final Activity activity, final DownloadInfo info, final boolean notify) {
        if(StringUtils.isEmptyOrNull(info.getDownloadUrl())) {
            if(notify) ToastUtils.showToastMessage("下载失败,文件下载地址为空.");
            Logger.warn("download error! - " + JSON.toJSONString(info));
            return;
        }
        // The shared static counter is set just before the request. The callback below ignores the
        // count it receives, so nothing is queued unless the callback fires.
        PermissionUtils.permisionIndexCount = 3;
        PermissionUtils.requestToUserPermission(activity, new IPermissionsCallback() {
            @Override
            public void onResult(int permisionIndexCount) {
                toDownload(activity,info,notify);
            }
        });
    }

    private static void toDownload(final Activity activity, final DownloadInfo info, final boolean notify) {
        // The switch runs on the state held at callback time, which can differ from the state when
        // addToDownload was called.
        switch (info.getState()) {
            case -1:
            case 0:
                // Offline: the dialog is posted to the main thread because this callback may run
                // elsewhere. The state is then set to STAT_NOT_DOWN, so the next attempt enters
                // this branch again.
                if (!NetworkStatus.isConnected()) {
                    if(notify) TaskUtils.postMainTask(new Task() {
                        @Override
                        public void run() throws Exception {
                            CuDialog.showOkDialog(activity, "网络未连接，请检查您的网络！");
                        }
                    });
                    info.setState(DownloadInfo.STAT_NOT_DOWN);
                    return;
                }
                // The preference defaults to true when unset. On a first download over a non-WiFi
                // connection the confirmation dialog is therefore shown, and it is shown whether
                // or not notify is set.
                if(NetworkStatus.getType() != ConnectivityManager.TYPE_WIFI
                        && PreferenceUtils.getBoolean("sp_wifi_to_download", true)) {
                    TaskUtils.postMainTask(new Task() {
                        @Override
                        public void run() throws Exception {
                            CuDialog.showDialog(activity, activity.getResources().getString(R.string.not_wifi_to_down), new CommonCallBack<String>() {
                                @Override
                                public void onResult(int code) {
                                    // Clearing the preference makes every later non-WiFi download
                                    // take the direct path below without asking.
                                    PreferenceUtils.putBoolean("sp_wifi_to_download", false);
                                    DownloadMgr.addNewDownload(info);
                                }
                            });
                        }
                    });
                } else {
                    DownloadMgr.addNewDownload(info);
                }
                break;
            case 1:
            case 2:
                // States 1 and 2 call deleteDownData and never add a new download, so a second tap
                // on the same item takes the -1/0 path only after the manager updates its state.
                DownloadMgr.deleteDownData(info);
                if(notify) ToastUtils.showToastMessage("已暂停下载，点击继续");
                break;
            case 3:
                // State 3 changes nothing and only reports through a toast.
                if(notify)ToastUtils.showToastMessage(R.string.on_handling);
                break;
            default:
                break;
        }
    }
}

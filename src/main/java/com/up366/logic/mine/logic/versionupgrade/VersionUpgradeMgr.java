/*
 * Checks for and downloads a newer app build. checkNewVersion sends the installed versionCode to
 * the checkVersion service and reports the outcome through EventBus events. downloadNewVersion
 * streams a URL into a file under the app root on a global task and posts progress and a final
 * event. Results reach callers only as events, never as return values.
 */
package com.up366.logic.mine.logic.versionupgrade;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.common.global.GB;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.UpgradeCheckException;
import com.up366.logic.common.event_bus.UpgradeDownloadOver;
import com.up366.logic.common.event_bus.UpgradeNewVersionFound;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.common.utils.http.HttpMgrUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class VersionUpgradeMgr extends BaseMgr implements IVersionUpgradeMgr {

    public VersionUpgradeMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void checkNewVersion() {
        // Read once before the request, so the same value is sent and compared; a missing package
        // gives 0, which makes any platform version above 0 count as newer.
        final int versionCode = getVersionCode();
        HttpMgrV10.getString(HttpMgrUtils.checkVersion, new RequestCommon<JSONObject>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("versionCode", String.valueOf(versionCode));
                params.put("platform", "android");
            }

            @Override
            public JSONObject hanleResponse(ErrInfo errInfo, String response) {
                return JSON.parseObject(response);
            }

            @Override
            public void onResponse(ErrInfo errInfo, JSONObject version) {
                // Only a strictly higher code posts an event; an equal or lower one posts nothing
                // at all, so listeners get silence rather than a no-update event.
                if (version.getIntValue("versionCode") > versionCode) {
                    EventBusUtils.post(new UpgradeNewVersionFound(version.getString("description"),
                            version.getString("downUrl")));
                }
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                // Base error handling runs first, then UpgradeCheckException tells listeners the
                // check did not complete.
                super.onErrorResponse(errInfo);
                EventBusUtils.post(new UpgradeCheckException());
            }
        });
    }

    private int getVersionCode() {
        Context context = GB.getCallBack().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public void downloadNewVersion(String fileName, final String url) {
        final File apk = new File(FileHelper.getAppRootPath(), fileName);
        TaskUtils.postGlobleTask(new Task() {
            @Override
            public void run() throws Exception {
                boolean success = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength gives -1 when the length is unknown, and that value is
                    // passed unchanged in every progress event.
                    long max = conn.getContentLength();
                    long cur = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            cur += n;
                            // One event per read, so the count grows by at most 8192 each time;
                            // with full reads, a 20000-byte file posts 8192, 16384 and 20000.
                            EventBusUtils.post(new UpgradeDownloadIng(cur, max));
                        }
                    }
                    // A known length must equal the bytes written, so a stream that ends early is
                    // a failure; with an unknown length (-1), any download that throws nothing
                    // counts as success.
                    success = max < 0 || cur == max;
                } catch (Exception e) {
                    Logger.error("download new version failed : " + url, e);
                }
                // Posted after every attempt, failed or not, with the target path; a failed
                // attempt can leave a partial file at that path.
                EventBusUtils.post(new UpgradeDownloadOver(success, apk.getPath()));
            }
        });
    }
}

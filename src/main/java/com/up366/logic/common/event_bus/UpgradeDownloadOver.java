/*
 * Event payload reporting whether a download succeeded, together with an apk file path; both are
 * fixed at construction.
 */
package com.up366.logic.common.event_bus;

public class UpgradeDownloadOver {
    private final boolean downloadSuccess;
    private final String apkPath;

    public UpgradeDownloadOver(boolean downloadSuccess, String apkPath) {
        this.downloadSuccess = downloadSuccess;
        this.apkPath = apkPath;
    }

    public boolean isDownloadSuccess() {
        return downloadSuccess;
    }

    public String getApkPath() {
        return apkPath;
    }
}

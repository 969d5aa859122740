/*
 * Event-bus message carrying the DownloadInfo whose state or progress changed; it is the same
 * object DownloadMgr keeps updating.
 */
package com.up366.common.bus;

import com.up366.common.download.DownloadInfo;

public class DownloadEvent {
    private final DownloadInfo downloadInfo;

    public DownloadEvent(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }
}

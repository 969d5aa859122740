/*
 * Immutable progress event of the upgrade download: bytes written so far and the content length,
 * which is -1 when the server sends none.
 */
package com.up366.logic.mine.logic.versionupgrade;

public class UpgradeDownloadIng {
    private final long curLength;
    private final long max;

    public UpgradeDownloadIng(long curLength, long max) {
        this.curLength = curLength;
        this.max = max;
    }

    public long getCurLength() {
        return curLength;
    }

    public long getMax() {
        return max;
    }
}

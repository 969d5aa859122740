package com.up366.logic.mine.logic.versionupgrade;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IVersionUpgradeMgr extends IBaseMgr {

    /**
     * Posts UpgradeNewVersionFound when the platform offers a higher version code, or
     * UpgradeCheckException when the check fails.
     */
    void checkNewVersion();

    /**
     * Downloads in the background into the app folder, posting UpgradeDownloadIng while bytes
     * arrive and UpgradeDownloadOver at the end.
     */
    void downloadNewVersion(String fileName, String url);
}

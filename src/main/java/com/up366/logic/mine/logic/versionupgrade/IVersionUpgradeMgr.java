package com.up366.logic.mine.logic.versionupgrade;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IVersionUpgradeMgr extends IBaseMgr {
    void checkNewVersion();

    void downloadNewVersion(String apkName, String url);
}

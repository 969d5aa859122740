package com.up366.logic.mine.logic.personalinfo;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface IPersonalMgr extends IBaseMgr {

    /**
     * Fetches the signed-in user's info, stores it and posts UserInfoUpdate (also on error).
     */
    void loadPersonInfoFromWeb();

    UserInfo loadUserInfo();

    void uploadPhoto(String path, SyncInfoResult result);

    interface SyncInfoResult {
        void onResult(int code, String info);
    }
}

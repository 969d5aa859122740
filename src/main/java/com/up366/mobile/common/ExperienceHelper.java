/*
 * Logs in through the IAuthMgr service with the fixed credentials held in this class, but only
 * when the network is connected; when offline it shows a toast and makes no login call.
 */
package com.up366.mobile.common;

import com.up366.common.utils.NetworkStatus;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;

public class ExperienceHelper {
    final public static String username = "TYLS001";
    final private static String password = "<PASSWORD>";

    public static void experienceUser() {
        if (!NetworkStatus.isConnected()) {
            ToastUtils.showToastMessage("体验，需连接网络！");
            return;
        }
        ContextMgr.getService(IAuthMgr.class).login(username, password, true);
    }
}

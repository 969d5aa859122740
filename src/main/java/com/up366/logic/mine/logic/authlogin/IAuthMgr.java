package com.up366.logic.mine.logic.authlogin;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

public interface IAuthMgr {

    /**
     * Never null: uid 0 while signed out.
     */
    UserInfo getUserInfo();

    AuthInfo getAuthInfo();

    /**
     * Posts AuthLoginSuccess or AuthLoginFailed(code, info).
     */
    void login(String userName, String password, boolean rememberPassword);

    /**
     * Renews the sign-in session with the stored account; the callback (may be null) gets -26 when
     * it is renewed, else the failing code and text.
     */
    void autoLoginSSO(CommonCallBack<String> callBack);

    /**
     * Does nothing while signed out; else posts AuthLogout.
     */
    void logout();

    /**
     * Keeps the signed-in user's fresh info (a late answer for another user is dropped).
     */
    void saveUserInfo(UserInfo userInfo);

    /**
     * Keeps the new password for the silent re-login.
     */
    void savePassword(String password);
}

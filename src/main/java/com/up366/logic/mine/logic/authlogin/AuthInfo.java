/*
 * Holds the sign-in state as a plain bean that AuthMgr turns into JSON for the preferences and
 * back. The static helpers read the current state from IAuthMgr through ContextMgr, so they
 * reflect whatever AuthMgr holds at the time of the call.
 */
package com.up366.logic.mine.logic.authlogin;

import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

/**
 * The sign-in state kept across starts: whether signed in, the account and its user.
 */
public class AuthInfo {
    private boolean authed;
    private String userName;
    /**
     * Written to the preferences only when rememberPassword is set; otherwise AuthMgr stores a
     * copy without it.
     */
    private String password;
    private boolean rememberPassword;
    /**
     * Starts as an empty UserInfo, so on a fresh instance getUserInfo() is not null and getUID()
     * gives 0.
     */
    private UserInfo userInfo = new UserInfo();

    private static AuthInfo current() {
        return ContextMgr.getService(IAuthMgr.class).getAuthInfo();
    }

    public static boolean isAuth() {
        return current().isAuthed();
    }

    public static int getUID() {
        return current().getUserInfo().getUid();
    }

    public static String getUUID() {
        return current().getUserInfo().getUuid();
    }

    public boolean isAuthed() {
        return authed;
    }

    public void setAuthed(boolean authed) {
        this.authed = authed;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

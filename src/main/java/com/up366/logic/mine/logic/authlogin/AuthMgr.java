/*
 * Keeps one AuthInfo in memory, restored from the preferences at construction and written back by
 * save() after every change. login() clears cookies and asks for a ticket, then loads the user.
 * Only after that does it save the signed-in state, swap in a new MgrFactory and post
 * AuthLoginSuccess; any failure clears cookies and posts AuthLoginFailed. autoLoginSSO() reuses
 * the stored account to renew the session, and logout() resets the state while keeping a
 * remembered account.
 */
package com.up366.logic.mine.logic.authlogin;

import com.alibaba.fastjson.JSON;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.AuthLoginFailed;
import com.up366.logic.common.event_bus.AuthLoginSuccess;
import com.up366.logic.common.event_bus.AuthLogout;
import com.up366.logic.common.event_bus.OpenLoginActivity;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.util.Map;

/**
 * Sign-in through the platform's SSO: "tickets" with the account answers -26 and leaves the
 * session in a cookie; the user then comes from "getUserInfoV10". The sign-in state is kept in
 * the preferences. Every change of user installs a new MgrFactory (the user's database) in
 * ContextMgr.
 */
public class AuthMgr implements IAuthMgr {

    /**
     * Preference key under which the whole AuthInfo is stored as one JSON string.
     */
    private static final String KEY_AUTH_INFO = "auth_info";
    /**
     * The ticket request's success code; requestTicket explains why it is negative.
     */
    private static final int CODE_LOGIN_SUCCESS = -26;

    private AuthInfo authInfo;
    /** Set once a failed renewal has asked for the login screen, until the next sign-in. */
    private boolean loginScreenAsked;

    public AuthMgr() {
        // With no stored value the parse gives null, so a fresh signed-out AuthInfo is used below.
        authInfo = JSON.parseObject(PreferenceUtils.getString(KEY_AUTH_INFO, null), AuthInfo.class);
        if (authInfo == null) {
            authInfo = new AuthInfo();
        }
        // A factory is installed even when signed out, so ContextMgr has one before any login.
        installFactory();
    }

    private void installFactory() {
        ContextMgr.setMgrFactory(new MgrFactory(this));
    }

    /**
     * Replaces the in-memory state with info and persists it.
     */
    private void save(AuthInfo info) {
        authInfo = info;
        String json = JSON.toJSONString(info);
        // Without remember-password the password is dropped from a parsed copy, not from info
        // itself, so the in-memory state keeps it for autoLoginSSO during this run while the
        // preferences never hold it.
        if (!info.isRememberPassword()) {
            AuthInfo stored = JSON.parseObject(json, AuthInfo.class);
            stored.setPassword(null);
            json = JSON.toJSONString(stored);
        }
        PreferenceUtils.putString(KEY_AUTH_INFO, json);
        // The login screen shows the photo of the account name being typed.
        if (info.isAuthed()) {
            // Keyed by "USER_PHOTO" plus the username from the user info, and written only while
            // signed in.
            PreferenceUtils.putString("USER_PHOTO" + info.getUserInfo().getUsername(), info.getUserInfo().getPhotoUrl());
        }
    }

    @Override
    public UserInfo getUserInfo() {
        return authInfo.getUserInfo();
    }

    @Override
    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    @Override
    public void login(final String userName, final String password, final boolean rememberPassword) {
        // Cookies are cleared first so the ticket request carries no session of an earlier
        // account.
        HttpMgrV10.clearCookies();
        requestTicket(userName, password, new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                if (code == CODE_LOGIN_SUCCESS) {
                    // The user is loaded before anything is saved, so a failed load leaves the
                    // previous state untouched.
                    loadUser(userName, password, rememberPassword);
                } else {
                    loginFailed(code, info);
                }
            }
        });
    }

    private void loadUser(final String userName, final String password, final boolean rememberPassword) {
        HttpMgrV10.getString(HttpMgrUtils.getUserInfo, new RequestCommon<UserInfo>() {
            @Override
            public UserInfo hanleResponse(ErrInfo errInfo, String response) {
                return JSON.parseObject(response, UserInfo.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, UserInfo user) {
                AuthInfo info = new AuthInfo();
                info.setAuthed(true);
                info.setUserName(userName);
                info.setPassword(password);
                info.setRememberPassword(rememberPassword);
                info.setUserInfo(user);
                // save runs before installFactory, so the new factory is created when this manager
                // already holds the new user.
                save(info);
                installFactory();
                // Re-arms autoLoginSSO, so a later refused renewal can ask for the login screen
                // again.
                loginScreenAsked = false;
                EventBusUtils.post(new AuthLoginSuccess());
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                // A failed user load is reported like a refused ticket, which also clears the
                // cookie of the half-made session.
                loginFailed(errInfo.getCode(), errInfo.getInfo());
            }
        });
    }

    /**
     * Shared failure path of login and loadUser; the stored AuthInfo is left as it was.
     */
    private void loginFailed(int code, String info) {
        HttpMgrV10.clearCookies();
        EventBusUtils.post(new AuthLoginFailed(code, info));
    }

    @Override
    public void autoLoginSSO(final CommonCallBack<String> callBack) {
        // Nothing to renew without a signed-in state and a stored password, e.g. after a restart
        // when remember-password was off, since save() kept no password; the callback then gets
        // -1.
        if (!authInfo.isAuthed() || StringUtils.isEmptyOrNull(authInfo.getPassword())) {
            if (callBack != null) {
                callBack.onResult(-1, "未登录");
            }
            return;
        }
        requestTicket(authInfo.getUserName(), authInfo.getPassword(), new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                Logger.info("autoLoginSSO : " + code + " " + info);
                // The platform refused the stored account (a transport error has a code <= -200).
                // The other requests that failed with it open no more login screens.
                if (code != CODE_LOGIN_SUCCESS && code > -200 && !loginScreenAsked) {
                    loginScreenAsked = true;
                    EventBusUtils.post(new OpenLoginActivity());
                }
                if (callBack != null) {
                    callBack.onResult(code, info);
                }
            }
        });
    }

    /**
     * Every answer of "tickets" has a code below 0, so it arrives through onErrorResponse.
     */
    private void requestTicket(final String userName, final String password, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.tickets, new RequestCommon<String>() {
            @Override
            protected void initPostParams(Map<String, String> postParams) {
                postParams.put("username", userName);
                postParams.put("password", password);
            }

            @Override
            public String hanleResponse(ErrInfo errInfo, String response) {
                return response;
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                // The ticket's code, -26 on success, is passed on unchanged for the caller to
                // test.
                callBack.onResult(errInfo.getCode(), errInfo.getInfo());
            }
        });
    }

    @Override
    public void logout() {
        // Already signed out: no cookie clearing, no save and no AuthLogout event.
        if (!authInfo.isAuthed()) {
            return;
        }
        HttpMgrV10.clearCookies();
        AuthInfo info = new AuthInfo();
        // A remembered account keeps its name and password in the new state so they survive the
        // logout; authed stays false and the user info is empty.
        if (authInfo.isRememberPassword()) {
            info.setUserName(authInfo.getUserName());
            info.setPassword(authInfo.getPassword());
            info.setRememberPassword(true);
        }
        save(info);
        // A fresh factory for the signed-out state replaces the user's before AuthLogout is
        // posted.
        installFactory();
        EventBusUtils.post(new AuthLogout());
    }

    @Override
    public void saveUserInfo(UserInfo userInfo) {
        // Compares uids, so an answer with uid 0 is also dropped while a user with a real uid is
        // signed in.
        if (!authInfo.isAuthed() || userInfo.getUid() != authInfo.getUserInfo().getUid()) {
            return;
        }
        // The login name follows a renamed account, so the silent re-login keeps working.
        if (authInfo.getUserName().equals(authInfo.getUserInfo().getUsername())) {
            authInfo.setUserName(userInfo.getUsername());
        }
        authInfo.setUserInfo(userInfo);
        // authInfo is saved in place, so the remember-password rule of save() still applies.
        save(authInfo);
    }

    @Override
    public void savePassword(String password) {
        // Changes the in-memory password even when remember-password is off; save() then keeps it
        // out of the preferences.
        authInfo.setPassword(password);
        save(authInfo);
    }
}

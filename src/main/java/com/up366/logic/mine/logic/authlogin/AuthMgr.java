package com.up366.logic.mine.logic.authlogin;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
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
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.PreferenceUtils;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.personalinfo.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Sign-in through the platform's SSO: "tickets" with the account answers -26 and leaves the
 * session in a cookie; the user then comes from "getUserInfoV10". The sign-in state is kept in
 * the preferences. Every change of user installs a new MgrFactory (the user's database) in
 * ContextMgr. The database calls of IBaseMgr go to the current factory.
 */
public class AuthMgr implements IAuthMgr {

    private static final String KEY_AUTH_INFO = "auth_info";
    private static final int CODE_LOGIN_SUCCESS = -26;

    private AuthInfo authInfo;
    private BaseMgr baseMgr;

    public AuthMgr() {
        authInfo = JSON.parseObject(PreferenceUtils.getString(KEY_AUTH_INFO, null), AuthInfo.class);
        if (authInfo == null) {
            authInfo = new AuthInfo();
        }
        installFactory();
    }

    private void installFactory() {
        MgrFactory factory = new MgrFactory(this);
        baseMgr = new BaseMgr(factory);
        ContextMgr.setMgrFactory(factory);
    }

    private void save(AuthInfo info) {
        authInfo = info;
        PreferenceUtils.putString(KEY_AUTH_INFO, JSON.toJSONString(info));
        // The login screen shows the photo of the account name being typed.
        if (info.isAuthed()) {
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
        HttpMgrV10.clearCookies();
        requestTicket(userName, password, new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                if (code == CODE_LOGIN_SUCCESS) {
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
                save(info);
                installFactory();
                EventBusUtils.post(new AuthLoginSuccess());
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                loginFailed(errInfo.getCode(), errInfo.getInfo());
            }
        });
    }

    private void loginFailed(int code, String info) {
        HttpMgrV10.clearCookies();
        EventBusUtils.post(new AuthLoginFailed(code, info));
    }

    @Override
    public void autoLoginSSO(final CommonCallBack<String> callBack) {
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
                if (code != CODE_LOGIN_SUCCESS && code > -200) {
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
                callBack.onResult(errInfo.getCode(), errInfo.getInfo());
            }
        });
    }

    @Override
    public void logout() {
        if (!authInfo.isAuthed()) {
            return;
        }
        HttpMgrV10.clearCookies();
        AuthInfo info = new AuthInfo();
        if (authInfo.isRememberPassword()) {
            info.setUserName(authInfo.getUserName());
            info.setPassword(authInfo.getPassword());
            info.setRememberPassword(true);
        }
        save(info);
        installFactory();
        EventBusUtils.post(new AuthLogout());
    }

    @Override
    public void saveUserInfo(UserInfo userInfo) {
        if (!authInfo.isAuthed() || userInfo.getUid() != authInfo.getUserInfo().getUid()) {
            return;
        }
        // The login name follows a renamed account, so the silent re-login keeps working.
        if (authInfo.getUserName().equals(authInfo.getUserInfo().getUsername())) {
            authInfo.setUserName(userInfo.getUsername());
        }
        authInfo.setUserInfo(userInfo);
        save(authInfo);
    }

    @Override
    public void savePassword(String password) {
        authInfo.setPassword(password);
        save(authInfo);
    }

    @Override
    public void createTableIfNotExist(Class entityType) {
        baseMgr.createTableIfNotExist(entityType);
    }

    @Override
    public void saveOrUpdate(Object entity) {
        baseMgr.saveOrUpdate(entity);
    }

    @Override
    public void saveOrUpdateAll(List<?> entities) {
        baseMgr.saveOrUpdateAll(entities);
    }

    @Override
    public int count(Selector selector) {
        return baseMgr.count(selector);
    }

    @Override
    public void saveBindingIdAll(List<?> entities) {
        baseMgr.saveBindingIdAll(entities);
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) {
        return baseMgr.findById(entityType, idValue);
    }

    @Override
    public <T> T findFirst(Selector selector) {
        return baseMgr.findFirst(selector);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) {
        return baseMgr.findAll(entityType);
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) {
        baseMgr.deleteById(entityType, idValue);
    }

    @Override
    public void delete(Object entity) {
        baseMgr.delete(entity);
    }

    @Override
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) {
        baseMgr.delete(entityType, whereBuilder);
    }

    @Override
    public void deleteAll(List<?> entities) {
        baseMgr.deleteAll(entities);
    }

    @Override
    public void deleteAll(Class<?> entityType) {
        baseMgr.deleteAll(entityType);
    }

    @Override
    public void update(Object entity) {
        baseMgr.update(entity);
    }

    @Override
    public void update(Object entity, String... updateColumnNames) {
        baseMgr.update(entity, updateColumnNames);
    }

    @Override
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) {
        baseMgr.update(entity, whereBuilder, updateColumnNames);
    }

    @Override
    public void updateAll(List<?> entities, String... updateColumnNames) {
        baseMgr.updateAll(entities, updateColumnNames);
    }

    @Override
    public void updateAll(List<?> entities, WhereBuilder whereBuilder, String... updateColumnNames) {
        baseMgr.updateAll(entities, whereBuilder, updateColumnNames);
    }

    @Override
    public void execNonQuery(String sql) {
        baseMgr.execNonQuery(sql);
    }

    @Override
    public <T> List<T> execute(Class<T> clazz, String sql) {
        return baseMgr.execute(clazz, sql);
    }
}

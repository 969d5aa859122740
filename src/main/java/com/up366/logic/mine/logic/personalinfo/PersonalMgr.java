/*
 * Loads and uploads the signed-in user's profile. loadPersonInfoFromWeb parses the user info,
 * hands it to IAuthMgr to store, and posts UserInfoUpdate whether the load worked or not.
 * loadUserInfo reads the stored copy back from IAuthMgr. uploadPhoto sends a file and reports the
 * server's code and text to the caller on success and failure alike.
 */
package com.up366.logic.mine.logic.personalinfo;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.httpV10.request.XhttpRequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.UserInfoUpdate;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;

import java.io.File;

public class PersonalMgr extends BaseMgr implements IPersonalMgr {

    public PersonalMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void loadPersonInfoFromWeb() {
        HttpMgrV10.getString(HttpMgrUtils.getUserInfo, new RequestCommon<UserInfo>() {
            @Override
            public UserInfo hanleResponse(ErrInfo errInfo, String response) {
                UserInfo info = JSON.parseObject(response, UserInfo.class);
                // Stored here, while the answer is parsed; IAuthMgr keeps it only for the
                // signed-in uid.
                getServiceFactory().getService(IAuthMgr.class).saveUserInfo(info);
                return info;
            }

            @Override
            public void onResponse(ErrInfo errInfo, UserInfo info) {
                EventBusUtils.post(new UserInfoUpdate());
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                // Posted on error too, so listeners refresh from the stored, unchanged info.
                EventBusUtils.post(new UserInfoUpdate());
            }
        });
    }

    @Override
    public UserInfo loadUserInfo() {
        // Makes no request: returns what IAuthMgr holds, the empty UserInfo with uid 0 while
        // signed out.
        return getServiceFactory().getService(IAuthMgr.class).getUserInfo();
    }

    @Override
    public void uploadPhoto(final String path, final SyncInfoResult result) {
        HttpMgrV10.upload(HttpMgrUtils.uploadPhoto, new XhttpRequestCommon<ErrInfo, String>() {
            @Override
            public void initParams(RequestParams params) {
                // The photo goes in the body part named file, read from path as given.
                params.addBodyParameter("file", new File(path));
            }

            @Override
            public ErrInfo handleResponse(ErrInfo errInfo, String response) {
                // The parsed result is the ErrInfo itself, so both outcomes pass only its code and
                // text to result.
                return errInfo;
            }

            @Override
            public void onSuccess(ErrInfo errInfo) {
                result.onResult(errInfo.getCode(), errInfo.getInfo());
            }

            @Override
            public void onFailure(ErrInfo errInfo) {
                result.onResult(errInfo.getCode(), errInfo.getInfo());
            }
        });
    }
}

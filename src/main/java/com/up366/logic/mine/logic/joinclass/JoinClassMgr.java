/*
 * Looks a class up by its code and asks the server to add the user to it. findClassByCode sends
 * the code as the classCode parameter and parses the answer into UrlClassInfo. It returns that
 * class with the code and text through the caller's callback, or null on error. joinClass posts
 * the organ and class ids of a found class and reports the answer as an AlertUserClass event.
 */
package com.up366.logic.mine.logic.joinclass;

import com.alibaba.fastjson.JSON;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.AlertUserClass;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.SimpleRequest;

import java.util.Map;

public class JoinClassMgr extends BaseMgr implements IJoinClassMgr {

    public JoinClassMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void findClassByCode(final String classCode, final CommonCallBack<UrlClassInfo> callBack) {
        HttpMgrV10.getString(HttpMgrUtils.alertUserClassByCode, new RequestCommon<UrlClassInfo>() {
            @Override
            public void initParams(Map<String, String> params) {
                params.put("classCode", classCode);
            }

            @Override
            public UrlClassInfo hanleResponse(ErrInfo errInfo, String response) {
                return JSON.parseObject(response, UrlClassInfo.class);
            }

            @Override
            public void onResponse(ErrInfo errInfo, UrlClassInfo info) {
                callBack.onResult(errInfo.getCode(), errInfo.getInfo(), info);
            }

            @Override
            public void onErrorResponse(ErrInfo errInfo) {
                super.onErrorResponse(errInfo);
                // Runs the base handler first, then still answers the caller, with null in place
                // of a class, so the caller must check for it.
                callBack.onResult(errInfo.getCode(), errInfo.getInfo(), null);
            }
        });
    }

    @Override
    public void joinClass(UrlClassInfo classInfo) {
        HttpMgrV10.postString(HttpMgrUtils.alertUserJoinedClass, new SimpleRequest(new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                EventBusUtils.post(new AlertUserClass(code, info));
            }
        }, "organId", "" + classInfo.getOrganId(), "classId", "" + classInfo.getClassId()));
    }
}

/*
 * Decides how a failed HttpMgrV10 request continues, based on its ErrInfo code. Most codes are
 * handed straight back to the request. Codes -21 and -22 start a service ticket fetch so the
 * request can be resent with the ticket. Ticket fetches go through requestServiceTicketDelay,
 * which uses lastRequestStTime to defer any fetch that starts within a second of the previous one.
 * The ticket call's own code then picks one of three outcomes: resend the request with the ticket,
 * try an automatic SSO login that can lead back to another fetch, or give up.
 */
package com.up366.logic.common.utils.http;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.httpV10.request.ErrInfo;
import com.up366.common.httpV10.request.RequestCommon;
import com.up366.common.httpV10.request.SimpleCodeHandle;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EncryptUtil;
import com.up366.logic.common.config.Constants;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.versionupgrade.IVersionUpgradeMgr;

import java.util.Map;

public class ErrCodeHandleV1 extends SimpleCodeHandle {

    /**
     * Uptime in milliseconds when the last ticket fetch started, 0 before the first one. It is
     * volatile so a write is visible to whichever thread next runs requestServiceTicketDelay.
     */
    private volatile long lastRequestStTime;

    @Override
    public <T> void handle(final RequestCommon<T> requestParams, final ErrInfo errInfo) {

        switch (errInfo.getCode()) {
            case -28:
            case -27:
            case -26:
            case -25:
            case -24:
            case -23:
                postErrResponse(requestParams, errInfo);
                break;
            // With a count of 2 another fetch starts. At 3 or more the error goes back, which ends
            // the retry loop for this request.
            case -22:
                // 失败少于3次时重新获取服务ticket
                if (requestParams.getValidStFailCount() < 3) {
                    requestServiceTicketDelay(requestParams, errInfo);
                } else {
                    postErrResponse(requestParams, errInfo);
                }
                break;
            case -21:
                // 服务ticket错误， 重新获取
                requestServiceTicketDelay(requestParams, errInfo);
                break;
            case -8:
                String sign = Constants.sign;
                int salt = 1235;
                EncryptUtil.enc(sign, salt);

                // 检查新版本
                IVersionUpgradeMgr managerVersion = ContextMgr.getService(IVersionUpgradeMgr.class);
                // The version check is only started here; the error is still returned to the
                // request right after it.
                managerVersion.checkNewVersion();
                postErrResponse(requestParams, errInfo);
                break;
            default:
                postErrResponse(requestParams, errInfo);
                break;
        }
    }

    // 距上次请求不足1秒时，延迟 100+ [0 - 1000] ms 后再请求
    private <T> void requestServiceTicketDelay(final RequestCommon<T> requestParams, final ErrInfo errInfo) {
        // Example: the last fetch started at uptime 5000 and it is now 5400. Since 400 < 1000, the
        // call reschedules itself instead of fetching, so a burst of failures is spread out.
        if (SystemClock.uptimeMillis() - lastRequestStTime < 1000) {
            // Math.random() lies in [0, 1), so after the cast the delay runs from 100 to 1099 ms.
            // The rescheduled call checks the clock again before fetching.
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    requestServiceTicketDelay(requestParams, errInfo);
                }
            }, (long) (100 + 1000 * Math.random()));
        } else {
            lastRequestStTime = SystemClock.uptimeMillis();
            requestServiceTicket(requestParams, errInfo);
        }
    }

    private <T> void requestServiceTicket(final RequestCommon<T> requestParams, final ErrInfo errInfo) {
        HttpMgrV10.postString(HttpMgrUtils.serviceTicket, new RequestCommon<String>() {

            @Override
            public void initPostParams(Map<String, String> postParams) {
                postParams.put("service", requestParams.getUrl());
            }

            @Override
            public String hanleResponse(ErrInfo errInfo, String responseStr) {
                return null;
            }

            @Override
            public void onErrorResponse(ErrInfo error) {
                // The ticket call reports through onErrorResponse even when it yields a ticket:
                // code -24 means its response body holds the ticket JSON.
                if (error.getCode() == -24) {
                    reSendRequestWithSt(error, requestParams);
                } else if (error.getCode() == -23
                        || error.getCode() == -25) {
                    //自动尝试更新账号会话
                    autoLoginSSO(errInfo, requestParams);
                } else {
                    // errInfo here is the original request's object. The ticket call's code and
                    // info overwrite it, so the request sees why no ticket was obtained.
                    errInfo.setCode(error.getCode());
                    errInfo.setInfo(error.getInfo());
                    postErrResponse(requestParams, errInfo);
                }
            }
        });
    }

    //如果请求ServiceTicket返回-23或-25则去尝试自动更新token
    private <T> void autoLoginSSO(final ErrInfo errInfo, final RequestCommon<T> requestParams) {
        IAuthMgr manager = ContextMgr.getService(IAuthMgr.class);
        manager.autoLoginSSO(new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                // The login result overwrites errInfo before the branch, so a later ticket fetch
                // or the returned error carries the login's code and info.
                errInfo.setCode(code);
                errInfo.setInfo(info);
                if (code == -26) {
                    //-26 ,重新获取ticket-service
                    requestServiceTicketDelay(requestParams, errInfo);
                } else {
                    //其余错误信息，直接返回
                    postErrResponse(requestParams, errInfo);
                }
            }
        });
    }

    /**
     * Resends the same request object after attaching the serverTicket field parsed from the
     * ticket response. Method 1 goes by POST and 0 by GET; any other value is only logged.
     */
    private <T> void reSendRequestWithSt(ErrInfo error, RequestCommon<T> requestParams) {
        String ticket = error.getResponse();
        JSONObject parseObject = JSON.parseObject(ticket);
        requestParams.setAddST(true, parseObject.getString("serverTicket"));
        if (requestParams.getMethod() == 1) {
            HttpMgrV10.postString(requestParams.getConfigUrl(), requestParams);
        } else if (requestParams.getMethod() == 0) {
            HttpMgrV10.getString(requestParams.getConfigUrl(), requestParams);
        } else {
            Logger.error("不支持的方法", new IllegalStateException("不支持的方法"));
        }
    }

    /**
     * Every error path in this class reports through here, via TaskUtils.postMainTask rather than
     * a direct onErrorResponse call.
     */
    private static <T> void postErrResponse(final RequestCommon<T> requestParams, final ErrInfo errInfo) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                requestParams.onErrorResponse(errInfo);
            }
        });
    }
}

/*
 * Sends profile edits to the server with HttpMgrV10.postString, each wrapped in a SimpleRequest
 * that carries the form fields as name/value pairs. Most edits answer through the event bus:
 * post() turns an event maker into a callback that builds the event from the server's code and
 * text and posts it. The verify-code request and the password change instead hand the answer to
 * the caller's callback. The password change first stores the new password through IAuthMgr when
 * the code is 0.
 */
package com.up366.logic.mine.logic.alertuserinfo;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.AlertUserAccountName;
import com.up366.logic.common.event_bus.AlertUserBirth;
import com.up366.logic.common.event_bus.AlertUserEmailPhone;
import com.up366.logic.common.event_bus.AlertUserGender;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.SimpleRequest;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;

public class AlertInfoMgr extends BaseMgr implements IAlertInfoMgr {

    /**
     * Builds an event object from the server's answer; event constructors taking (int, String) fit
     * it as method references.
     */
    private interface EventMaker {
        Object make(int code, String info);
    }

    public AlertInfoMgr(MgrFactory factory) {
        super(factory);
    }

    /**
     * Adapts a maker to a callback: each call of onResult posts exactly one event made from its
     * code and text, whatever the code.
     */
    private static CommonCallBack<String> post(final EventMaker maker) {
        return new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                EventBusUtils.post(maker.make(code, info));
            }
        };
    }

    @Override
    public void alertUserGenderToWeb(int gender) {
        HttpMgrV10.postString(HttpMgrUtils.alertUserGender,
                new SimpleRequest(post(AlertUserGender::new), "gender", "" + gender));
    }

    @Override
    public void alertUserBirthToWeb(int year, int month, int day) {
        HttpMgrV10.postString(HttpMgrUtils.alertUserBirth, new SimpleRequest(post(AlertUserBirth::new),
                "year", "" + year, "month", "" + month, "day", "" + day));
    }

    @Override
    public void alertUserAccountName(int fromType, String value) {
        // fromType 1 picks the account endpoint, 2 the real-name one, and any other value the
        // student-id one; the field name below must follow the same choice.
        String key = fromType == 1 ? HttpMgrUtils.alertUserAccount
                : fromType == 2 ? HttpMgrUtils.alertUserName : HttpMgrUtils.alertStudentId;
        String field = fromType == 1 ? "username" : fromType == 2 ? "realname" : "stuId";
        HttpMgrV10.postString(key, new SimpleRequest(post(AlertUserAccountName::new), field, value));
    }

    @Override
    public void sendEmailPhoneCode(int fromType, String value, CommonCallBack<String> callBack) {
        // Only fromType 3 sends an email field; every other value, 4 included, sends mobile.
        HttpMgrV10.postString(HttpMgrUtils.alertUserEmailMobileSendCode,
                new SimpleRequest(callBack, fromType == 3 ? "email" : "mobile", value));
    }

    @Override
    public void alertUserEmailPhone(int fromType, String value, String verifyCode) {
        HttpMgrV10.postString(HttpMgrUtils.alertUserEmailPhone, new SimpleRequest(post(AlertUserEmailPhone::new),
                fromType == 3 ? "email" : "mobile", value, "verifyCode", verifyCode));
    }

    @Override
    public void alertUserPassword(String oldPassword, final String newPassword, final CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.alertUserPassword, new SimpleRequest(new CommonCallBack<String>() {
            @Override
            public void onResult(int code, String info) {
                // The stored password must follow, or the silent re-login would fail.
                if (code == 0) {
                    getServiceFactory().getService(IAuthMgr.class).savePassword(newPassword);
                }
                // Runs on every answer, after the password is stored, so the caller can rely on
                // the new password being kept whenever code is 0.
                callBack.onResult(code, info);
            }
        }, "oldPassword", oldPassword, "newPassword", newPassword));
    }
}

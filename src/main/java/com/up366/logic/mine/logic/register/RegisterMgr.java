/*
 * Sends the registration and password-recovery requests. Each method posts one form through
 * HttpMgrV10.postString to a service key from HttpMgrUtils. The form is a SimpleRequest built from
 * the caller's callback, followed by alternating parameter names and values. The class holds no
 * state, so calls are independent, and the order in which a verify code is sent, checked and used
 * is left to the caller.
 */
package com.up366.logic.mine.logic.register;

import com.up366.common.httpV10.HttpMgrV10;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.mine.logic.SimpleRequest;

public class RegisterMgr extends BaseMgr implements IRegisterMgr {

    public RegisterMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void sendRegisterCode(boolean byPhone, String account, CommonCallBack<String> callBack) {
        // byPhone chooses both the service key and the parameter name, so the account goes out as
        // mobile with the SMS key and as email with the email key.
        HttpMgrV10.postString(byPhone ? HttpMgrUtils.getRegisterSms : HttpMgrUtils.getRegisterEmail,
                new SimpleRequest(callBack, byPhone ? "mobile" : "email", account));
    }

    @Override
    public void register(String account, String verifyCode, String username, String password, CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.appRegister, new SimpleRequest(callBack, "account", account,
                "verifyCode", verifyCode, "username", username, "password", password));
    }

    @Override
    public void sendForgetPwdCode(int type, String account, CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.getForgetpwdSendVerify,
                new SimpleRequest(callBack, "type", "" + type, "account", account));
    }

    @Override
    public void checkForgetPwdCode(String account, String verifyCode, CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.getForgetpwdCheckcode,
                new SimpleRequest(callBack, "account", account, "verifyCode", verifyCode));
    }

    @Override
    public void updateForgetPwd(String account, String verifyCode, String password, CommonCallBack<String> callBack) {
        HttpMgrV10.postString(HttpMgrUtils.getForgetpwdUpdatePwd, new SimpleRequest(callBack,
                "account", account, "verifyCode", verifyCode, "password", password));
    }
}

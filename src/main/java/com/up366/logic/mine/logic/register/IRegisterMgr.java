package com.up366.logic.mine.logic.register;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * Registration and password recovery; every callback gets onResult(code, info).
 */
public interface IRegisterMgr extends IBaseMgr {

    /** A verify code to a mobile number (byPhone) or an email address. */
    void sendRegisterCode(boolean byPhone, String account, CommonCallBack<String> callBack);

    void register(String account, String verifyCode, String username, String password, CommonCallBack<String> callBack);

    /** type 1 email, 2 phone */
    void sendForgetPwdCode(int type, String account, CommonCallBack<String> callBack);

    void checkForgetPwdCode(String account, String verifyCode, CommonCallBack<String> callBack);

    void updateForgetPwd(String account, String verifyCode, String password, CommonCallBack<String> callBack);
}

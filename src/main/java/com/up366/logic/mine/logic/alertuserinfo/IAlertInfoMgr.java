package com.up366.logic.mine.logic.alertuserinfo;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * Profile edits. Each posts its event (code, info) when the server has answered.
 */
public interface IAlertInfoMgr extends IBaseMgr {

    /** 0 女, 1 男 -> AlertUserGender */
    void alertUserGenderToWeb(int gender);

    /** month 1-12 -> AlertUserBirth */
    void alertUserBirthToWeb(int year, int month, int day);

    /** fromType 1 account, 2 real name, 6 student id -> AlertUserAccountName */
    void alertUserAccountName(int fromType, String value);

    /** fromType 3 email, 4 phone: sends a verify code to the new address */
    void sendEmailPhoneCode(int fromType, String value, CommonCallBack<String> callBack);

    /** fromType 3 email, 4 phone -> AlertUserEmailPhone */
    void alertUserEmailPhone(int fromType, String value, String verifyCode);

    void alertUserPassword(String oldPassword, String newPassword, CommonCallBack<String> callBack);
}

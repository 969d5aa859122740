/*
 * Declares the two steps of joining a class: look a class up by its code, then ask to join it,
 * with the answer coming as an event.
 */
package com.up366.logic.mine.logic.joinclass;

import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.IBaseMgr;

public interface IJoinClassMgr extends IBaseMgr {

    /** callBack.onResult(code, info, class or null) */
    void findClassByCode(String classCode, CommonCallBack<UrlClassInfo> callBack);

    /** -> AlertUserClass */
    void joinClass(UrlClassInfo classInfo);
}

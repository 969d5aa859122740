/*
 * Has no logic of its own: it only hands the factory to BaseMgr, so IOnlineVideoMgr has an
 * implementation.
 */
package com.up366.logic.homework.logic.video;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class OnlineVideoMgr extends BaseMgr implements IOnlineVideoMgr {

    public OnlineVideoMgr(MgrFactory factory) {
        super(factory);
    }
}

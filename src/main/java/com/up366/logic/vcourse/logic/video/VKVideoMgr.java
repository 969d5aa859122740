/*
 * Video manager with no behaviour of its own; it only passes its factory to BaseMgr.
 */
package com.up366.logic.vcourse.logic.video;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class VKVideoMgr extends BaseMgr implements IVKVideoMgr {

    public VKVideoMgr(MgrFactory factory) {
        super(factory);
    }
}

/*
 * Audio manager with no behaviour of its own; it only hands the factory to BaseMgr.
 */
package com.up366.logic.homework.logic.audio;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class HWAudioMgr extends BaseMgr implements IHWAudioMgr {

    public HWAudioMgr(MgrFactory factory) {
        super(factory);
    }
}

/*
 * Implements IAudioMgr with no members of its own; the constructor only hands the MgrFactory to
 * BaseMgr.
 */
package com.up366.logic.flipbook.logic.listenbook.exercise;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

public class AudioMgr extends BaseMgr implements IAudioMgr {
    public AudioMgr(MgrFactory factory) {
        super(factory);
    }
}

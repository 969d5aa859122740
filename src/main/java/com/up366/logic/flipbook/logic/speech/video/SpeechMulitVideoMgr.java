package com.up366.logic.flipbook.logic.speech.video;

import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

/**
 * Book pages play their videos through IHWVideoMgr, so no video of its own is playing here.
 */
public class SpeechMulitVideoMgr extends BaseMgr implements ISpeechMulitVideoMgr {
    public SpeechMulitVideoMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void pausePlay() {
    }
}

/*
 * Manager contract that adds one call beyond IBaseMgr: pausePlay.
 */
package com.up366.logic.flipbook.logic.speech.video;

import com.up366.logic.common.logic.service.IBaseMgr;

public interface ISpeechMulitVideoMgr extends IBaseMgr {

    void pausePlay();
}

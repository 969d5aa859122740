package com.up366.logic.homework.logic.audio;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 作业音频(仅注册; 答题页的音频由 ISpeechAudioMgr 播放)
 */
public interface IHWAudioMgr extends IBaseMgr {
}

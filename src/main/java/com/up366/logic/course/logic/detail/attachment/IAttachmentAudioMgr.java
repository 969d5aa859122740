/*
 * Controls playback of course attachment audio, with each track identified by its URL, per track
 * or all at once.
 */
package com.up366.logic.course.logic.detail.attachment;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 附件中的音频：同一时间只播放一个
 */
public interface IAttachmentAudioMgr extends IBaseMgr {

    /**
     * 播放 url；它正在播放时暂停，暂停中则继续
     */
    void play(String url);

    boolean isPlaying(String url);

    void pausePlayAll();

    void stopPlayAll();
}

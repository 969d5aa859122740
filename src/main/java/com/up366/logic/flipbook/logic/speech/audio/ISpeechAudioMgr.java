/*
 * Plays audio per caller-chosen id, from a file path (optionally from an offset) or from a URL
 * prepared in the background. Each id can then be paused, resumed, sought, stopped or queried, and
 * all ids can be paused or stopped at once.
 */
package com.up366.logic.flipbook.logic.speech.audio;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * Plays page audio, one player per player id; state changes go to the one callback set.
 */
public interface ISpeechAudioMgr extends IBaseMgr {

    interface SpeechAudioCallBack {
        void onMediaStateResult(int state);

        void onMediaStateResult(String id, int state);

        void onMediaStateResult(String id, int state, int exState);
    }

    void setCallback(SpeechAudioCallBack callBack);

    void startPlaying(String id, String path);

    void startPlaying(String id, String path, int seek);

    void startPlayingAsync(String id, String url);

    int getDuration(String id);

    int getCurrentTime(String id);

    void pausePlay(String id);

    void resumePlaying(String id);

    void seekPlay(String id, int position);

    void stopPlay(String id);

    void stopPlayAll();

    void pausePlayAll();

    void pausePlayAllSub();
}

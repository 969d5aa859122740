/*
 * Contract for the single shared video player on the answer page. A caller binds a SurfaceView and
 * a path with setMediaVideo, then drives playback with play, pause, stop and seek calls.
 * IHWVideoCallBack receives the duration, the position and the state codes, and the MediaPlayer
 * listeners are passed through to the player.
 */
package com.up366.logic.homework.logic.video;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.up366.logic.common.logic.service.IBaseMgr;

/**
 * 答题页题目视频的播放器(全局一个)
 */
public interface IHWVideoMgr extends IBaseMgr {

    interface IHWVideoCallBack {
        void initDurtionAndPosition(int duration, int position);

        void setCurrentPosition(int position);

        /**
         * @param state 1 播放, 2 暂停, 4 停止
         */
        void onMediaStateResult(int state);
    }

    /**
     * @param path 本地文件、http 地址, 或 "Live&amp;"+直播 JSON
     */
    void setMediaVideo(SurfaceView surface, String path);

    boolean isPlaying();

    void resumeVideo();

    void pausePlay();

    void stopVideo();

    void toPlay(int position, boolean play);

    int getCurrentTime();

    int getDuration();

    Point getVideoSize();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnInfoListener(MediaPlayer.OnInfoListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setCallBack(IHWVideoCallBack callBack);

    void setOnPauseListener(HWVideoMgr.OnPauseListener listener);
}

/*
 * Wraps one Android MediaPlayer for homework video. setMediaVideo releases any previous player and
 * prepares a new one asynchronously on a SurfaceView; until preparation completes, controls do
 * nothing and queries return zero. Events go to the outside listeners, and the callback gets play,
 * pause and stop states 1, 2 and 4 and, while playing, the position every 500 ms on the main
 * thread.
 */
package com.up366.logic.homework.logic.video;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.up366.common.log.Logger;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.homework.logic.engine.media.live.Live;

public class HWVideoMgr extends BaseMgr implements IHWVideoMgr {

    public interface OnPauseListener {
        void onPause();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * Set only by the prepared callback; cleared by a new video, an error or stop. Every player
     * call that needs a prepared state checks it.
     */
    private boolean prepared;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;
    private IHWVideoCallBack callBack;
    private OnPauseListener pauseListener;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback holderCallback;

    /**
     * Reposts itself only while playing, so the loop ends on pause or stop; a later resume starts
     * it again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (callBack != null)
                    callBack.setCurrentPosition(getCurrentTime());
                handler.postDelayed(this, 500);
            }
        }
    };

    public HWVideoMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public synchronized void setMediaVideo(SurfaceView surface, String path) {
        stopVideo();
        prepared = false;
        // A "Live&" prefix is followed by JSON; the path inside the parsed Live object is played
        // instead.
        if (path.startsWith("Live&"))
            path = JSON.parseObject(path.substring(5), Live.class).getPath();
        final MediaPlayer mp = new MediaPlayer();
        // Set before preparation; surfaceCreated compares against mp, so a surface that appears
        // after a switch attaches only the current player.
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                // The callback starts at the full duration and position 0.
                if (callBack != null)
                    callBack.initDurtionAndPosition(getDuration(), 0);
                if (preparedListener != null)
                    preparedListener.onPrepared(p);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (completionListener != null)
                    completionListener.onCompletion(p);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                return infoListener != null && infoListener.onInfo(p, what, extra);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // After an error, controls do nothing until a new video is set.
                prepared = false;
                return errorListener != null && errorListener.onError(p, what, extra);
            }
        });
        // The old surface callback is removed first, so callbacks do not pile up across video
        // switches.
        if (surfaceHolder != null)
            surfaceHolder.removeCallback(holderCallback);
        surfaceHolder = surface.getHolder();
        holderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player == mp)
                    mp.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        };
        surfaceHolder.addCallback(holderCallback);
        try {
            mp.setDataSource(path);
            Surface display = surface.getHolder().getSurface();
            // If the surface exists now it is attached here; otherwise surfaceCreated attaches it
            // later.
            if (display != null && display.isValid())
                mp.setDisplay(surface.getHolder());
            mp.prepareAsync();
        } catch (Exception e) {
            Logger.error("set video " + path + " error", e);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public void resumeVideo() {
        // Returns when already playing, so repeated resumes do not post extra tick loops.
        if (player == null || !prepared || player.isPlaying())
            return;
        player.start();
        if (callBack != null)
            callBack.onMediaStateResult(1);
        handler.post(tick);
    }

    @Override
    public void pausePlay() {
        if (!isPlaying())
            return;
        // The pause listener runs before the actual pause, while the player is still playing.
        if (pauseListener != null)
            pauseListener.onPause();
        player.pause();
        if (callBack != null)
            callBack.onMediaStateResult(2);
    }

    @Override
    public synchronized void stopVideo() {
        if (player == null)
            return;
        // Pausing first reports state 2 before release reports state 4.
        pausePlay();
        player.release();
        player = null;
        prepared = false;
        if (callBack != null)
            callBack.onMediaStateResult(4);
    }

    @Override
    public void toPlay(int position, boolean play) {
        if (player == null || !prepared)
            return;
        // position is in milliseconds, as MediaPlayer.seekTo expects; without play, a paused
        // player stays paused at the new point.
        player.seekTo(position);
        if (play)
            resumeVideo();
    }

    @Override
    public int getCurrentTime() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public Point getVideoSize() {
        return player != null && prepared ? new Point(player.getVideoWidth(), player.getVideoHeight()) : new Point();
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Listeners are read when events fire, so they may be set before or after setMediaVideo.
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setCallBack(IHWVideoCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
    }
}

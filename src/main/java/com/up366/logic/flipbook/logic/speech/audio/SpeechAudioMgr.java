/*
 * Keeps a map from id to MediaPlayer and gives each start call a fresh player, first releasing any
 * old one under that id. State changes go out through notifyState, either from the calling thread
 * or from the completion and error listeners each player carries. Stops and errors release the
 * player and drop its id, after which queries for that id return 0. Most public methods are
 * synchronized on the manager, so map changes and player calls do not interleave.
 */
package com.up366.logic.flipbook.logic.speech.audio;

import android.media.MediaPlayer;

import com.up366.common.log.Logger;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * States reported: 1 playing, 2 paused, 3 stopped, 4 completed, -1 error (exState = the player's
 * error code). Times are in milliseconds.
 */
public class SpeechAudioMgr extends BaseMgr implements ISpeechAudioMgr {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_ERROR = -1;

    /**
     * An id stays here from newPlayer until release, including while prepareAsync is pending and
     * after playback completes.
     */
    private final Map<String, MediaPlayer> players = new HashMap<>();
    /**
     * Null drops all state reports; setCallback replaces it, one callback at a time.
     */
    private SpeechAudioCallBack callBack;

    public SpeechAudioMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public void setCallback(SpeechAudioCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void startPlaying(String id, String path) {
        startPlaying(id, path, 0);
    }

    @Override
    public synchronized void startPlaying(String id, String path, int seek) {
        // Releases any player already under this id, so restarting an id never leaves two players
        // playing.
        MediaPlayer player = newPlayer(id);
        try {
            player.setDataSource(path);
            // prepare blocks the calling thread until the source is ready.
            player.prepare();
            if (seek > 0) {
                player.seekTo(seek);
            }
            player.start();
            notifyState(id, STATE_PLAYING);
        } catch (Exception e) {
            Logger.error("play audio error : " + path, e);
            // An exception carries no player error code, so 0 is reported; the player is released.
            onError(id, 0);
        }
    }

    @Override
    public synchronized void startPlayingAsync(final String id, String url) {
        MediaPlayer player = newPlayer(id);
        // Set before prepareAsync so the prepared event cannot be missed; this method returns
        // before playback starts.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                notifyState(id, STATE_PLAYING);
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("play audio error : " + url, e);
            onError(id, 0);
        }
    }

    private MediaPlayer newPlayer(final String id) {
        release(id);
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(id, STATE_COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Qualified because inside the listener the name onError resolves only to the
                // listener's own method.
                SpeechAudioMgr.this.onError(id, what);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        players.put(id, player);
        return player;
    }

    private synchronized void onError(String id, int what) {
        release(id);
        if (callBack != null) {
            callBack.onMediaStateResult(id, STATE_ERROR, what);
        }
    }

    /**
     * Returns whether a player existed, which lets stopPlay report STOPPED only for a known id.
     */
    private synchronized boolean release(String id) {
        MediaPlayer player = players.remove(id);
        if (player != null) {
            player.release();
        }
        return player != null;
    }

    private void notifyState(String id, int state) {
        if (callBack != null) {
            callBack.onMediaStateResult(id, state);
        }
    }

    @Override
    public synchronized int getDuration(String id) {
        MediaPlayer player = players.get(id);
        try {
            // An unknown id gives 0, and so does an IllegalStateException from the player.
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public synchronized int getCurrentTime(String id) {
        MediaPlayer player = players.get(id);
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public synchronized void pausePlay(String id) {
        MediaPlayer player = players.get(id);
        // Only a playing player is paused, so a second pause sends no second PAUSED.
        if (player != null && player.isPlaying()) {
            player.pause();
            notifyState(id, STATE_PAUSED);
        }
    }

    @Override
    public synchronized void resumePlaying(String id) {
        MediaPlayer player = players.get(id);
        // Any player not playing is started, including one that has completed.
        if (player != null && !player.isPlaying()) {
            player.start();
            notifyState(id, STATE_PLAYING);
        }
    }

    @Override
    public synchronized void seekPlay(String id, int position) {
        MediaPlayer player = players.get(id);
        if (player != null) {
            // Seeking reports no state change.
            player.seekTo(position);
        }
    }

    @Override
    public synchronized void stopPlay(String id) {
        if (release(id)) {
            notifyState(id, STATE_STOPPED);
        }
    }

    @Override
    public synchronized void stopPlayAll() {
        // Iterates a copy because stopPlay removes entries from the map.
        for (String id : new ArrayList<>(players.keySet())) {
            stopPlay(id);
        }
    }

    @Override
    public synchronized void pausePlayAll() {
        for (String id : new ArrayList<>(players.keySet())) {
            pausePlay(id);
        }
    }

    @Override
    public void pausePlayAllSub() {
        // Same as pausePlayAll.
        pausePlayAll();
    }
}

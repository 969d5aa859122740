/*
 * Plays attachment audio through a single MediaPlayer. play toggles between pause and resume for
 * the current url; for any other url it releases the old player and prepares a new one
 * asynchronously, starting it in onPrepared. player, currentUrl and prepared together track the
 * one active stream. Completion or a failed setup releases that stream through stopPlayAll.
 */
package com.up366.logic.course.logic.detail.attachment;

import android.media.MediaPlayer;

import com.up366.common.log.Logger;
import com.up366.logic.common.logic.service.BaseMgr;
import com.up366.logic.common.logic.service.MgrFactory;
import com.up366.logic.common.utils.ToastUtils;

/**
 * 用 MediaPlayer 播放附件音频
 */
public class AttachmentAudioMgr extends BaseMgr implements IAttachmentAudioMgr {
    private MediaPlayer player;
    private String currentUrl;
    private boolean prepared;

    public AttachmentAudioMgr(MgrFactory factory) {
        super(factory);
    }

    @Override
    public synchronized void play(String url) {
        // url must not be null, since url.equals is called on it. The same url toggles the
        // existing player instead of restarting it.
        if (player != null && url.equals(currentUrl)) {
            if (player.isPlaying()) {
                player.pause();
            } else if (prepared) {
                player.start();
            }
            return;
        }
        // Releases any previous player first, so that at most one stream exists at a time.
        stopPlayAll();
        currentUrl = url;
        player = new MediaPlayer();
        // Reset for the new player, because the flag may still be true from a player that was
        // released earlier.
        prepared = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing the player on completion means a later play of the same url starts
                // again from the beginning instead of resuming.
                stopPlayAll();
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("play audio error: " + url, e);
            ToastUtils.showToastMessage("音频播放失败");
            // Releases the player after a failed setup, so the next play builds a new one.
            stopPlayAll();
        }
    }

    @Override
    public synchronized boolean isPlaying(String url) {
        // Returns false while the url is still preparing, because isPlaying is false until start
        // has run.
        return player != null && url.equals(currentUrl) && player.isPlaying();
    }

    @Override
    public synchronized void pausePlayAll() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public synchronized void stopPlayAll() {
        if (player != null) {
            player.release();
            player = null;
            // prepared is left as it is; play resets it each time it builds a player.
            currentUrl = null;
        }
    }
}

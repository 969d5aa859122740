/*
 * Builds its child views once, in initViews: a VideoView filling the frame, a poster over it, a
 * full-size state text over both, and a full-screen button at the bottom end. startPlayVideo and
 * pausePlay control playback and report states to the IHWVideoCallBack, and the prepared
 * MediaPlayer is kept for volume changes. fullScreen detaches the view from its layout,
 * remembering parent, index and params, and hands it to the host; a second call puts it back.
 * initViews must run before setVideoPath, setPost and the state-text setters, because they use the
 * child views directly.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.BitmapUtil;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.logic.speech.video.VideoUtil;
import com.up366.logic.homework.logic.video.IHWVideoMgr;

import java.util.UUID;

/**
 * A page video: the player, its poster, a line for the download state and a full-screen button.
 * Tapping the video plays or pauses it. States told to the callback: 1 playing, 2 paused,
 * 4 completed, -1 error.
 */
public class AnswerVideoView extends FrameLayout {

    public interface FullScreenCallBack {
        void onFullScreen(View view);

        void onExitFullScreen(View view);
    }

    public interface DownloadCallBack {
        void onDownload();
    }

    private VideoView videoView;
    private ImageView poster;
    private TextView stateText;
    private MediaPlayer player;
    private String videoPath;
    private IHWVideoMgr.IHWVideoCallBack videoCallBack;
    private FullScreenCallBack fullScreenCallBack;
    private DownloadCallBack downloadCallBack;
    /**
     * Set only while the view is in full screen: where it sat before, so it can return at the same
     * index with the same params.
     */
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    private int normalIndex;

    public AnswerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        // Child views are built only once; later calls return at once.
        if (videoView != null) {
            return;
        }
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(getContext());
        // Children stack in the order they are added, so the poster covers the video, the state
        // text covers both, and the button added last sits on top.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        poster = new ImageView(getContext());
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(poster, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stateText = new TextView(getContext());
        stateText.setTextColor(Color.WHITE);
        stateText.setGravity(Gravity.CENTER);
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView fullBtn = new TextView(getContext());
        fullBtn.setText("全屏");
        fullBtn.setTextColor(Color.WHITE);
        fullBtn.setPadding(16, 8, 16, 8);
        addView(fullBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        fullBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen();
            }
        });
        // The state text fills the whole frame, so while it is visible a tap on it asks for a
        // download instead of toggling playback.
        stateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadCallBack != null) {
                    downloadCallBack.onDownload();
                }
            }
        });
        // The poster has no listener of its own, so taps on it also reach this toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlay();
                } else {
                    startPlayVideo();
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The prepared player is kept for setVideoMute, which has no effect until this has
                // run; the duration is reported with a start position of 0.
                player = mp;
                if (videoCallBack != null) {
                    videoCallBack.initDurtionAndPosition(mp.getDuration(), 0);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onState(4);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onState(-1);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        // The state text starts hidden; setDownload, setDownFiled and setDownProgress show it.
        stateText.setVisibility(GONE);
    }

    private void onState(int state) {
        if (videoCallBack != null) {
            videoCallBack.onMediaStateResult(state);
        }
    }

    public void setVideoPath(String videoPath) {
        // The path is kept because startPlayVideo will not start while it is null, and
        // getVideoImage reads frames from it.
        this.videoPath = videoPath;
        videoView.setVideoPath(videoPath);
    }

    public void setDownload(boolean downloaded) {
        stateText.setText("点击下载");
        // Passing false shows the download prompt that the state-text tap listener turns into a
        // download request.
        stateText.setVisibility(downloaded ? GONE : VISIBLE);
    }

    public void setDownloadCallBack(DownloadCallBack downloadCallBack) {
        this.downloadCallBack = downloadCallBack;
    }

    public void setFullScreenCallBack(FullScreenCallBack fullScreenCallBack) {
        this.fullScreenCallBack = fullScreenCallBack;
    }

    public void setVideoCallBack(IHWVideoMgr.IHWVideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
    }

    public void setPost(String url) {
        BitmapMgr.display(poster, url);
    }

    public void setDownFiled(String info) {
        stateText.setText(info);
        stateText.setVisibility(VISIBLE);
    }

    public void setDownProgress(int percent) {
        stateText.setText("下载中 " + percent + "%");
        stateText.setVisibility(VISIBLE);
    }

    public void startPlayVideo() {
        // Does nothing while no path is set or while already playing; once the first start hides
        // the poster, nothing here shows it again.
        if (videoPath != null && !videoView.isPlaying()) {
            poster.setVisibility(GONE);
            videoView.start();
            onState(1);
        }
    }

    public void resumePlayVideo() {
        // VideoView.start continues from the paused position, so resuming is the same call as
        // starting.
        startPlayVideo();
    }

    public void pausePlay() {
        // Does nothing before initViews or when not playing, so state 2 is reported only for an
        // actual pause.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            onState(2);
        }
    }

    public int getCurrentTime() {
        // Position in milliseconds, or 0 before initViews.
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    /**
     * Moves the view to the host's full-screen layout (the host adds it) and back.
     */
    public void fullScreen() {
        // Without a host callback the call does nothing, since only the host can show the detached
        // view.
        if (fullScreenCallBack == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        // normalParent doubles as the full-screen flag: null means the view is in its normal
        // layout.
        if (normalParent == null) {
            normalParent = parent;
            normalIndex = parent.indexOfChild(this);
            normalParams = getLayoutParams();
            parent.removeView(this);
            // Plain MATCH_PARENT params are set before the handover, so a host that adds the view
            // without params gets full-size ones.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenCallBack.onFullScreen(this);
        } else {
            // The host may already have removed the view, so it is detached only if it still has a
            // parent.
            if (parent != null) {
                parent.removeView(this);
            }
            // Restores the old slot; for example, a view that was at index 2 returns as the third
            // child with its earlier params.
            normalParent.addView(this, normalIndex, normalParams);
            normalParent = null;
            fullScreenCallBack.onExitFullScreen(this);
        }
    }

    public void destroy() {
        if (videoView != null) {
            // stopPlayback releases the media player held by VideoView.
            videoView.stopPlayback();
        }
    }

    public void setVideoMute(String videoPlayerId, boolean mute) {
        if (player != null) {
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    /**
     * The shown frame saved as a picture; its path, or "" when there is none.
     */
    public String getVideoImage(String videoPlayerId) {
        // The frame is taken at the current playback position; with no path set, no frame is read
        // and "" is returned.
        Bitmap frame = videoPath == null ? null : VideoUtil.getVideoFrame(getCurrentTime(), videoPath);
        if (frame == null) {
            return "";
        }
        // A random UUID name gives each capture its own file in the image cache, so earlier
        // captures are not overwritten.
        String path = FileHelper.getImgCacheDir() + UUID.randomUUID().toString() + ".jpg";
        BitmapUtil.saveMyBitmap(path, frame);
        return path;
    }
}

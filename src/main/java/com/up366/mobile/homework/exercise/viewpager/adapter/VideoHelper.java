/*
 * Drives the video player embedded in one split exercise page: it binds an item holder's views to
 * the video manager service, switches between several videos, toggles full screen and offers
 * offline caching of the current video. Entries arrive through addVideo as "#"-joined strings; the
 * first becomes current and initVideo attaches the player source and its listeners, while later
 * entries only get selector buttons. Playback is two-phase: startPlayVideo either resumes a
 * prepared source or re-runs initVideo and sets doPlay so the prepared callback starts playback.
 * Download events for the current address switch the source to the cached file, and the prepared,
 * doPlay and orientationTime fields coordinate these callbacks.
 */
package com.up366.mobile.homework.exercise.viewpager.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.DPUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.ui.ViewUtil;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.homework.logic.mediastat.MediaStatUtil;
import com.up366.logic.homework.logic.video.HWVideoMgr;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.mobile.R;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.common.utils.AnimUtils;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.views.SplitView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({ "deprecation", "WeakerAccess" })
public class VideoHelper {
    private static final String TAG = "VideoHelper";
    // Remote or local address of the current video, the first "#" field of its entry; it is also
    // the download key and is never replaced by the cached path.
    private String video;
    private String videoGuid;
    private String videoSessionId;
    // Last position, in milliseconds, the user dragged the seek bar to; it is applied only when
    // the drag ends.
    private int seekBarProgress = 0;
    // True once the player reports the current source prepared; stop, destroy and the error
    // listener clear it so the next play re-initializes the source.
    private boolean prepared = false;
    // Set when playback is requested before preparation finishes; the prepared callback consumes
    // it and starts playing.
    private boolean doPlay = false;//确定播放
    // Inline sizes captured on entering full screen and restored on leaving; they stay zero until
    // full screen has been entered once.
    private int savedSurfaceWidth = 0, savedSurfaceHeight = 0, savedHeadHeight = 0;
    // While true, position callbacks from the player do not move the seek bar, so a drag in
    // progress is not overwritten.
    private boolean onTouchSeekBar = false;
    private LayoutInflater inflater;
    private
    IHWVideoMgr videoMgr;

    private
    SplitPagerAdapter.ItemHolder iHolder;
    // Raw entries in add order, used to skip duplicates and to number the selector buttons.
    private
    List<String> videoList = new ArrayList<>();

    // Time of the last full screen toggle; both setCurrentPlayTime overloads ignore updates for
    // one second after it.
    private long orientationTime;

    private final SplitView splitView;

    private final ISplitCallActivityBack callActivityBack;

    // Clears selector buttons left from an earlier binding of the same holder and stops the
    // manager, so the page starts on the poster.
    public VideoHelper(SplitPagerAdapter.ItemHolder itemHolder, final SplitView sv, ISplitCallActivityBack pagerActivity) {
        this.iHolder = itemHolder;
        this.splitView = sv;
        this.callActivityBack = pagerActivity;
        inflater = (LayoutInflater) sv.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        videoMgr = ContextMgr.getService(IHWVideoMgr.class);
        itemHolder.VideoGroup.removeAllViews();
        itemHolder.videoList.setVisibility(View.GONE);
        sv.setOnVideoAlphaChange(new SplitView.IOnVideoAlphaChange() {
            @Override
            public void onChange(int alpha) {
                // The poster is shown when the split view reports an alpha of exactly 254, and
                // hidden for other values only while a video is playing.
                if (alpha == 254) {
                    iHolder.videoPost.setVisibility(View.VISIBLE);
                } else if (videoMgr.isPlaying()) {
                    iHolder.videoPost.setVisibility(View.INVISIBLE);
                }
            }
        });
        stop();
    }

    /**
     * 切换屏幕全屏状态
     */
    public void switchFullScreenState() {
        // Stamped first so that time updates triggered by the pause and resize below are ignored
        // for one second.
        orientationTime = System.currentTimeMillis();
        // A playing video is paused across the layout change and resumed 100 ms later, which also
        // restarts the controls' hide animation.
        if (videoMgr.isPlaying()) {
            videoMgr.pausePlay();
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    videoMgr.resumeVideo();
                    startAnim();
                }
            }, 100);
        }
        if (!splitView.isFullScreen()) {
            ViewUtil.invisible(iHolder.lock);
            callActivityBack.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            iHolder.fullScreen.setImageResource(R.mipmap.ic_media_normalscreen);
            // The inline sizes must be saved before they are overwritten with MATCH_PARENT below,
            // because the exit branch restores from them.
            savedHeadHeight = iHolder.head.getLayoutParams().height;
            savedSurfaceWidth = iHolder.surface.getLayoutParams().width;
            savedSurfaceHeight = iHolder.surface.getLayoutParams().height;
            // The head view is detached from the split view and handed to the activity, which
            // hosts it in full screen.
            splitView.removeView(iHolder.head);
            iHolder.head.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            iHolder.surface.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            iHolder.surface.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            iHolder.videoPost.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            iHolder.videoPost.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            callActivityBack.setFullScreenVideo(iHolder.head);
            // In full screen the head consumes every touch itself instead of running
            // onTouchListener.
            iHolder.head.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            ViewUtil.visible(iHolder.lock);
            callActivityBack.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            iHolder.fullScreen.setImageResource(R.mipmap.ic_media_full_screen);
            // The head's parent here is the activity's full screen container; it is emptied and
            // hidden before the head returns to the split view.
            ViewGroup pView = (ViewGroup) iHolder.head.getParent();
            pView.removeAllViews();
            pView.setVisibility(View.GONE);
            iHolder.head.getLayoutParams().height = savedHeadHeight;
            iHolder.surface.getLayoutParams().width = savedSurfaceWidth;
            iHolder.surface.getLayoutParams().height = savedSurfaceHeight;
            // The poster takes the surface's saved size, not a size of its own.
            iHolder.videoPost.getLayoutParams().width = savedSurfaceWidth;
            iHolder.videoPost.getLayoutParams().height = savedSurfaceHeight;
            // Reinserted at index 0 so the head is again the split view's first child.
            splitView.addView(iHolder.head, 0);
            // Restores the tap listener set by initVideo.
            iHolder.head.setOnTouchListener(onTouchListener);
        }
    }
    /**
     * 添加视频
     *
     * @param video
     */
    public void addVideo(String video) {
        // Duplicate entries are ignored. Each entry must hold at least three "#"-separated fields
        // (address, guid, session id), otherwise the split indexing throws.
        if (!videoList.contains(video)) {
            videoList.add(video);
            // Only the first entry becomes current and is initialized, with prepared and doPlay
            // reset so it loads without playing; later entries wait for their button.
            if (videoList.size() == 1) {
                String[] vars = video.split("#");
                this.video = vars[0];
                videoGuid = vars[1];
                videoSessionId = vars[2];
                prepared = false;
                doPlay = false;
                initVideo();
            }
            initVideoList(video);
        }
    }

    // Returns the path the player should open and sets the download button to match: a non-http
    // path counts as local (state 2); an http address is swapped for its cached file when that
    // file exists (state 2), otherwise it is streamed (state 0).
    private String coverVideoPath(String videoPath) {
        if (!videoPath.startsWith("http")) {
            iHolder.videoDownLoad.setState(2);
        } else {
            String localPath = callActivityBack.getPathMgr().coverLocalVideoPath(videoPath);
            if (FileUtils.isFileExists(localPath)) {
                iHolder.videoDownLoad.setState(2);
                videoPath = localPath;
            } else {
                iHolder.videoDownLoad.setState(0);
            }
        }
        return videoPath;
    }

    /**
     * 初始化视频选项按钮
     */
    private void initVideoList(final String video) {
        // The selector row is shown only from the second video on.
        if (videoList.size() > 1) {
            iHolder.videoList.setVisibility(View.VISIBLE);
        }

        RadioButton view = (RadioButton) inflater.inflate(R.layout.hw_d_v_list_radio, null);
        // Buttons are labelled with the numeral at index size minus one, so the third video gets
        // "视频三"; the string holds ten numerals, which bounds how many entries can be labelled.
        String chineseNumerals = "一二三四五六七八九十";
        view.setText("视频" + chineseNumerals.charAt(videoList.size() - 1));
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, DPUtils.dp2px(40.0f)));
        iHolder.VideoGroup.addView(view);
        // The first button starts checked, matching the video addVideo made current.
        if (videoList.size() == 1){
            view.setChecked(true);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a button makes its entry current, reloads the source and sets doPlay
                // so the video starts once prepared.
                String[] vars = video.split("#");
                VideoHelper.this.video = vars[0];
                videoGuid = vars[1];
                videoSessionId = vars[2];
                initVideo();
                doPlay = true;
                iHolder.progress.setVisibility(View.VISIBLE);
                startAnim();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initVideo() {
        // Nothing happens until a video has been added and its address parsed.
        if (this.videoList.size() == 0 || StringUtils.isEmptyOrNull(video)) {
            return;
        }
        // Opening the source through coverVideoPath lets a cached copy take precedence over the
        // remote address.
        videoMgr.setMediaVideo(iHolder.surface, coverVideoPath(video));
        // Resets the displayed time and seek bar to zero until the new source reports its length.
        setCurrentPlayTime(0, 0);
        iHolder.playButton.setOnClickListener(onClickListener);
        iHolder.lock.setOnClickListener(onClickListener);
        iHolder.fullScreen.setOnClickListener(onClickListener);
        iHolder.videoDownLoad.setOnClickListener(onClickListener);
        iHolder.videoDownLoad.setOnLongClickListener(onLongClickListener);
        iHolder.seek.setOnSeekBarChangeListener(seekBarChangeListener);
        // Listeners are registered again on every call, replacing those set for the previous
        // source.
        videoMgr.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                TaskUtils.postMainTask(new Task() {
                    @Override
                    public void run() throws Exception {
                        // Once prepared, the real time and length are shown and the split view
                        // gets the width to height ratio, e.g. 1280x720 gives about 1.78, to size
                        // the video area.
                        int curTime = videoMgr.getCurrentTime();
                        int totalTime = videoMgr.getDuration();
                        setCurrentPlayTime(curTime, totalTime);
                        Point size = videoMgr.getVideoSize();
                        float videoWH = size.x * 1.0f / size.y;
                        splitView.setVideoWH(videoWH);
                        splitView.requestLayout();
                        // A pending play request from startPlayVideo or a selector button is
                        // honoured here exactly once.
                        if (doPlay) {
                            doPlay = false;
                            startPlayVideo();
                        }
                    }
                });
            }
        });
        videoMgr.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the position display returns to zero; prepared stays set, so the
                // next play resumes the same source.
                pausePlay();
                setCurrentPlayTime(0);
            }
        });

        iHolder.surface.setOnTouchListener(onTouchListener);
        iHolder.head.setOnTouchListener(onTouchListener);
        videoMgr.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // The spinner follows buffering; returning false leaves every info code to the
                    // player's own handling.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        iHolder.progress.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        iHolder.progress.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        Log.d(TAG, "onInfo: what - " + what);
                        break;
                }
                return false;
            }
        });
        videoMgr.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error("play video fail what : " + what + " extra : " + extra);
                // Returning false makes MediaPlayer also call the completion listener. Clearing
                // prepared makes the next play attempt re-create the source and prepare again.
                doPlay = false;
                pausePlay();
                prepared = false;
                return false;
            }
        });
        videoMgr.setCallBack(new IHWVideoMgr.IHWVideoCallBack() {
            @Override
            public void initDurtionAndPosition(int duration, int position) {
                setCurrentPlayTime(position, duration);
            }

            @Override
            public void setCurrentPosition(int position) {
                if (!onTouchSeekBar) {
                    setCurrentPlayTime(position);
                }
            }

            @Override
            public void onMediaStateResult(int state) {
                // States 2 and 4 show the play icon; state 1 shows the pause icon and opens a
                // viewing statistic for the current guid and session.
                switch (state) {
                    case 2:
                    case 4:
                        ((ImageView) iHolder.playButton).setImageResource(R.drawable.avv_play_btn_bottom);
                        break;
                    case 1:
                        ((ImageView) iHolder.playButton).setImageResource(R.drawable.avv_pause_btn);
                        MediaStatUtil.prepareStatisticData(videoGuid, System.currentTimeMillis(), 2,videoSessionId);
                        break;
                }
            }
        });
        videoMgr.setOnPauseListener(new HWVideoMgr.OnPauseListener() {
            @Override
            public void onPause() {
                // Any pause lets the screen sleep, hides the spinner and stops the hide animation
                // so the controls stay visible.
                iHolder.surface.setKeepScreenOn(false);
                iHolder.progress.setVisibility(View.INVISIBLE);
                stopAnim();
                // The viewing statistic is closed only if the manager still reports playing when
                // the pause callback runs.
                if (videoMgr.isPlaying()) {
                    MediaStatUtil.endStatisticData(System.currentTimeMillis(), 2);
                }
            }
        });
        // Resets the lock and full screen icons to their unlocked, inline look for the new source.
        iHolder.lock.setOnClickListener(onClickListener);
        iHolder.lock.setImageResource(R.mipmap.ic_lock_open_wht);
        iHolder.fullScreen.setImageResource(R.mipmap.ic_media_full_screen);
    }

    /**
     * 点击播放
     */
    private void startPlayVideo() {
        // With a prepared source playback resumes at once; otherwise the source is reloaded, the
        // spinner shown and doPlay set so the prepared callback starts it.
        if (prepared) {
            iHolder.videoPost.setVisibility(View.INVISIBLE);
            iHolder.progress.setVisibility(View.INVISIBLE);
            iHolder.surface.setKeepScreenOn(true);
            iHolder.surface.setVisibility(View.VISIBLE);
            videoMgr.resumeVideo();
            startAnim();
        } else {
            initVideo();
            iHolder.progress.setVisibility(View.VISIBLE);
            iHolder.surface.setVisibility(View.VISIBLE);
            doPlay = true;
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlay() {
        videoMgr.pausePlay();
    }

    /**
     * 开始播放动画
     */
    private void startAnim() {
        // Restarts the delayed hide of the overlay controls; the lock is left alone in full
        // screen, where it is hidden, and the selector row is animated only when it is shown.
        if (!splitView.isFullScreen()) {
            AnimUtils.delay2sHideAnimFullAfter(iHolder.lock);
        }
        AnimUtils.delay2sHideAnimFullAfter(iHolder.fullScreen);
        AnimUtils.delay2sHideAnimFullAfter(iHolder.seekLayout);
        AnimUtils.delay2sHideAnimFullAfter(iHolder.videoDownLoad);
        if (videoList.size() > 1) {
            AnimUtils.delay2sHideAnimFullAfter(iHolder.videoList);
        }
    }

    /**
     * 停止播放动画
     */
    private void stopAnim() {
        // Clearing the animations keeps the controls visible, as while paused or dragging.
        iHolder.lock.clearAnimation();
        iHolder.fullScreen.clearAnimation();
        iHolder.seekLayout.clearAnimation();
        iHolder.videoList.clearAnimation();
        iHolder.videoDownLoad.clearAnimation();
    }

    /**
     * 开始播放时间的动画效果
     */
    private void startPlayTimeAnim() {
        // Hides the large time label while a dragged position is being applied; stopPlayTimeAnim
        // shows it again.
        iHolder.playTime.setVisibility(View.INVISIBLE);
        AnimUtils.fadeOut(iHolder.playTime);
    }

    /**
     * 停止动画效果
     */
    private void stopPlayTimeAnim() {
        iHolder.playTime.setVisibility(View.VISIBLE);
        iHolder.playTime.clearAnimation();
    }

    // Formats position and duration, given in milliseconds, as mm:ss and sets the seek bar range;
    // e.g. 125000 ms shows "02:05", and a length of 3600000 ms shows "60:00" since minutes are not
    // wrapped into hours.
    private void setCurrentPlayTime(int position, int duration) {
        // Updates within one second of a full screen toggle are dropped so the layout change does
        // not show stale values.
        if (System.currentTimeMillis() - orientationTime < 1000) {
            return;
        }
        int _time = position / 1000;
        String ftime = String.format(Locale.CHINA, "%02d:%02d", _time / 60, _time % 60);
        String ttime = String.format(Locale.CHINA, "%02d:%02d",
            duration / 1000 / 60, duration / 1000 % 60);
        iHolder.curTime.setText(ftime);
        iHolder.playTime.setText(ftime);
        iHolder.totalTime.setText(ttime);
        iHolder.seek.setProgress(position);
        iHolder.seek.setMax(duration);
    }

    // Position-only variant used during playback and dragging; it leaves the total time and the
    // seek bar maximum unchanged.
    private void setCurrentPlayTime(int position) {
        if (System.currentTimeMillis() - orientationTime < 1000)
            return;
        int _time = position / 1000;
        String ftime = String.format(Locale.CHINA, "%02d:%02d", _time / 60, _time % 60);
        iHolder.curTime.setText(ftime);
        iHolder.playTime.setText(ftime);
        iHolder.seek.setProgress(position);
    }

    // Shows the poster, hides the surface and clears prepared, so the next play reloads the source
    // through initVideo.
    public void stop() {
        iHolder.videoPost.setVisibility(View.VISIBLE);
        iHolder.surface.setKeepScreenOn(false);
        iHolder.surface.setVisibility(View.INVISIBLE);
        videoMgr.stopVideo();
        prepared = false;
    }

    /**
     * 下载成功后，如果视频为下载状态，播放离线视频
     * 如果视频在线状态，播放在线视频
     */
    public void onEventMainThread(DownloadEvent event) {
        // Only downloads of type 8 whose key equals the current address, as set by downLoadVideo,
        // are handled; events for other videos are ignored.
        DownloadInfo info = event.getDownloadInfo();
        if (info.getDowntype() == 8 && info.getKey().equals(video)) {
            switch (info.getState()) {
                // A failed download resets the button to state 0 so the user can start it again.
                case -1:
                    ToastUtils.showToastMessage("视频下载失败！");
                    iHolder.videoDownLoad.setState(0);
                    break;
                case 2:
                    iHolder.videoDownLoad.setProgress(info.getDownPercent());
                    iHolder.videoDownLoad.setState(1);
                    break;
                // On completion initVideo re-runs coverVideoPath, which now finds the cached file;
                // if the video was playing, its position is captured before stopping and restored
                // 700 ms later.
                case 4:
                    iHolder.videoDownLoad.setState(2);
                    if (videoMgr.isPlaying()) {
                        final int progress = videoMgr.getCurrentTime();
                        videoMgr.stopVideo();
                        ToastUtils.showToastMessage("正在为您切换缓存的视频文件。");
                        initVideo();
                        TaskUtils.postMainTaskDelay(new Task() {
                            @Override
                            public void run() throws Exception {
                                videoMgr.toPlay(progress, true);
                            }
                        }, 700);
                    } else {
                        initVideo();
                    }
                    break;
            }
        }
    }



    /**
     *新的答题页的数据初始化
     */
    public void initData() {
        // Resetting through stop returns the page to its poster with an unprepared source.
        stop();
    }
    
    /*************************Listener btn***********************************/

    private final int DOUBLE_TAP_TIMEOUT = 200;// 设定双击的时间间隔
    // Copies of the last up and down events, kept across calls to detect a double tap.
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;

    // Shared by the surface and the inline head: a double tap toggles play and pause, and a tap
    // shorter than 400 ms re-shows the controls once their hide animation has ended. Every event
    // is consumed.
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View seekLayout = iHolder.seekLayout;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mPreviousUpEvent != null
                            && mCurrentDownEvent != null
                            && isConsideredDoubleTap(mCurrentDownEvent,
                            mPreviousUpEvent, event)) {
                        if (videoMgr.isPlaying()) {
                            pausePlay();
                        } else {
                            startPlayVideo();
                        }

                    }
                    // The copy is stored after the check so the new down is compared with the
                    // previous tap, not with itself.
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    break;
                case MotionEvent.ACTION_UP:
                    mPreviousUpEvent = MotionEvent.obtain(event);
                    if ((event.getEventTime() - event.getDownTime()) < 400
                            && seekLayout.getAnimation() != null
                            && seekLayout.getAnimation().hasEnded()) {
                        startAnim();
                    }
                    break;
                default:
                    Logger.warn("LLLLL - onTouch Surface Action : " + event.getAction());
                    break;
            }
            return true;
        }
    };

    // A second down counts as a double tap when it comes at most 200 ms after the first up and
    // within 100 pixels of it (squared distance under 10000); e.g. 60 px across and 70 px down
    // gives 8500 and counts.
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if ((secondDown.getEventTime() - firstUp.getEventTime()) > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        return deltaX * deltaX + deltaY * deltaY < 10000;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons react only while the video area is extended or in full screen.
            if (splitView.isExtendVideo() || splitView.isFullScreen()) {
                switch (v.getId()) {
                    case R.id.hw_spi_bottom_play_btn:
                        if (videoMgr.isPlaying()) {
                            pausePlay();
                        } else {
                            startPlayVideo();
                            ((ImageView) iHolder.playButton).setImageResource(R.drawable.avv_pause_btn);
                        }
                        break;
                    case R.id.hw_spi_v_full_screen:
                        // The full screen, lock and download buttons act only while animEnded is
                        // false, that is while the lock has no animation or its animation is still
                        // running.
                        if (!animEnded()) {
                            switchFullScreenState();
                        }
                        break;
                    case R.id.hw_spi_v_lock:
                        if (!animEnded()) {
                            // Toggles the split view's lock, then picks the icon and toast from
                            // the resulting state.
                            splitView.lock();
                            if (splitView.isLock()) {
                                ToastUtils.showToastMessage("视频已固定，不可拖动视频");
                                iHolder.lock.setImageResource(R.mipmap.ic_lock_outline_wht_24dp);
                            } else {
                                iHolder.lock.setImageResource(R.mipmap.ic_lock_open_wht);
                            }
                            if (videoMgr.isPlaying()) {
                                startAnim();
                            } else {
                                stopAnim();
                            }
                        }
                        break;
                    case R.id.hw_spi_v_download:
                        if (!animEnded()) {
                            downLoadVideo();
                        }
                        break;
                }
            }
        }
    };

    /**
     * 点击下载按钮根据状态下载视频文件
     */
    private void downLoadVideo() {
        // State 0 starts a download, state 1 reports that caching is in progress and state 2
        // reports that the file is already cached.
        final int state = iHolder.videoDownLoad.getState();
        switch (state) {
            case 0:
                // The target is the same cached path coverVideoPath checks, and the key is the
                // address, so later download events can be matched in onEventMainThread.
                final String videoPath = callActivityBack.getPathMgr().coverLocalVideoPath(video);
                iHolder.videoDownLoad.setState(1);
                iHolder.videoDownLoad.setProgress(0);
                DownloadInfo info = new DownloadInfo();
                info.setName(splitView.getContext().getString(R.string.video_helper_cache_hw_video));
                info.setNeedCheck(false);
                info.setNeedUnzip(false);
                info.setDownloadUrl(video);
                info.setFilePath(videoPath);
                info.setKey(video);
                info.setDowntype(8);
                // The split view's context must be an Activity, as it is cast here.
                DownloadHelper.addToDownload((Activity) splitView.getContext(),info);
                break;
            case 2:
                ToastUtils.showToastMessage("视频已缓存，可以直接点击播放。");
                break;
            case 1:
                ToastUtils.showToastMessage("视频正在缓存...");
                break;
        }
    }

    // Long pressing the download button while the video is cached pauses it and offers to delete
    // the cached copy; after deletion initVideo finds no file and switches back to streaming.
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.hw_spi_v_download:
                    if (!animEnded()) {
                        if (iHolder.videoDownLoad.getState() == 2) {
                            pausePlay();
                            final String videoPath = callActivityBack.getPathMgr().coverLocalVideoPath(video);
                            callActivityBack.showDeleteVideoDialog(new CommonCallBack<String>() {
                                @Override
                                public void onResult(int code) {
                                    videoMgr.stopVideo();
                                    FileHelper.deleteFile(videoPath);
                                    ToastUtils.showToastMessage("正在切换成在线视频...");
                                    initVideo();
                                }

                            });
                        }
                        // The long press is consumed whenever the animation gate passes, even when
                        // nothing is cached; otherwise false leaves it unconsumed.
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // True only when the lock view has an animation and that animation has finished; with no
    // animation it is false.
    private boolean animEnded(){
        return iHolder.lock.getAnimation() != null && iHolder.lock.getAnimation().hasEnded();
    }

    // Dragging suppresses player position updates, shows the dragged time live and seeks only when
    // the finger lifts; every part acts only while the video area is extended.
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {// 进度条改变时的监听（手动播放位置）

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onTouchSeekBar = false;
            if (splitView.isExtendVideo()) {
                iHolder.surface.setKeepScreenOn(true);
                iHolder.surface.setVisibility(View.VISIBLE);
                // Seeks to the last dragged position and starts playback if the manager is not
                // already playing.
                videoMgr.toPlay(seekBarProgress, true);
                if (!videoMgr.isPlaying()) {
                    startPlayVideo();
                }
                startAnim();
                startPlayTimeAnim();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            onTouchSeekBar = true;
            if (splitView.isExtendVideo()) {
                stopPlayTimeAnim();
                stopAnim();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (splitView.isExtendVideo()) {
                // The progress is clamped to 0..max before use, and only drags by the user record
                // it.
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > seekBar.getMax()) {
                    progress = seekBar.getMax();
                }
                if (fromUser) {
                    onTouchSeekBar = true;
                    seekBarProgress = progress;
                    setCurrentPlayTime(progress);
                }
            }
        }

    };

    /**
     * 销毁这个视图,将播放器全部暂停并释放资源
     */
    public void destroy() {
        // Also clears doPlay and prepared so a late prepared callback does not start playback and
        // the next play reloads the source.
        videoMgr.stopVideo();
        doPlay = false;
        prepared = false;
    }
}

package com.up366.mobile.flipbook.gjsbook.exercise.video;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.utils.BitmapUtil;
import com.up366.common.utils.DPUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.listenbook.IFlipbookMgr;
import com.up366.logic.flipbook.logic.listenbook.model.SourceInfo;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.mobile.common.DownloadHelper;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.IAnswerJsCallActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerJSInterface;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;

public class VideoHelperNew {
    private static final String TAG = "VideoHelperNew";
    private final AnswerVideoView video;
    private AnswerWebView webView;
    private final AnswerJSInterface jsInterface;
    private String videoId;
    private String videoPath;
    private String videoPost;
    private String fileId;
    private final IAnswerJsCallActivity callActivity;
    private final String bookId;

    public VideoHelperNew(AnswerVideoView video,
                          final AnswerWebView webView,
                          AnswerJSInterface jsInterface,
                          IAnswerJsCallActivity callActivity,
                          String bookId) {
        this.video = video;
        this.webView = webView;
        this.jsInterface = jsInterface;
        this.callActivity = callActivity;
        this.bookId = bookId;
        this.webView.setVideoContent(this.video);
        // Any layout change of the video view, including the one setPosition triggers through
        // requestLayout, makes the web view refresh its record of the video position, so the two
        // stay aligned.
        this.video.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                webView.refreshVideoPosition();
            }
        });
    }

    /**
     * Only stores the values; nothing loads until initVideo. When fileId is non-empty, initVideo
     * replaces videoSrc with a path built from bookId and fileId.
     */
    public void setVideoSrc(String fileId, String videoSrc) {
        this.videoPath = videoSrc;
        this.fileId = fileId;
    }

    public void setVideoPost(String videoPost) {
        // A value BitmapUtil does not accept as a picture is ignored, so an earlier valid poster
        // stays on the view.
        if (BitmapUtil.isPicture(videoPost)) {
            this.videoPost = videoPost;
            video.setPost(videoPost);
        }
    }

    /**
     * Arguments arrive in dp from the page and are converted to px before use. The web view gets
     * only the top-left corner, while the video view gets size and margins.
     */
    public void setPosition(int left, int top, int width, int height) {
        int leftPX = DPUtils.dp2px(left);
        int topPX = DPUtils.dp2px(top);
        int widthPX = DPUtils.dp2px(width);
        int heightPX = DPUtils.dp2px(height);
        webView.setVideoPosition(leftPX, topPX);
        // The cast requires the video view to sit in a FrameLayout. Right and bottom margins are
        // zero, so only left and top place it.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video.getLayoutParams();
        lp.height = heightPX;
        lp.width = widthPX;
        lp.setMargins(leftPX, topPX, 0, 0);
        video.requestLayout();
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void pausePlay() {
        video.pausePlay();
    }

    public void startPlayVideo() {
        video.startPlayVideo();
    }

    public void resumeVideo() {
        video.resumePlayVideo();
    }

    public int getCurrentTime() {
        return video.getCurrentTime();
    }

    /**
     * Must run after setVideoSrc. With an empty videoPath only initViews runs, and no state,
     * full-screen or download callbacks are attached.
     */
    public void initVideo() {
        video.initViews();
        if (!StringUtils.isEmptyOrNull(videoPath)) {
            video.setVideoCallBack(new IHWVideoMgr.IHWVideoCallBack() {
                @Override
                public void initDurtionAndPosition(int duration, int position) {
                }

                @Override
                public void setCurrentPosition(int position) {
                }

                @Override
                public void onMediaStateResult(int state) {
                    // Each player state is forwarded to the page script. For example, videoId "v1"
                    // and state 3 give onVideoStateChange('v1',3). A null videoId is sent as the
                    // text 'null'.
                    jsInterface.callJSMethod("onVideoStateChange('" + videoId + "'," + state + ")");
                }
            });
            video.setFullScreenCallBack(new AnswerVideoView.FullScreenCallBack() {
                @Override
                public void onFullScreen(View v) {
                    callActivity.onFullScreen(v);
                }

                @Override
                public void onExitFullScreen(View v) {
                    callActivity.onExitFullScreen(v);
                }
            });
            // With an empty fileId the given source is played as is. Otherwise the videoPath field
            // is overwritten with the book path, which downloadEvent later reuses when the
            // download finishes.
            if (StringUtil.isEmptyOrNull(fileId)) {
                video.setVideoPath(videoPath);
            } else {
                videoPath = GJSFileHelper.getVideoPath(bookId, fileId);
                if (FileUtils.isFileExists(videoPath)) {
                    video.setVideoPath(videoPath);
                    video.setDownload(true);
                } else {
                    video.setDownload(false);
                    // The callback lets the view start the download again on request, while the
                    // call below starts one at once.
                    video.setDownloadCallBack(new AnswerVideoView.DownloadCallBack() {
                        @Override
                        public void onDownload() {
                            toDownloadVideo(fileId, videoPath);
                        }
                    });
                    toDownloadVideo(fileId, videoPath);
                }
            }
        }
    }

    public void fullScreen() {
        video.fullScreen();
    }

    /**
     * Returns before the web lookup answers, so URL, MD5 and size are still unset when the caller
     * gets the object. The key is the id passed in; initVideo passes fileId, which is what
     * downloadEvent matches against.
     */
    public DownloadInfo toDownloadVideo(String videoId, final String videoPath) {
        final DownloadInfo downinfo = new DownloadInfo();
        downinfo.setName("videoId:" + videoId);
        downinfo.setKey(videoId);
        downinfo.setDowntype(12);
        downinfo.setNeedCheck(true);
        downinfo.setFilePath(videoPath);// 文件存放路径
        ContextMgr.getService(IFlipbookMgr.class).getSourceInfoFromWeb(videoId, new CommonCallBack<SourceInfo>() {
            @Override
            public void onResult(int errCode, String errMsg, SourceInfo sInfo) {
                switch (errCode) {
                    case 0: // 获取成功
                        downinfo.setDownloadUrl(sInfo.getViewurl());// 下载地址
                        downinfo.setFileMD5(sInfo.getFilemd5()); //MD5
                        downinfo.setFilesize(sInfo.getFilesize()); // 文件大小单位字节
                        downinfo.setNeedCheck(true);
                        // The cast requires the video view's context to be an Activity.
                        DownloadHelper.addToDownload((Activity) video.getContext(), downinfo);
                        Logger.debug("LLLLL - FlipbookMgr-toDownloadFileByResId() : " + JSON.toJSONString(downinfo));
                        break;
                    default:
                        // On any non-zero error code the info is marked failed and is never
                        // queued. The message is shown both as a toast and on the video view.
                        downinfo.setState(DownloadInfo.STAT_FAILED);
                        downinfo.setInfo("资源获取失败:" + errMsg);
                        ToastUtils.showToastMessage("资源获取失败.");
                        Logger.warn("资源获取失败." + errMsg);
                        video.setDownFiled("资源获取失败:" + errMsg);
                }
            }
        });
        return downinfo;
    }

    /**
     * Events for other files are ignored; with a null fileId (direct-source video) every event is
     * ignored. State -1 shows the info text, 2 shows the percent, 4 marks the file downloaded and
     * sets the path, and 0 and 1 reset progress to zero. Other states do nothing.
     */
    public void downloadEvent(DownloadInfo info) {
        if (fileId != null && fileId.equals(info.getKey())) {
            switch (info.getState()) {
                case -1:
                    video.setDownFiled(info.getInfo());
                    break;
                case 2:
                    video.setDownProgress(info.getDownPercent());
                    break;
                case 4:
                    video.setDownload(true);
                    video.setVideoPath(videoPath);
                    break;
                case 0:
                case 1:
                    video.setDownProgress(0);
                    break;
            }
        }
    }

    public void destroy() {
        video.destroy();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space.
     */
    public void setVisiable(boolean show) {
        video.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setVideoMute(String videoPlayerId, boolean mute) {
        video.setVideoMute(videoPlayerId, mute);
    }

    public String getVideoImage(String videoPlayerId) {
        return video.getVideoImage(videoPlayerId);
    }
}

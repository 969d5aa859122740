/*
 * Drives one AnswerVideoView for a resource. initVideo builds the view and then either plays at
 * once or starts a download. A download first asks IFlipbookMgr for the source info, then queues a
 * DownloadInfo keyed by the file id. The host must pass download events to downloadEvent, which
 * ignores other keys, updates the view, and plays the file on success. setVideoSrc must come
 * before initVideo.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.video;

import android.app.Activity;

import com.up366.common.download.DownloadInfo;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.listenbook.IFlipbookMgr;
import com.up366.logic.flipbook.logic.listenbook.model.SourceInfo;
import com.up366.mobile.common.DownloadHelper;

/**
 * A book resource video on its own screen: a file id plays the book's copy of the video,
 * downloaded first when missing; else the source path plays as is. Keeps the furthest position
 * played.
 */
public class VideoHelperLDX {
    private final AnswerVideoView video;
    private final String bookId;
    private String fileId;
    /**
     * Holds the given source path until initVideo replaces it with the book's local path when a
     * file id is set; that local path is both the download target and what gets played.
     */
    private String videoPath;
    /**
     * Furthest position recorded at a pause, in the units of getCurrentTime.
     */
    private long maxPlayTime;

    public VideoHelperLDX(AnswerVideoView video, String bookId) {
        this.video = video;
        this.bookId = bookId;
    }

    public void setVideoSrc(String fileId, String videoSrc) {
        this.fileId = fileId;
        this.videoPath = videoSrc;
    }

    public void initVideo() {
        video.initViews();
        // With no file id, the source path is handed to the player without any local check.
        if (StringUtils.isEmptyOrNull(fileId)) {
            video.setVideoPath(videoPath);
            video.startPlayVideo();
            return;
        }
        videoPath = GJSFileHelper.getVideoPath(bookId, fileId);
        if (FileUtils.isFileExists(videoPath)) {
            video.setVideoPath(videoPath);
            video.startPlayVideo();
            return;
        }
        // Shows the prompt and registers the retry callback, then starts the first download at
        // once; a later tap on the state text starts another attempt.
        video.setDownload(false);
        video.setDownloadCallBack(new AnswerVideoView.DownloadCallBack() {
            @Override
            public void onDownload() {
                download();
            }
        });
        download();
    }

    private void download() {
        // Key, type and target path are filled now; URL, MD5 and size are added once the source
        // info arrives.
        final DownloadInfo info = new DownloadInfo();
        info.setName("videoId:" + fileId);
        info.setKey(fileId);
        info.setDowntype(12);
        info.setFilePath(videoPath);
        ContextMgr.getService(IFlipbookMgr.class).getSourceInfoFromWeb(fileId, new CommonCallBack<SourceInfo>() {
            @Override
            public void onResult(int code, String msg, SourceInfo source) {
                if (code == 0) {
                    info.setDownloadUrl(source.getViewurl());
                    info.setFileMD5(source.getFilemd5());
                    info.setFilesize(source.getFilesize());
                    // The view's context is cast to Activity, so the video view must be created
                    // with an Activity context.
                    DownloadHelper.addToDownload((Activity) video.getContext(), info);
                } else {
                    video.setDownFiled("资源获取失败:" + msg);
                }
            }
        });
    }

    public void downloadEvent(DownloadInfo info) {
        // Events for other downloads carry other keys and are ignored; with no file id, every
        // event is ignored.
        if (fileId == null || !fileId.equals(info.getKey())) {
            return;
        }
        if (info.getState() == DownloadInfo.STAT_SUCCESS) {
            video.setDownload(true);
            video.setVideoPath(videoPath);
            video.startPlayVideo();
        } else if (info.getState() == DownloadInfo.STAT_FAILED) {
            video.setDownFiled(info.getInfo());
        } else {
            video.setDownProgress(info.getDownPercent());
        }
    }

    public void pausePlay() {
        // The maximum is updated before pausing; for example, pausing at 30000 after a peak of
        // 45000 keeps 45000.
        maxPlayTime = getMaxPlayTime();
        video.pausePlay();
    }

    public long getMaxPlayTime() {
        // Combines the stored maximum with the live position, so playing time since the last pause
        // also counts.
        return Math.max(maxPlayTime, video.getCurrentTime());
    }

    public void stopVideo() {
        video.destroy();
    }
}

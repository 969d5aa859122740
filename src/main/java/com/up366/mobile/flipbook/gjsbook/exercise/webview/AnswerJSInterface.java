/*
 * Bridges one book page's script and the native app: the script calls the @JavascriptInterface
 * methods, and those that reach the activity are posted to the main thread first. Native code
 * talks back through callJSMethod, which runs a "javascript:" url once the page has loaded, and
 * through callbacks the script registers under event names. Audio and recorder state changes flow
 * back as script calls through the two callback objects, which initCallBack, playAudio and
 * startRecord install. The activity drives the life cycle, task log and video through the object
 * from getCallJs, and pageDir, set by setHtmlPath, resolves relative paths.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.webview;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.download.DownloadInfo;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.flipbook.db.SpeechDataInfo;
import com.up366.logic.flipbook.logic.gjsbook.model.AnswerEleAttrInfo;
import com.up366.logic.flipbook.logic.gjsbook.model.BookTaskLogHelper;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.mobile.flipbook.gjsbook.exercise.recorder.SpeechRecordHelper;
import com.up366.mobile.flipbook.gjsbook.exercise.video.AnswerVideoView;
import com.up366.mobile.flipbook.gjsbook.exercise.video.VideoHelperNew;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.IAnswerActivityCallJs;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.IAnswerJsCallActivity;

import java.io.File;
import java.util.HashMap;

/**
 * The bridge of a book page ("jsObj"): page calls to the activity, audio, recording and video of
 * the page, its saved data, and its task log (study time, answers, submission).
 */
public class AnswerJSInterface {
    /**
     * The page this bridge serves; its obj supplies the book id and task id, and its content
     * parent page identifies the chapter for reloads.
     */
    private final CatalogPage page;
    private final AnswerWebView webView;
    private final IAnswerJsCallActivity callActivity;
    private final AnswerVideoView videoNew;
    private final ISpeechAudioMgr audioMgr;
    private final SpeechRecordHelper recordHelper;
    /**
     * Event name to script function name, written from the bridge thread and read by the activity,
     * so every access locks on the map itself.
     */
    private final HashMap<String, String> eventMap = new HashMap<>();
    private String htmlPath;
    /**
     * Stays "" until setHtmlPath runs, so a relative path given before that is used as it is.
     */
    private String pageDir = "";
    /**
     * Created by the first initVideo and reused afterwards; each video call does nothing while it
     * is null.
     */
    private VideoHelperNew videoHelper;
    /**
     * Stays null unless onEnterPage finds a task id on the page, so the answer, submit and
     * life-cycle calls become no-ops for pages outside a task.
     */
    private BookTaskLogHelper taskLog;

    public AnswerJSInterface(CatalogPage page, AnswerWebView webView, IAnswerJsCallActivity callActivity,
                             View videoContent, AnswerVideoView videoNew, Context ctx) {
        this.page = page;
        this.webView = webView;
        this.callActivity = callActivity;
        this.videoNew = videoNew;
        this.audioMgr = ContextMgr.getService(ISpeechAudioMgr.class);
        this.recordHelper = new SpeechRecordHelper(ctx);
    }

    /**
     * Must run before the page loads any relative audio, video or page path.
     */
    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
        // Keeps the folder with a trailing separator, e.g. "/books/b1/ch1/p1.html" gives
        // "/books/b1/ch1/", so file names can simply be appended.
        pageDir = new File(htmlPath).getParent() + File.separator;
    }

    /**
     * Makes this page the one that hears recorder and audio states.
     */
    public void initCallBack() {
        // playAudio and startRecord set these again, so a page that starts playing or recording
        // takes the callbacks back from another page.
        recordHelper.setCallBack(recordCallBack);
        audioMgr.setCallback(audioCallBack);
    }

    private final SpeechRecordHelper.ICallBack recordCallBack = new SpeechRecordHelper.ICallBack() {
        @Override
        public void callJsMethod(String jsMethod) {
            callJSMethod(jsMethod);
        }

        @Override
        public void callJsMethod(String jsMethod, Object... params) {
            // Fills the template with String.format before calling, e.g. "f(%d)" with 3 runs
            // "f(3)".
            callJSMethod(String.format(jsMethod, params));
        }
    };

    private final ISpeechAudioMgr.SpeechAudioCallBack audioCallBack = new ISpeechAudioMgr.SpeechAudioCallBack() {
        // The state-only variant carries no player id, so nothing is sent to the script.
        @Override
        public void onMediaStateResult(int state) {
        }

        @Override
        public void onMediaStateResult(String id, int state) {
            // The id is placed inside single quotes, e.g. id a1 and state 2 run
            // onAudioStateChange('a1',2).
            callJSMethod(String.format("onAudioStateChange('%s',%d)", id, state));
        }

        @Override
        public void onMediaStateResult(String id, int state, int exState) {
            callJSMethod(String.format("onAudioStateChange('%s',%d,%d)", id, state, exState));
        }
    };

    /**
     * Has three cases: before the page finishes loading it retries every 800 ms until it has
     * loaded; on the main thread it runs at once; from any other thread it is posted to the main
     * thread, where the web view must be used.
     */
    public void callJSMethod(final String jsMethod) {
        if (!webView.isPageHasLoaded()) {
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    callJSMethod(jsMethod);
                }
            }, 800);
        } else if (TaskUtils.isMainThread()) {
            webView.loadUrl("javascript:" + jsMethod);
        } else {
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    webView.loadUrl("javascript:" + jsMethod);
                }
            });
        }
    }

    public boolean hasRegisterEvent(String event) {
        synchronized (eventMap) {
            // A missing name and a name mapped to an empty callback both count as not registered.
            return !StringUtils.isEmptyOrNull(eventMap.get(event));
        }
    }

    public void callRegisterJsEvent(String event) {
        String callback;
        synchronized (eventMap) {
            // The callback is read under the lock, and the script call is made after the lock is
            // released.
            callback = eventMap.get(event);
        }
        if (!StringUtils.isEmptyOrNull(callback)) {
            // Calls the registered function with no arguments, e.g. a callback "onBack" runs
            // "onBack()".
            callJSMethod(callback + "()");
        }
    }

    /**
     * Bridge methods are called off the main thread; this queues the activity call there and
     * returns before it has run.
     */
    private void onMain(Task task) {
        TaskUtils.postMainTask(task);
    }

    @JavascriptInterface
    public void registerEvent(String event, String callback) {
        synchronized (eventMap) {
            // A second registration of the same event replaces the earlier callback.
            eventMap.put(event, callback);
        }
    }

    @JavascriptInterface
    public void unRegisterEvent(String event) {
        synchronized (eventMap) {
            eventMap.remove(event);
        }
    }

    @JavascriptInterface
    public void showInput(final String title, final String currentText, final String placeHolder) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.showInput(title, currentText, placeHolder);
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.closePage();
            }
        });
    }

    @JavascriptInterface
    public void closeAllPage(final String pageId) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.closeAllPage(pageId);
            }
        });
    }

    /**
     * A relative url is a file beside this page.
     */
    @JavascriptInterface
    public void openNewPage(String url) {
        // An "http" prefix, which covers https, keeps the url as it is; otherwise a leading "./"
        // is dropped and the rest is appended to pageDir, so "./p2.html" and "p2.html" both give
        // pageDir + "p2.html".
        final String path = url.startsWith("http") ? url : pageDir + (url.startsWith("./") ? url.substring(2) : url);
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.openNewPage(path, page);
            }
        });
    }

    @JavascriptInterface
    public void gotoTask(final String taskId, final String pageId, final int havTaskState) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.gotoTask(taskId, pageId, havTaskState);
            }
        });
    }

    @JavascriptInterface
    public void playResVideo(final String fileId) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.playResVideo(fileId);
            }
        });
    }

    @JavascriptInterface
    public void gotoNextPage() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.gotoNextPage();
            }
        });
    }

    @JavascriptInterface
    public void gotoPrevPage() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.gotoPrevPage();
            }
        });
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.setTitle(title);
            }
        });
    }

    @JavascriptInterface
    public void hideBackBtn(final boolean hide) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.hideBackBtn(hide);
            }
        });
    }

    @JavascriptInterface
    public void similarQuestion(final String questionId, final int num) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.similarQuestion(questionId, num);
            }
        });
    }

    @JavascriptInterface
    public void redownloadChapater() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                // Passes this page so the activity knows which chapter to fetch again.
                callActivity.redownloadChapater(page);
            }
        });
    }

    @JavascriptInterface
    public void enadbledSlide(final boolean enabled) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.enadbledSlide(enabled);
            }
        });
    }

    /**
     * Answers as a JSON array of AnswerEleAttrInfo.AnswerJSLog; kept in the page's task log.
     */
    @JavascriptInterface
    public void addAnswers(String answers) {
        if (taskLog != null) {
            // Malformed JSON makes parseArray throw inside the bridge call, and nothing is added.
            taskLog.addAnswers(JSON.parseArray(answers, AnswerEleAttrInfo.AnswerJSLog.class));
        }
    }

    @JavascriptInterface
    public void submitTask(String taskNo, float score, float percent) {
        // Without a task log nothing is submitted and the activity is not told.
        if (taskLog == null) {
            return;
        }
        // The log is submitted on the bridge thread; only the activity notice moves to the main
        // thread.
        taskLog.submitTask(taskNo, score, percent);
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                callActivity.onSubmitTask();
            }
        });
    }

    @JavascriptInterface
    public void saveData(String data, String dataId) {
        // Saved under dataId with the current time as "yyyy-MM-dd HH:mm:ss"; saving the same id
        // again updates that record.
        ContextMgr.getService(ISpeechMgr.class).saveOrUpdate(
                new SpeechDataInfo(dataId, data, TimeUtils.getCurrentDateTimeString("yyyy-MM-dd HH:mm:ss")));
    }

    @JavascriptInterface
    public String loadData(String dataId) {
        SpeechDataInfo info = ContextMgr.getService(ISpeechMgr.class).findById(SpeechDataInfo.class, dataId);
        // An unknown id gives the script an empty string rather than null.
        return info == null ? "" : info.getData();
    }

    /**
     * Mode 1: a file beside this page; 4: a file path; else a url.
     */
    @JavascriptInterface
    public int playAudio(String audioPlayerId, String mediaSource, int mode, int seek) {
        // Set again so that this page receives the state changes of the player it starts.
        audioMgr.setCallback(audioCallBack);
        if (mode == 1) {
            // For example, mode 1 with "a.mp3" plays pageDir + "a.mp3" from the seek position.
            audioMgr.startPlaying(audioPlayerId, pageDir + mediaSource, seek);
        } else if (mode == 4) {
            audioMgr.startPlaying(audioPlayerId, mediaSource, seek);
        } else {
            // Any mode other than 1 and 4 plays the source asynchronously, and the seek argument
            // is not used.
            audioMgr.startPlayingAsync(audioPlayerId, mediaSource);
        }
        // Returns whatever the manager reports as the duration right after the start call.
        return audioMgr.getDuration(audioPlayerId);
    }

    @JavascriptInterface
    public int getAudioCurrentTime(String audioPlayerId) {
        return audioMgr.getCurrentTime(audioPlayerId);
    }

    @JavascriptInterface
    public void seekPlayAudio(String audioPlayerId, int position) {
        // Resumes first and then seeks, so calling this on a paused player also starts it playing
        // again.
        audioMgr.resumePlaying(audioPlayerId);
        audioMgr.seekPlay(audioPlayerId, position);
    }

    @JavascriptInterface
    public void pausePlayAudio(String audioPlayerId) {
        audioMgr.pausePlay(audioPlayerId);
    }

    @JavascriptInterface
    public void resumePlayAudio(String audioPlayerId) {
        audioMgr.resumePlaying(audioPlayerId);
    }

    @JavascriptInterface
    public void stopPlayAudio(String audioPlayerId) {
        audioMgr.stopPlay(audioPlayerId);
    }

    /**
     * Records into the book's record folder; netFile names scoring files beside this page.
     */
    @JavascriptInterface
    public String startRecord(String recordId, String netFile, int recordType) {
        // Stops every audio player before recording starts.
        audioMgr.stopPlayAll();
        // The file is named after the record id in the book's "record" folder, e.g. id r1 gives
        // .../record/r1.wav; the path is returned so the script can refer to the recording.
        String wavPath = FlipbookFileHelper.getFlipBookDir(page.obj.getBookId()) + "record" + File.separator + recordId + ".wav";
        recordHelper.setCallBack(recordCallBack);
        recordHelper.startRecord(recordId, netFile, recordType, wavPath, pageDir);
        return wavPath;
    }

    @JavascriptInterface
    public void endRecord(String recordId) {
        recordHelper.endRecord(recordId);
    }

    @JavascriptInterface
    public void initVideo(final String videoId, final String fileId, final String src, final String poster,
                          final int left, final int top, final int width, final int height) {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                if (videoHelper == null) {
                    // Built once for this bridge; later calls only retarget the same helper.
                    videoHelper = new VideoHelperNew(videoNew, webView, AnswerJSInterface.this, callActivity, page.obj.getBookId());
                }
                videoHelper.setVideoId(videoId);
                // An empty source or an "http" url is passed unchanged, and any other source is
                // taken as relative to pageDir.
                videoHelper.setVideoSrc(fileId, StringUtils.isEmptyOrNull(src) || src.startsWith("http") ? src : pageDir + src);
                videoHelper.setVideoPost(poster);
                videoHelper.setPosition(left, top, width, height);
                videoHelper.setVisiable(true);
                videoHelper.initVideo();
            }
        });
    }

    @JavascriptInterface
    public void playVideo() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                if (videoHelper != null) {
                    videoHelper.startPlayVideo();
                }
            }
        });
    }

    @JavascriptInterface
    public void pauseVideo() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                if (videoHelper != null) {
                    videoHelper.pausePlay();
                }
            }
        });
    }

    @JavascriptInterface
    public void resumeVideo() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                if (videoHelper != null) {
                    videoHelper.resumeVideo();
                }
            }
        });
    }

    @JavascriptInterface
    public int getVideoCurrentTime() {
        // Reports 0 until a video has been initialised.
        return videoHelper == null ? 0 : videoHelper.getCurrentTime();
    }

    @JavascriptInterface
    public void fullScreenVideo() {
        onMain(new Task() {
            @Override
            public void run() throws Exception {
                // Goes through callJs, whose fullNewVideoScreen does nothing before initVideo.
                getCallJs().fullNewVideoScreen();
            }
        });
    }

    @JavascriptInterface
    public void setVideoMute(final String videoPlayerId, final boolean mute) {
        // Unlike the other video calls, this runs on the calling thread rather than being posted
        // to the main thread.
        if (videoHelper != null) {
            videoHelper.setVideoMute(videoPlayerId, mute);
        }
    }

    @JavascriptInterface
    public String getVideoImage(String videoPlayerId) {
        // Returns an empty string before any video has been initialised.
        return videoHelper == null ? "" : videoHelper.getVideoImage(videoPlayerId);
    }

    @JavascriptInterface
    public void toast(String msg) {
        ToastUtils.showToastMessage(msg);
    }

    @JavascriptInterface
    public void writeJSErrorLog(String log) {
        Logger.error("JS-LOG:" + log);
    }

    public void onEventMainThread(DownloadEvent event) {
        // Hands the event to callJs, which routes it to the video or to a page reload.
        getCallJs().onDownloadEventNotify(event);
    }

    /**
     * The activity's handle on this page; getCallJs returns this same instance on every call.
     */
    private final IAnswerActivityCallJs callJs = new IAnswerActivityCallJs() {
        @Override
        public void callJsMethod(String jsMethod) {
            callJSMethod(jsMethod);
        }

        @Override
        public void callRegisterJsEvent(String event) {
            AnswerJSInterface.this.callRegisterJsEvent(event);
        }

        @Override
        public boolean hasRegisterEvent(String event) {
            return AnswerJSInterface.this.hasRegisterEvent(event);
        }

        @Override
        public void initCallBack() {
            AnswerJSInterface.this.initCallBack();
        }

        /**
         * Pages of a task keep a task log: study time and answers, submitted as the task's score.
         */
        @Override
        public void onEnterPage() {
            // The first entry with a task id creates the log, later entries tell the existing log,
            // and a page without a task id never gets one.
            if (taskLog != null) {
                taskLog.onEnterPage();
            } else if (!StringUtils.isEmptyOrNull(page.obj.getTaskId())) {
                taskLog = new BookTaskLogHelper(page);
            }
        }

        @Override
        public void onPause() {
            if (taskLog != null) {
                taskLog.onPause();
            }
            // Pausing the page also pauses its video, but audio and recording continue until
            // onStop.
            if (videoHelper != null) {
                videoHelper.pausePlay();
            }
        }

        @Override
        public void onResume() {
            if (taskLog != null) {
                taskLog.onResume();
            }
        }

        @Override
        public void onStop() {
            if (taskLog != null) {
                taskLog.onStop();
            }
            // Stopping ends any recording, every audio player and the video, besides closing the
            // task log's time.
            recordHelper.forceStopAll();
            audioMgr.stopPlayAll();
            if (videoHelper != null) {
                videoHelper.pausePlay();
            }
        }

        @Override
        public void startLoading() {
            // Maps the activity's start and stop of loading onto the web view's onResume and
            // onPause.
            webView.onResume();
        }

        @Override
        public void stopLoading() {
            webView.onPause();
        }

        @Override
        public void fullNewVideoScreen() {
            if (videoHelper != null) {
                videoHelper.fullScreen();
            }
        }

        /**
         * A video download goes to the page's video; the page's chapter unpacked again reloads it.
         */
        @Override
        public void onDownloadEventNotify(DownloadEvent event) {
            DownloadInfo info = event.getDownloadInfo();
            // Events of other types, failed chapter downloads, or a chapter key other than this
            // page's content page id are ignored.
            if (info.getDowntype() == 12 && videoHelper != null) {
                videoHelper.downloadEvent(info);
            } else if (info.getDowntype() == 2 && info.isSuccess() && page.getContentPPage() != null
                    && info.getKey().equals(page.getContentPPage().obj.getId())) {
                // Reloads this page's html from its file, so it shows the chapter's newly unpacked
                // files.
                webView.loadUrl("file:///" + htmlPath);
            }
        }
    };

    public IAnswerActivityCallJs getCallJs() {
        return callJs;
    }
}

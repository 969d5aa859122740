/*
 * Bridges a book catalogue page in a WebView to native code. The @JavascriptInterface methods are
 * exposed to page scripts, and callJSMethod and callRegisterJsEvent run script back in the page. A
 * page call is either answered at once from the chapter tree, the speech data store or the audio
 * manager, or handed to the hosting ICallFragment, often posted to the main thread because WebView
 * invokes interface methods on a background thread. Audio state changes return through a callback
 * that calls onAudioStateChange in the page. Named page events live in a synchronized map from
 * event name to script function name: registerEvent fills it, and native code reads it when firing
 * an event.
 */
package com.up366.mobile.flipbook.htmlbook;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.PackageUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.SpeechDataInfo;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.logic.mine.logic.authlogin.AuthInfo;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;
import com.up366.mobile.flipbook.utils.BookTimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Each instance serves one AnswerWebView and one host, which stay fixed; only the chapter tree it
 * reads can be replaced later, through setBookChapter.
 */
public class HtmlJSInterface {

    private final ICallFragment iCallFragment;
    private TreeBookChapter bookChapter;
    private AnswerWebView webView;
    /**
     * Maps an event name to a script function name. It is synchronized because registerEvent and
     * unRegisterEvent run on the WebView's bridge thread, while native code reads the map from
     * other threads. Registering the same event again replaces the earlier function name.
     */
    private Map<String, String> eventMap = Collections.synchronizedMap(new HashMap<String, String>());

    private ISpeechAudioMgr audioMgr = null;

    private boolean hasCall = false;
    private ISpeechMgr speechMgr;

    public HtmlJSInterface(TreeBookChapter bookChapter, AnswerWebView webView, ICallFragment callActivity) {
        this.bookChapter = bookChapter;
        this.webView = webView;
        this.iCallFragment = callActivity;
        // Both services are looked up once here, so later calls use whatever instances ContextMgr
        // returned at construction.
        this.speechMgr = ContextMgr.getService(ISpeechMgr.class);
        audioMgr = ContextMgr.getService(ISpeechAudioMgr.class);
    }

    @JavascriptInterface
    public String getClientInfo() {
        // The app's version name is appended directly to the localized prefix, with no separator
        // added.
        String prefix = webView.getContext().getString(R.string.js_interface_client_info_prefix);
        return prefix + PackageUtils.getVersionName();
    }

    @JavascriptInterface
    public int playAudio(final String audioPlayerId, final String mediaSource, final int mode, final int seek) {
        Logger.debug(StringUtils.format("palyAudio('%s','%s',%d,%d)", audioPlayerId, mediaSource, mode, seek));
        // The callback is set again on every play request, so state changes for the played id come
        // back to this page through audioCallBack.
        audioMgr.setCallback(audioCallBack);
        if (mode == 1) {//  资源音频
            String mp3Path = getCurrentPath() + mediaSource;
            audioMgr.startPlaying(audioPlayerId, mp3Path, seek);
        } else if (mode == 2) { // 录音音频
            throw new IllegalStateException("不能在目录里调用播放录音音频的方法");
        } else if (mode == 3) {//   录音
            Logger.warn("没有实现这个方法。。。");
        } else if (mode == 4) {//  录音音频
            // Mode 4 treats mediaSource as a file path and plays it only if the file exists;
            // otherwise a toast is shown and nothing starts.
            if (FileHelper.isFileExists(mediaSource)) {
                audioMgr.startPlaying(audioPlayerId, mediaSource, seek);
            } else {
                ToastUtils.showToastMessage("音频文件不存在，不能播放。。。");
            }
        } else {
            // Any other mode number passes mediaSource to the audio manager unchanged.
            audioMgr.startPlaying(audioPlayerId, mediaSource, seek);
        }
        // The duration is returned whatever branch ran, including when nothing was started, so the
        // page cannot take it as proof that playback began.
        return audioMgr.getDuration(audioPlayerId);
    }

    /**
     * Forwards player state to the page with the id wrapped in single quotes. For example, id "p1"
     * with state 2 and exState 5 becomes onAudioStateChange('p1',2, 5). The overload without an id
     * does nothing.
     */
    private ISpeechAudioMgr.SpeechAudioCallBack audioCallBack = new ISpeechAudioMgr.SpeechAudioCallBack() {

        @Override
        public void onMediaStateResult(int state) {
        }

        @Override
        public void onMediaStateResult(String id, int state) {
            callJSMethod("onAudioStateChange('%s',%d)", id, state);
        }

        @Override
        public void onMediaStateResult(String id, int state, int exState) {
            callJSMethod("onAudioStateChange('%s',%d, %d)", id, state, exState);
        }
    };

    @JavascriptInterface
    public int getAudioCurrentTime(String audioPlayerId) {
        return audioMgr.getCurrentTime(audioPlayerId);
    }

    @JavascriptInterface
    public int seekPlayAudio(String audioPlayerId, int position) {
        Logger.debug("SSSSS - js seekPlayAudio() : position:" + position);
        // Resume is issued before the seek, so a seek on a paused player is expected to continue
        // playback from the new position.
        audioMgr.resumePlaying(audioPlayerId);
        audioMgr.seekPlay(audioPlayerId, position);
        return 0;
    }

    @JavascriptInterface
    public int pausePlayAudio(String audioPlayerId) {
        Logger.debug("SSSSS - js pausePlayAudio : " + audioPlayerId);
        audioMgr.pausePlay(audioPlayerId);
        return 0;
    }

    @JavascriptInterface
    public int resumePlayAudio(String audioPlayerId) {
        Logger.debug("SSSSS - js resumePlayAudio() : " + audioPlayerId);
        audioMgr.resumePlaying(audioPlayerId);
        return 0;
    }

    @JavascriptInterface
    public int stopPlayAudio(String audioPlayerId) {
        Logger.debug("SSSSS - js stopPlayAudio : " + audioPlayerId);
        audioMgr.stopPlay(audioPlayerId);
        return 0;
    }

    @JavascriptInterface
    public String getUUID() {
        // A random UUID with its four hyphens removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @JavascriptInterface
    public String showIMM(boolean show) {
        // Reaches the input method service through the application context; showing targets the
        // WebView itself, and hiding uses the WebView's window token.
        InputMethodManager imm = (InputMethodManager) Up366Application.getGlobalContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return "ok";
    }

    @JavascriptInterface
    public int saveData(final String data, final String dataId) {
        String timePattern = "yyyy-MM-dd HH:mm:ss";
        // Each save stamps the current time in this pattern, and dataId is the key that loadData
        // later looks up.
        SpeechDataInfo info = new SpeechDataInfo(dataId, data, TimeUtils.getCurrentDateTimeString(timePattern));
        speechMgr.saveOrUpdate(info);
        return 0;
    }

    @JavascriptInterface
    public String loadData(String dataId) {
        SpeechDataInfo info = speechMgr.findById(SpeechDataInfo.class, dataId);
        // A missing record and a saved empty string both come back as "", so the page cannot tell
        // them apart.
        return info == null ? "" : info.getData();
    }

    @JavascriptInterface
    public int toast(String msg) {
        ToastUtils.showToastMessage(msg);
        return 0;
    }

    @JavascriptInterface
    public int showInput(final String oldText, final String tip) {
        // Posted because the host shows UI. The method returns 0 before the input appears, and the
        // fixed "label" text is passed as the label argument.
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.showInput("label", oldText, tip);
            }
        });
        return 0;
    }

    @JavascriptInterface
    public boolean isAuthed() {
        return AuthInfo.isAuth();
    }

    // Retries every 100 ms until the page has loaded; on the 30th try calls regardless.
    private void innerCallJS(final int n) {
        if (n == 30) {
            callJSMethod("onEnterPage()");
            hasCall = true;
        } else if (webView.isPageHasLoaded()) {
            callJSMethod("onEnterPage()");
            hasCall = true;
        } else {
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    innerCallJS(n + 1);
                }
            }, 100);
        }
    }

    private String getCurrentPath() {
        throw new IllegalStateException("获取当前文件夹路径 还未实现。。。。，。，。，。");
    }

    private String getCurrentDataPath() {
        throw new IllegalStateException("获取数据保存路径 ,.,.,.,.,.,,.,.,.,.,.,,,");
    }

    public void callJSMethod(String jsMethod, Object... params) {
        // The template supplies any quotes the arguments need: "f('%s',%d)" with "a" and 3 gives
        // f('a',3).
        callJSMethod(String.format(jsMethod, params));
    }

    public void callJSMethod(final String jsMethod) {

        // Until the page reports it has loaded, the call is re-posted every 800 ms with no cap on
        // attempts, so early calls are delayed rather than dropped.
        if (!webView.isPageHasLoaded()) {
            Logger.info("webview not loaded : NO - callJSMethod : " + jsMethod + ";");
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    callJSMethod(jsMethod);
                }
            }, 800);
        } else {
            Logger.debug("LLLLL - callJSMethod : " + jsMethod + ";");
            // loadUrl has to run on the WebView's thread, so a call made from the bridge thread or
            // another thread is posted to the main thread.
            if (TaskUtils.isMainThread()) {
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
    }


    @JavascriptInterface
    public String getBookInfo() {
        // refreshDataState runs synchronously on the calling thread, before the chapter tree
        // serializes itself to JSON.
        iCallFragment.refreshDataState();
        return bookChapter.getJsonBookInfo();
    }

    @JavascriptInterface
    public String getLatestStudyInfo() {
        // MessageFormat treats a quoted '{' and '}' as literal braces, so the output is a JSON
        // object. Its five fields fill {0} to {4} in argument order, and the double quotes around
        // each placeholder make every value a JSON string.
        String templ = "  '{'\n" +
                "     \"fullPageName\" : \"{0}\", \n" +
                "     \"chapterId\" : \"{1}\",    \n" +
                "     \"pageId\" : \"{2}\",      \n" +
                "     \"bookId\" : \"{3}\" ,      \n" +
                "     \"studyTime\" : \"{4}\"     \n" +
                "  '}'                        \n";
        BookInfo bpi = bookChapter.getBook();
        // If any getter returns a number rather than text, MessageFormat formats it with the
        // default locale, so 12345 becomes "12,345" in English.
        return MessageFormat.format(templ,
                bpi.getShortSchedule(),
                bpi.getChapterId(),
                bpi.getPageId(),
                bpi.getBookId(),
                BookTimeUtil.getLastTimeStr(bpi.getStudyTime()));
    }

    @JavascriptInterface
    public String downloadChapter(final String chapterId) {
        // The tag string is returned at once; the host starts the download later on the main
        // thread.
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.downloadChapter(chapterId);
            }
        });
        return "jsDownloadChapter";
    }

    @JavascriptInterface
    public String pauseDownloadChapter(String chapterId) {
        downloadChapter(chapterId);
        return "jsDownloadChapter";
    }

    @JavascriptInterface
    public int buyBook(int productId) {
        iCallFragment.buyBook(productId);
        return 0;
    }

    @JavascriptInterface
    public String study(final String chapterId, final String pageId) {
        // getPageRange gives a two-element array whose first and second values become setRange's
        // two arguments. The range is set before study, so it is already in place when study runs.
        int[] range1 = bookChapter.getPageRange(null);
        iCallFragment.setRange(range1[0], range1[1]);
        iCallFragment.study(chapterId, pageId);
        return "pageid";
    }

    @JavascriptInterface
    public String gotoChapter(String chapterId, String pageId, int mode) {
        // Modes 0 and 1 differ only in what they pass to getPageRange: null in mode 0, the chapter
        // id in mode 1. Modes 2 and 3 pass the mode number to continueStudy and ignore both ids.
        // Any other mode does nothing, and every branch returns "gotoChapter".
        switch (mode) {
            case 0: {
                int[] range = bookChapter.getPageRange(null);
                iCallFragment.setRange(range[0], range[1]);
                iCallFragment.study(chapterId, pageId);
            }
            break;
            case 1: {
                int[] range = bookChapter.getPageRange(chapterId);
                iCallFragment.setRange(range[0], range[1]);
                iCallFragment.study(chapterId, pageId);
            }
            break;
            case 2: {
                iCallFragment.continueStudy(2);
            }
            break;
            case 3: {
                iCallFragment.continueStudy(3);
            }
            break;
            default: {

            }
            break;
        }
        return "gotoChapter";
    }

    @JavascriptInterface
    public String getChapterSize(String chapterId) {
        int size = bookChapter.getChapterSize(chapterId);
        // Divides by 1024 twice and prints two decimals in the default locale. For example,
        // 1572864 gives "1.50M", or "1,50M" in a locale that uses a decimal comma.
        float sizeM = size * 1.0f / 1024 / 1024;
        return String.format(Locale.getDefault(), "%.2fM", sizeM);
    }

    @JavascriptInterface
    public String trainingMode(String stage, String subject, String knowlege, String diff, String num) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.trainingMode(stage, subject, knowlege, diff, num);
            }
        });
        return "trainingMode";
    }

    @JavascriptInterface
    public String refreshChapters(final String bookId) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.refreshChapters(bookId);
            }
        });
        return "refreshChapters";
    }

    @JavascriptInterface
    public String deleteChapter(final String chapterId) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.deleteChapter(chapterId);
            }
        });
        return "deleteChapter";
    }

    @JavascriptInterface
    public String backToBookshelf() {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.backToBookshelf();
            }
        });
        return "backToBookshelf";
    }

    @JavascriptInterface
    public String backToCatalog(String file) {
        ToastUtils.showToastMessage("这个接口不用实现了，JS不要调这个！");
        return "backToCatalog";
    }

    @JavascriptInterface
    public String open(String url, final int mode) {

        String urlStr = url;
        // Links starting with http: or https: are loaded as given; anything else is treated as a
        // path relative to this book's directory.
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            // A path starting with .. is refused outright: the raw url is shown in a toast and
            // "noopen" is returned.
            if (url.startsWith("..")) {
                ToastUtils.showToastMessage("url:" + url);
                return "noopen";
            }

            String s = url.startsWith("./") ? url.substring(2, url.length()) : url;
            urlStr = FlipbookFileHelper.getFlipBookDir(bookChapter.getBook().getBookId());
            if (!isInsideDir(urlStr, s)) {
                ToastUtils.showToastMessage("url:" + url);
                return "noopen";
            }
            urlStr += s;
            urlStr = "file:///" + urlStr;
        }
        Logger.debug("-----------urlStr : " + urlStr);

        final String urlStr_ = urlStr;
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {

                // Mode 0 replaces the current page in this WebView, and any other mode asks the
                // host to open the url as a new page. Both run on the main thread.
                if (mode == 0) {
                    webView.loadUrl(urlStr_);
                } else {
                    iCallFragment.openNewPage(urlStr_);
                }
            }
        });
        return "open";
    }

    /**
     * Cuts relative at its first ? or #, joins it to baseDir by plain concatenation as open does,
     * and compares canonical paths. With base "/books/1/", "img/a.png#top" resolves to
     * /books/1/img/a.png and passes, while "x/../../etc" resolves above /books/1 and fails.
     */
    private static boolean isInsideDir(String baseDir, String relative) {
        String path = relative;
        int cut = path.length();
        int q = path.indexOf('?');
        int h = path.indexOf('#');
        if (q >= 0) cut = Math.min(cut, q);
        if (h >= 0) cut = Math.min(cut, h);
        path = path.substring(0, cut);
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + path).getCanonicalPath();
            // A separator is added before startsWith, so a sibling such as /books/10 does not
            // count as inside /books/1; the base directory itself counts as inside.
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }

    @JavascriptInterface
    public String closePage() {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.closePage();
            }
        });
        return "close";
    }

    @JavascriptInterface
    public void disableRefresh(int mode) {
        // 0 不需要禁用刷新 ， 1  需要禁用刷新
        if (mode == 0) {
            // Only 0 and 1 are acted on; any other value leaves the refresh state unchanged.
            iCallFragment.disableRefresh(false);
        } else if (mode == 1) {
            iCallFragment.disableRefresh(true);
        }
    }

    @JavascriptInterface
    public String registerEvent(String event, String callback) {
        eventMap.put(event, callback);
        return "registerEvent";
    }

    @JavascriptInterface
    public String unRegisterEvent(String event) {
        eventMap.remove(event);
        return "unRegisterEvent";
    }

    void callRegisterJsEvent(String event) {
        String callBack = eventMap.get(event);
        // A missing or empty function name means the event is not registered, and nothing is sent
        // to the page.
        if (!StringUtil.isEmptyOrNull(callBack)) {
            this.callJSMethod(callBack + "()");
        }
    }

    @JavascriptInterface
    public void writeJSErrorLog(String log) {
        Logger.error("JS-LOG:" + log);
    }

    @JavascriptInterface
    public void updateNavigationTitle(final String title) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                iCallFragment.setTitle(title);
            }
        });
    }

    void callRegisterJsEvent(String event, String params) {
        String callBack = eventMap.get(event);
        if (!StringUtil.isEmptyOrNull(callBack)) {
            // params is inserted as raw argument text. For example, callback "onScore" with params
            // {"s":90} runs onScore({"s":90}), so a string argument must arrive already quoted.
            this.callJSMethod(callBack + "(%s)", params);
        }
    }

    public boolean hasRegisterEvent(String event) {
        String callBack = eventMap.get(event);
        // Like callRegisterJsEvent, this treats an empty function name as not registered.
        return !StringUtil.isEmptyOrNull(callBack);
    }

    public void setBookChapter(TreeBookChapter bookChapter) {
        // Later calls such as getBookInfo, study and open read the new tree; nothing is pushed to
        // the page.
        this.bookChapter = bookChapter;
    }

    /**
     * Host actions the page can trigger. The bridge posts some of them to the main thread, such as
     * showInput, downloadChapter, openNewPage and setTitle. It calls refreshDataState, setRange,
     * study, continueStudy, buyBook and disableRefresh directly, on whatever thread invoked the
     * bridge method.
     */
    public interface ICallFragment {

        void backToBookshelf();

        void refreshChapters(String boodId);

        void setRange(int currentValue, int size);

        void refreshDataState();

        void study(String chapterId, String pageId);

        void deleteChapter(String chapterId);

        void downloadChapter(String chapterId);

        void buyBook(int productId);

        void continueStudy(int mode);

        void trainingMode(String stage, String subject, String knowlege, String diff, String num);

        void openNewPage(String url);

        void showInput(String label, String oldText, String tip);

        void closePage();

        void disableRefresh(boolean disable);

        void setTitle(String title);
    }
}

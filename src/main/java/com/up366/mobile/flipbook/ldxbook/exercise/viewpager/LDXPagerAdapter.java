/*
 * Supplies one AnswerWebView per page of the chapter tree in GlobalBookData. Each view shows the
 * page's local HTML, an error page if the file is absent, or a paid-chapter notice if the chapter
 * is not bought. Each view gets a PageJs, exposed to the script and kept in mapJs by position so
 * the reader can reach that page's ILDXActivityCallJs; destroyItem drops it again. PageJs forwards
 * script calls to the reader on the main thread, holds native script calls until the page has
 * loaded, and times the page: onEnterPage, onPause and onResume add up milliseconds that
 * submitPageEnterLog sends as seconds.
 */
package com.up366.mobile.flipbook.ldxbook.exercise.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.log.model.UploadLog;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.common.utils.http.HttpMgrUtils;
import com.up366.logic.flipbook.logic.GlobalBookData;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.model.AnswerEleAttrInfo;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;

import java.util.List;

/**
 * The pages of the open book, one web view each with its bridge "jsObj". Leaving a page queues
 * its reading log (uploadActionsLogIsmartV20).
 */
public class LDXPagerAdapter extends PagerAdapter {
    private final ILDXJsCallActivity callActivity;
    private final TreeBookChapter bookChapter;
    private final List<CatalogPage> pages;
    /**
     * Holds only the pages the pager currently has instantiated, keyed by position.
     */
    private final SparseArray<ILDXActivityCallJs> mapJs = new SparseArray<>();

    public LDXPagerAdapter(Context context, ILDXJsCallActivity callActivity) {
        this.callActivity = callActivity;
        // The chapter tree is read once here, so the page list is the one GlobalBookData held when
        // the adapter was built.
        this.bookChapter = GlobalBookData.bookChapter;
        this.pages = bookChapter.getPages();
    }

    public SparseArray<ILDXActivityCallJs> getMapJs() {
        return mapJs;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned from instantiateItem is the web view itself, so it is compared by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CatalogPage page = pages.get(position);
        AnswerWebView webView = new AnswerWebView(Up366Application.getGlobalContext());
        PageJs js = new PageJs(page, webView);
        // Registered before any url is loaded, so the page's script can use jsObj from the start.
        webView.addJavascriptInterface(js, "jsObj");
        mapJs.put(position, js);
        String html = GJSFileHelper.getPageHtmlPath(page);
        // The file check comes first, so an undownloaded page shows the error page even if it is
        // not bought.
        if (!FileHelper.isFileExists(html)) {
            webView.loadUrl("file:///android_asset/error_no_down.html");
        } else if (!BuyStateUtil.hasBuy(bookChapter.getBook(), page.getContentPPage().obj)) {
            webView.loadDataWithBaseURL(null, "<center><h1 style='color:#8888ff;'>本章为收费章节</h1></center>", "text/html", "UTF-8", null);
        } else {
            webView.loadUrl("file:///" + html);
        }
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Destroying the view ends its page; the PageJs leaves mapJs, so the reader cannot reach
        // that position again until it is instantiated anew.
        AnswerWebView webView = (AnswerWebView) object;
        container.removeView(webView);
        webView.destroy();
        mapJs.remove(position);
    }

    public class PageJs implements ILDXActivityCallJs {
        private final CatalogPage page;
        private final AnswerWebView webView;
        private long enterTime;
        private long studyTime;

        PageJs(CatalogPage page, AnswerWebView webView) {
            this.page = page;
            this.webView = webView;
        }

        @JavascriptInterface
        public void playResVideo(final String bookId, final String chapterId, final String videoId) {
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    callActivity.playResVideo(bookId, chapterId, videoId);
                }
            });
        }

        @JavascriptInterface
        public void hideBackBtn(final boolean hide) {
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    callActivity.hideBackBtn(hide);
                }
            });
        }

        /**
         * Runs immediately, through a zero-delay post, once loaded; otherwise it checks again
         * after 800 ms and keeps retrying at that interval until the page has loaded.
         */
        @Override
        public void callJsMethod(final String jsMethod) {
            TaskUtils.postMainTaskDelay(new Task() {
                @Override
                public void run() throws Exception {
                    if (webView.isPageHasLoaded()) {
                        webView.loadUrl("javascript:" + jsMethod);
                    } else {
                        callJsMethod(jsMethod);
                    }
                }
            }, webView.isPageHasLoaded() ? 0 : 800);
        }

        @Override
        public void onEnterPage() {
            // Entering restarts the clock and discards any earlier unsent time.
            enterTime = TimeUtils.getCurrentTimeNtpInMillis();
            studyTime = 0;
        }

        @Override
        public void onPause() {
            // Adds the time since the last enter or resume and restarts the clock, e.g. entered at
            // 0 s and paused at 30 s gives 30000 ms.
            studyTime += TimeUtils.getCurrentTimeNtpInMillis() - enterTime;
            enterTime = TimeUtils.getCurrentTimeNtpInMillis();
        }

        @Override
        public void onResume() {
            enterTime = TimeUtils.getCurrentTimeNtpInMillis();
        }

        @Override
        public void submitPageEnterLog() {
            // Closes the current stretch first; entered at 0 s, paused at 30 s, resumed at 60 s
            // and submitted at 90 s gives 60000 ms, sent as studyTime 60.
            onPause();
            JSONObject params = new JSONObject();
            params.put("bookId", page.obj.getBookId());
            // A page without a chapter parent reports its own id as the chapter id.
            params.put("chapterId", page.getChapterPPage() != null ? page.getChapterPPage().obj.getId() : page.obj.getId());
            params.put("pageId", page.obj.getId());
            params.put("studyTime", studyTime / 1000);
            // enterTime was just set to now by onPause, so this is the moment of leaving, in
            // milliseconds.
            params.put("leaveTime", enterTime);
            UploadLog log = new UploadLog();
            log.setGuid(AnswerEleAttrInfo.UUID());
            log.setConfigUrl(HttpMgrUtils.uploadActionsLog);
            log.setPostParams(params.toJSONString());
            ContextMgr.getService(ILogMgr.class).addToQuene(log);
            // Cleared after queueing so time already reported is not sent again.
            studyTime = 0;
        }
    }
}

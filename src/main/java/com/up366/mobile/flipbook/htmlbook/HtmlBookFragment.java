/*
 * Shows an HTML book page in a WebView and relays JavaScript calls from that page to the hosting
 * activity. onCreateView builds a new AnswerWebView, attaches an HtmlJSInterface under the name
 * "jsChapterObj", and hands the view to the ICallActivity. Most bridge callbacks go through
 * iCallFragment to that activity. The chapter tree from setBookChapter is turned into JSON
 * whenever it is set or the page asks for a refresh. Event bus registration lasts from onCreate to
 * onDestroy, so RefreshFinishTaskNum events and every resume after the first push chapter updates
 * into the page.
 */
package com.up366.mobile.flipbook.htmlbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.event_bus.RefreshFinishTaskNum;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.listenbook.FlipbookFileHelper;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;
import com.up366.mobile.flipbook.htmlbook.jsonobj.HtmlBookChapter;
import com.up366.mobile.flipbook.htmlbook.jsonobj.RefreshChapterParams;

public class HtmlBookFragment extends BaseFragment {
    @ViewInject(R.id.hbc_web_view)
    public FrameLayout webviewLayout;
    /**
     * Created anew in initView each time the view is built, and detached and destroyed in
     * onDestroyView.
     */
    public AnswerWebView webView;
    public HtmlJSInterface jsInterface;
    private TreeBookChapter bookChapter;
    /**
     * Holds a URL passed to loadPage before webView exists. initView loads it if it is non-empty,
     * and since it is never cleared, a rebuilt view loads it again.
     */
    private String loadUrl;

    public interface ICallActivity {
        public void openNewPage(final String urlStr_);

        public boolean closePage();

        public void refreshChapters(final String bookId);

        public void backToBookshelf();

        public void trainingMode(final String grade, final String subject, final String knowlege, final String diff, final String num);

        public void deleteChapter(final String chapterId);

        public void buyBook(final int productId);

        public void study(final String chapterId, final String isExec);

        public void jsDownloadChapter(final String chapterId);

        public void setTitle(final String title);

        public void setRange(final int startPage, final int endPage);

        public void continueStudy(final int speed);

        public void setEnable(boolean state);

        public void setContentView(final WebView webView);

        public void dissmissProgressDialog();
    }

    /**
     * Receives calls from the page's JS bridge and assumes iCallActivity is already set. study and
     * continueStudy are posted to the main thread with TaskUtils.postMainTask, while the other
     * forwarding callbacks run on the calling thread. showInput does nothing.
     */
    private HtmlJSInterface.ICallFragment iCallFragment = new HtmlJSInterface.ICallFragment() {
        @Override
        public void showInput(String title, String placeHolder, String text) {

        }

        @Override
        public void openNewPage(String urlStr_) {
            iCallActivity.openNewPage(urlStr_);
        }

        @Override
        public void closePage() {
            iCallActivity.closePage();
        }

        @Override
        public void refreshChapters(String bookId) {
            iCallActivity.refreshChapters(bookId);
        }

        @Override
        public void backToBookshelf() {
            iCallActivity.backToBookshelf();
        }

        @Override
        public void deleteChapter(String chapterId) {
            iCallActivity.deleteChapter(chapterId);
        }

        @Override
        public void buyBook(final int productId) {
            iCallActivity.buyBook(productId);
        }

        @Override
        public void study(final String chapterId, final String pageId) {
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    iCallActivity.study(chapterId, pageId);
                }
            });
        }

        @Override
        public void downloadChapter(String chapterId) {
            iCallActivity.jsDownloadChapter(chapterId);
        }

        @Override
        public void disableRefresh(boolean disable) {
            // Inverts the flag: a page asking disable=true leads to setEnable(false).
            iCallActivity.setEnable(!disable);
        }

        @Override
        public void trainingMode(String grade, String subject, String knowlege, String diff, String num) {
            iCallActivity.trainingMode(grade, subject, knowlege, diff, num);
        }

        @Override
        public void setRange(int startPage, int endPage) {
            iCallActivity.setRange(startPage, endPage);
        }

        @Override
        public void continueStudy(final int speed) {
            TaskUtils.postMainTask(new Task() {
                @Override
                public void run() throws Exception {
                    iCallActivity.continueStudy(speed);
                }
            });
        }

        @Override
        public void refreshDataState() {
            // Rebuilds the JSON snapshot of the current chapter tree on request from the page.
            initJsonBookChapter();
        }

        @Override
        public void setTitle(String title) {
            iCallActivity.setTitle(title);
        }
    };

    ICallActivity iCallActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so RefreshFinishTaskNum events reach
        // onEventMainThread for the whole fragment lifetime.
        EventBusUtils.register(this);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.html_book_content, null);
        ViewUtils.inject(this, rootView);
        initView();
        initViewData();
        return rootView;
    }

    private void initViewData() {
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(this.getClass().getSimpleName());

        // The post-increment runs only when jsInterface exists, because of short-circuiting. On
        // the first resume the count goes from 0 to 1 and nothing is called. On the second it goes
        // from 1 to 2 and refreshSubCatalog() runs in the page.
        if (jsInterface != null && resumeCount++ > 0) {
            jsInterface.callJSMethod("refreshSubCatalog()");
        }

        // Calls the event handler directly, so every resume also pushes the chapter refresh event
        // if the page has registered for it.
        onEventMainThread(new RefreshFinishTaskNum());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Removes the view from its parent before destroying it, so the destroyed view is not left
        // in the hierarchy.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.destroy();
        }
        super.onDestroyView();
    }

    private void initData() {

    }

    private void initView() {
        // Built with the application-wide context from Up366Application instead of the fragment's
        // activity.
        webView = new AnswerWebView(Up366Application.getGlobalContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        webviewLayout.removeAllViews();
        webviewLayout.addView(webView);

        // Clearing cache and history on each build means the page is fetched fresh, with no back
        // stack.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setOnFinishedInterface(new AnswerWebView.IOnFinishedInterface() {
            @Override
            public void onFinish() {
                iCallActivity.dissmissProgressDialog();
            }
        });

        // bookChapter may still be null here if setBookChapter has not been called yet.
        // setBookChapter later passes the new chapter to this interface.
        jsInterface = new HtmlJSInterface(bookChapter, webView, iCallFragment);
        webView.addJavascriptInterface(jsInterface, "jsChapterObj");
        // If the activity is not attached yet, setiCallActivity hands the view over once it is.
        if (iCallActivity != null)
            iCallActivity.setContentView(webView);

        if (!StringUtil.isEmptyOrNull(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
    }

    /**
     * Static, so it is shared by every instance and is not reset in this class. After one catalog
     * load, loadCatalogPage does nothing for later fragments in the same process.
     */
    public static boolean catalogPageHasLoad = false;

    public void loadCatalogPage() {
        // Requires webView to exist, because the catalog file URL is loaded into it directly.
        if (bookChapter != null && !catalogPageHasLoad) {
            String pageHtml = FlipbookFileHelper.getCatalogHtmlPath(bookChapter.getBook());
            Logger.debug("speech - page path : " + pageHtml);
            String fileUrl = "file:///" + pageHtml;
            webView.loadUrl(fileUrl);
            catalogPageHasLoad = true;
        }
    }


    /**
     * Sends the event only when the page has registered a handler for EVT_REFRESH_CHAPTER. The
     * payload is built from bookChapter's book, so bookChapter must be set by then.
     */
    public void onEventMainThread(RefreshFinishTaskNum event) {
        if (jsInterface != null && jsInterface.hasRegisterEvent("EVT_REFRESH_CHAPTER")) {
            jsInterface.callRegisterJsEvent("EVT_REFRESH_CHAPTER", new RefreshChapterParams(bookChapter.getBook()).toJSONStr());
        }
    }

    public void setBookChapter(TreeBookChapter bookChapter) {
        this.bookChapter = bookChapter;
        if (jsInterface != null)
            jsInterface.setBookChapter(bookChapter);
        // Rebuilds the chapter JSON straight away, so the stored snapshot matches the new tree.
        initJsonBookChapter();
    }

    /**
     * Loads at once if the view exists, otherwise keeps the URL for initView to load.
     */
    public void loadPage(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            loadUrl = url;
        }
    }

    int resumeCount = 0;

    private void initJsonBookChapter() {
        long t = System.currentTimeMillis();
        // Serializes the whole chapter tree through HtmlBookChapter and logs how long it took in
        // milliseconds.
        HtmlBookChapter tmp = new HtmlBookChapter(bookChapter);
        String bookResult = tmp.toJSONStr();
        // The JSON is stored back on the TreeBookChapter object itself, not on this fragment.
        bookChapter.setJsonBookInfo(bookResult);
        Logger.info("--------------initJsonBookChapter : " + (System.currentTimeMillis() - t));
    }


    /**
     * Either order of setup works: if the view was built first, it is handed to the activity here,
     * otherwise initView does it.
     */
    public void setiCallActivity(ICallActivity iCallActivity) {
        this.iCallActivity = iCallActivity;
        if (webView != null)
            iCallActivity.setContentView(webView);
    }
}

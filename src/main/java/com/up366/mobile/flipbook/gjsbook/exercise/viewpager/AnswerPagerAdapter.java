/*
 * PagerAdapter that shows each CatalogPage of a chapter in a page view holding an AnswerWebView
 * and video views. instantiateItem reuses a queued view or inflates a new one, then initWebView
 * attaches a fresh JS bridge and loads the page HTML, an error asset, or a paid-chapter notice.
 * destroyItem blanks the web view, queues the view for reuse and removes the position from map and
 * mapJs. As a result, mapJs holds bridges only for instantiated positions.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.up366.common.log.LogLevel;
import com.up366.common.log.Logger;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.gjsbook.GJSFileHelper;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.flipbook.gjsbook.exercise.video.AnswerVideoView;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerJSInterface;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AnswerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<CatalogPage> pages;
    private LayoutInflater lf;
    /**
     * Maps each position to the view now in the container. destroyItem reads it without a null
     * check, so it relies on instantiateItem having stored that position.
     */
    private SparseArray<Object> map = new SparseArray<Object>();

    private IAnswerJsCallActivity callActivity;
    private SparseArray<IAnswerActivityCallJs> mapJs = new SparseArray<IAnswerActivityCallJs>();
    /**
     * Detached page views waiting to be reused, taken from the head by getPageView.
     */
    LinkedList<View> queue = new LinkedList<View>();
    private TreeBookChapter bookChapter;
    private String bookId;

    /**
     * Shows a single placeholder page with an empty ChapterInfo. callActivity, bookChapter and
     * bookId stay null.
     */
    public AnswerPagerAdapter(Object context) {
        this.context = (Context) context;
        lf = LayoutInflater.from(this.context);
        pages = new ArrayList<CatalogPage>();
        CatalogPage pg = new CatalogPage();
        pg.obj = new ChapterInfo();
        pages.add(pg);
    }

    public AnswerPagerAdapter(Object context, TreeBookChapter bookChapter, IAnswerJsCallActivity callActivity) {
        this.context = (Context) context;
        lf = LayoutInflater.from(this.context);
        this.callActivity = callActivity;
        LayoutInflater.from(this.context);
        this.bookChapter = bookChapter;
        this.bookId = bookChapter.getBook().getBookId();
        // Holds the chapter's own list reference, so getCount reflects that list.
        pages = bookChapter.getPages();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pager items are the page views themselves, as instantiateItem returns the view.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) map.get(position);
        ViewPagerHolder vh = (ViewPagerHolder) view.getTag();
        AnswerWebView webview = vh.webView;
        // Loading about:blank and marking the web view stopped clears the old page before the view
        // waits in the queue.
        webview.loadUrl("about:blank");
        webview.setHasStop(true);
        container.removeView(view);
        queue.add(view);
        map.delete(position);
        mapJs.delete(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageView(position);
        container.addView(view);
        map.append(position, view);
        return view;
    }

    public View getPageView(int position) {
        View view;
        ViewPagerHolder vh;
        // A view is inflated and gets a holder only when no detached view is waiting; reused views
        // keep their holder in the tag.
        if (queue.isEmpty()) {
            view = lf.inflate(R.layout.is_answer_detail_pager_item, null);
            vh = new ViewPagerHolder(view);
            view.setTag(vh);
        } else {
            view = queue.poll();
            vh = (ViewPagerHolder) view.getTag();
        }
        initWebView(vh, position);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(ViewPagerHolder vh, int position) {
        CatalogPage page = pages.get(position);
        AnswerWebView webView = vh.webView;
        webView.setHasStop(false);
        // A new bridge is built on every instantiation and registered as "jsObj". On a recycled
        // web view it replaces the earlier object under that name.
        AnswerJSInterface jsInterface = new AnswerJSInterface(page, webView, callActivity, vh.videoContent, vh.videoNew, this.context);
        webView.addJavascriptInterface(jsInterface, "jsObj");
        mapJs.append(position, jsInterface.getCallJs());
        String pageHtml = GJSFileHelper.getPageHtmlPath(page);
        jsInterface.setHtmlPath(pageHtml);
        Logger.debug("speech - page path : " + pageHtml);
        if (!FileHelper.isFileExists(pageHtml)) {
            // Space out the path characters so the missing file name wraps in the debug page
            char[] ccOld = pageHtml.toCharArray();
            // Each character is followed by a space, so "a/b" becomes "a / b " and the path can
            // break at any point.
            char[] cc = new char[ccOld.length * 2];
            Arrays.fill(cc, ' ');
            for (int i = 0; i < ccOld.length; i++) {
                cc[i * 2] = ccOld[i];
            }
            String html;
            // Only verbose logging shows the path. Otherwise an asset is chosen by the content
            // page's download state: 4 loads the redownload page, any other state the
            // not-downloaded page.
            if (Logger.LOG_LEVEL == LogLevel.LogLevelVerbose) {
                html = "<h1 color='0x8888ff'>文件 \"" + String.valueOf(cc) + "\" 不见了</h1>";
                webView.loadDataWithBaseURL(Math.random() + "", html, "text/html", "UTF-8", null);
            } else {
                // Missing page data returns without loading anything, so a recycled view keeps the
                // blank page set in destroyItem.
                if (page == null || page.getContentPPage() == null || page.getContentPPage().obj == null) {
                    return;
                }
                if (page.getContentPPage().obj.getDownState() == 4) {
                    webView.loadUrlInQueue("file:///android_asset/error_need_redown.html", position);
                } else {
                    webView.loadUrlInQueue("file:///android_asset/error_no_down.html", position);
                }
            }
            Logger.info("文件不存在：" + pageHtml);
        } else {
            String html;
            // Only chapters BuyStateUtil reports as bought load the local file; others get an
            // inline notice instead.
            if (BuyStateUtil.hasBuy(this.bookChapter.getBook(), page.getContentPPage().obj)) {
                String url = "file:///" + pageHtml;
                webView.setBackgroundColor(0xfff0f0f0);
                webView.loadUrlInQueue(url, position);
            } else {
                html = "<center><h1 style='color:#8888ff;'>本章为收费章节</h1></center>";
                webView.loadDataWithBaseURL(Math.random() + "", html, "text/html", "UTF-8", null);
            }
        }
    }

    public SparseArray<IAnswerActivityCallJs> getMapJs() {
        return mapJs;
    }

    public static class ViewPagerHolder {
        @ViewInject(R.id.isadpi_surface_video_content)
        public View videoContent;

        @ViewInject(R.id.isadpi_web_view)
        public FrameLayout webviewLayout;
        public AnswerWebView webView;

        @ViewInject(R.id.isadpi_new_video_content)
        public AnswerVideoView videoNew;

        public ViewPagerHolder(View view) {
            ViewUtils.inject(this, view);
            // The web view is built on the application context rather than the inflating context.
            // It fills webviewLayout, whose previous children are removed first.
            webView = new AnswerWebView(Up366Application.getGlobalContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(lp);
            webviewLayout.removeAllViews();
            webviewLayout.addView(webView);
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

}

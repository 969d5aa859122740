/*
 * Shows one exercise page in a WebView inside a fragment. The owner supplies the book chapter
 * tree, the catalog page, a JS-call target and the page address through the setters and
 * loadPage(url). When the view is built, the fragment creates a fresh AnswerWebView and an
 * AnswerJSInterface bound to those values. It exposes the interface to page scripts as "jsObj" and
 * registers it on the event bus. loadPage then picks between a remote URL, an error or paywall
 * notice, and the local file. The web view is destroyed with the fragment's view, after which
 * loadPage does nothing.
 */
package com.up366.mobile.flipbook.gjsbook.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.up366.common.bus.DownloadEvent;
import com.up366.common.log.LogLevel;
import com.up366.common.log.Logger;
import com.up366.common.utils.EventBusUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogPage;
import com.up366.logic.homework.logic.markservice.util.StringUtil;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;
import com.up366.mobile.R;
import com.up366.mobile.Up366Application;
import com.up366.mobile.common.ui.baseui.BaseFragment;
import com.up366.mobile.flipbook.gjsbook.exercise.video.AnswerVideoView;
import com.up366.mobile.flipbook.gjsbook.exercise.viewpager.IAnswerJsCallActivity;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerJSInterface;
import com.up366.mobile.flipbook.gjsbook.exercise.webview.AnswerWebView;

import java.util.Arrays;

/**
 * page fragment
 *
 */
public class NewPageFragment extends BaseFragment {
    
    /**
     * Created in initView, not injected; null before onCreateView and after onDestroyView.
     */
    public AnswerWebView webView;
    
    @ViewInject(R.id.hbc_web_view)
    public FrameLayout webviewLayout;
    
    @ViewInject(R.id.hbc_new_video_content)
    public AnswerVideoView videoNew;
    
    @ViewInject(R.id.hbc_surface_video_content)
    public View videoContent;
    
    private CatalogPage page;
    private TreeBookChapter bookChapter;
    private IAnswerJsCallActivity callActivity;
    
    /**
     * Built with the page, call target and video views current at view creation, so the setters
     * must run before the view is created for it to see them.
     */
    public AnswerJSInterface jsInterface;
    
    /**
     * Last address passed to loadPage(String), kept so loadPage() can load it again once the web
     * view exists.
     */
    private String loadUrl;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBusUtils.register(this);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.html_book_content, null);
        ViewUtils.inject(this, v);
        initView();
        initViewData();
        return v;
    }

    private void initViewData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // The JS interface is registered on the bus separately in initView, so it is unregistered
        // here as well.
        EventBusUtils.unregister(jsInterface);
    }
    
    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Removed from its parent before destroy and then nulled, so a later loadPage returns
            // early instead of using a destroyed view.
            webviewLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private void initData() {
    }
    
    private void initView() {        
        // webview处理
        webView = new AnswerWebView(Up366Application.getGlobalContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webviewLayout.removeAllViews();
        webviewLayout.addView(webView);
        // 初始化js对象
        if (jsInterface != null) {
            EventBusUtils.unregister(jsInterface);
        }
        jsInterface = new AnswerJSInterface(page, webView, callActivity, videoContent, videoNew, getActivity());
        EventBusUtils.register(jsInterface);
        webView.addJavascriptInterface(jsInterface, "jsObj");
        
        loadPage();
    }
    
    // 设置加载地址等
    public void loadPage(String url) {
        loadUrl = url;
        loadPage();
    }
    
    public void loadPage() {
        // Loads nothing until the chapter tree, a non-empty address and the web view are all
        // present; loadPage(url) can be called early and this no-argument form called again later.
        if(bookChapter == null || StringUtil.isEmptyOrNull(loadUrl) || webView == null)
            return;
        
        String pageHtml = loadUrl;
        
        // 设置url地址并初始化js回调
        jsInterface.setHtmlPath(pageHtml);
        // The path and callbacks are set on the interface before loading so the page's scripts
        // meet a ready object.
        jsInterface.initCallBack();
        
        Logger.debug("speech - page path : " + pageHtml);
        // Addresses starting with "http" load directly, with no file or purchase check.
        if (pageHtml != null && pageHtml.startsWith("http")) {
            webView.loadUrl(pageHtml);
        } else {
            if (!FileHelper.isFileExists(pageHtml)) {
                // Builds a copy of the path with a space after every character, used only in the
                // verbose-log message below.
                char[] chars = pageHtml.toCharArray();
                char[] cc = new char[chars.length * 2];
                Arrays.fill(cc, ' ');
                for(int idx = 0; idx < chars.length; idx++) {
                   cc[idx * 2] = chars[idx];        
                }
                
                // Outside verbose logging, a bundled asset page is shown instead; download state 4
                // on the content parent page selects the redownload page.
                if(Logger.LOG_LEVEL != LogLevel.LogLevelVerbose) {
                    if(page.getContentPPage() != null && page.getContentPPage().obj.getDownState() == 4) // 该资源需要重新下载
                        webView.loadUrl("file:///android_asset/error_need_redown.html");
                    else
                        webView.loadUrl("file:///android_asset/error_no_down.html");
                } else {
                    String html = "<h1 color='0x8888ff'>文件 \"" + String.valueOf(cc) + "\" 不见了</h1>";
                    // A random number string is used as the base URL for the inline HTML.
                    webView.loadDataWithBaseURL(""+Math.random(), html, "text/html", "UTF-8", null);
                }
                Logger.info("文件不存在：" + pageHtml);
            } else if (!BuyStateUtil.hasBuy(bookChapter.getBook(), page.getContentPPage().obj)) {
                String html = "<center><h1 style='color:#8888ff;'>本章为收费章节</h1></center>";
                webView.loadDataWithBaseURL(""+Math.random(), html, "text/html", "UTF-8", null);
            } else {
                String fileUrl = "file:///" + pageHtml;
                
                webView.loadUrl(fileUrl);
            }
        }
    }
    
    public void onEventMainThread(DownloadEvent e) {
    }

    public void setBookChapter(TreeBookChapter bookChapter) {
        this.bookChapter = bookChapter;
    }

    public void setCallActivity(IAnswerJsCallActivity callActivity) {
        this.callActivity = callActivity;
    }

    public void setPage(CatalogPage page) {
        this.page = page;
    }
}

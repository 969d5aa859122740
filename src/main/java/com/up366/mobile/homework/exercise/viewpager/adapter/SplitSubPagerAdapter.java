/*
 * Pages the sub-questions of a combined question, one DetailWebView per page, taking WebViews from
 * a shared queue and returning them to it. initData takes the page's bottom question list.
 * instantiateItem gives each view a new JS interface for its question and loads the page's top
 * URL. destroyItem and destroy blank the views and queue them again. setQueue must run before any
 * page is created, and curPosition selects the page that JS calls reach.
 */
package com.up366.mobile.homework.exercise.viewpager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.up366.logic.homework.PagerData;
import com.up366.logic.homework.logic.engine.page.QuestionDTO;
import com.up366.mobile.Up366Application;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.exercise.webview.DetailWebView;
import com.up366.mobile.homework.exercise.webview.HWJSInterface;
import com.up366.mobile.homework.exercise.webview.PData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 组合题下方的小题, 每题一个 WebView(取自共享的 WebView 池)
 */
public class SplitSubPagerAdapter extends PagerAdapter {
    private final Context context;
    private final SplitPagerAdapter.ItemHolder holder;
    private final ISplitCallActivityBack callActivityBack;
    /**
     * Live pages keyed by position. Only views in this map are recycled, found by callCurJSMethod
     * or checked for loading.
     */
    private final SparseArray<DetailWebView> views = new SparseArray<>();
    private LinkedList<WebView> queue;
    private PagerData pagerData;
    private List<QuestionDTO> questions = new ArrayList<>();
    private int curPosition;

    public SplitSubPagerAdapter(Context context, SplitPagerAdapter.ItemHolder holder, ISplitCallActivityBack callActivityBack) {
        this.context = context;
        this.holder = holder;
        this.callActivityBack = callActivityBack;
    }

    public void setQueue(LinkedList<WebView> queue) {
        this.queue = queue;
    }

    /**
     * 清空已有的小题页
     */
    public void initWebPages() {
        destroy();
        curPosition = 0;
    }

    public void initData(PagerData pagerData) {
        this.pagerData = pagerData;
        questions = pagerData.getPageData().getBottomDatas();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A queued WebView is reused only when the queue holds at least eight; below that a new
        // one is built on the application context. E.g. with five queued, a new view is made and
        // the five stay in the queue.
        DetailWebView web = queue.size() >= 8 ? (DetailWebView) queue.poll()
                : new DetailWebView(Up366Application.getGlobalContext());
        HWJSInterface jsObj = new HWJSInterface(holder, callActivityBack, 1, context);
        // Each page gets a new interface object registered under the name "jsObj". It is also
        // stored on the view, which forwards page-loaded notifications to it.
        web.addJavascriptInterface(jsObj, "jsObj");
        web.setJsObj(jsObj);
        QuestionDTO question = questions.get(position);
        jsObj.initParams(position, pagerData, new PData(question.getQuestion().getQuestionType(), question.getJson()),
                question.getQuestion());
        web.loadUrl(pagerData.getTopUrl());
        container.addView(web);
        views.put(position, web);
        return web;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position rather than taken from object. Positions not in the
        // map are ignored.
        DetailWebView web = views.get(position);
        if (web != null) {
            views.remove(position);
            recycle(web);
        }
    }

    /**
     * The view is detached, blanked with about:blank and its history cleared before it is queued,
     * so the next page does not show the previous question.
     */
    private void recycle(DetailWebView web) {
        if (web.getParent() != null)
            ((ViewGroup) web.getParent()).removeView(web);
        web.loadUrl("about:blank");
        web.clearHistory();
        queue.add(web);
    }

    public void setCurPosition(int position) {
        curPosition = position;
    }

    public int getCurPosition() {
        return curPosition;
    }

    public void callCurJSMethod(String method) {
        DetailWebView web = views.get(curPosition);
        if (web != null)
            web.callJSMethod(method);
    }

    public boolean isCurSubPageLoaded() {
        DetailWebView web = views.get(curPosition);
        // Returns true when no page exists at the current position, so an empty slot reads as
        // loaded.
        return web == null || web.isPageLoaded();
    }

    /**
     * WebView 放回池中
     */
    public void destroy() {
        // Recycles every live page and empties the map. initWebPages calls this before a new
        // question set and then resets the current position to 0.
        for (int i = 0; i < views.size(); i++)
            recycle(views.valueAt(i));
        views.clear();
    }
}

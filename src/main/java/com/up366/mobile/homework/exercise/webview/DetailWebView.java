/*
 * A WebView with JavaScript on and file-URL scripting restricted. It tracks whether its current
 * page has finished loading and notifies its HWJSInterface when it has. The flag is cleared when
 * each page starts and set when it finishes. JS calls are posted to the main thread as javascript:
 * URLs.
 */
package com.up366.mobile.homework.exercise.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;

/**
 * 答题页 WebView: 页面加载完成后通知 jsObj; callJSMethod 可在任意线程调用
 */
public class DetailWebView extends WebView {
    private HWJSInterface jsObj;
    private boolean pageLoaded;

    @SuppressLint("SetJavaScriptEnabled")
    public DetailWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // File URLs may load, but script in them gets no access to other file URLs or to other
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Blank loads used during recycling leave pageLoaded false and do not notify
                // jsObj.
                if ("about:blank".equals(url))
                    return;
                pageLoaded = true;
                if (jsObj != null)
                    jsObj.onPageLoaded();
            }
        });
    }

    public HWJSInterface getJsObj() {
        return jsObj;
    }

    public void setJsObj(HWJSInterface jsObj) {
        this.jsObj = jsObj;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    public void callJSMethod(final String method) {
        TaskUtils.postMainTask(new Task() {
            @Override
            public void run() throws Exception {
                // Posting to the main task keeps WebView access on the main thread, which is why
                // any thread may call this. The method must be a complete JS expression such as
                // fn().
                loadUrl("javascript:" + method);
            }
        });
    }
}

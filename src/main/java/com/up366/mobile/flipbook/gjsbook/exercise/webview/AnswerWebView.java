package com.up366.mobile.flipbook.gjsbook.exercise.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of a book page: scripts on, local files allowed. It knows whether its page has
 * finished loading and keeps a native video view over the page in step with scrolling.
 */
public class AnswerWebView extends WebView {

    public interface IOnFinishedInterface {
        void onFinish();
    }

    private boolean pageHasLoaded;
    private boolean hasStop;
    private IOnFinishedInterface onFinishedInterface;
    private View videoContent;

    @SuppressLint("SetJavaScriptEnabled")
    public AnswerWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageHasLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageHasLoaded = true;
                if (onFinishedInterface != null) {
                    onFinishedInterface.onFinish();
                }
            }
        });
    }

    public boolean isPageHasLoaded() {
        return pageHasLoaded;
    }

    /**
     * A stopped view (a recycled pager page) loads nothing.
     */
    public void loadUrlInQueue(String url, int position) {
        if (!hasStop) {
            loadUrl(url);
        }
    }

    public void setHasStop(boolean hasStop) {
        this.hasStop = hasStop;
    }

    public void setOnFinishedInterface(IOnFinishedInterface onFinishedInterface) {
        this.onFinishedInterface = onFinishedInterface;
    }

    public void setVideoContent(View videoContent) {
        this.videoContent = videoContent;
    }

    /**
     * The video view's margins are its place in the page; scrolling the page moves it along.
     */
    public void setVideoPosition(int left, int top) {
        refreshVideoPosition();
    }

    public void refreshVideoPosition() {
        if (videoContent != null) {
            videoContent.setTranslationX(-getScrollX());
            videoContent.setTranslationY(-getScrollY());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshVideoPosition();
    }
}

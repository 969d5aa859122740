// Replacement for the pullrefreshlibrary PullRefreshLayout, written for this project: pull-down refresh around one content child.
package com.ylw.pullrefreshlibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullRefreshLayout extends ViewGroup {

    public interface OnPullDownListener {
        void onRefresh();
    }

    public interface OnScrollBottomListener {
        void onScrollBottom();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /** The header above the content: a state line and the last refresh time. */
    public static class RefreshView extends LinearLayout {
        final TextView state;
        private final TextView time;

        public RefreshView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            state = new TextView(context);
            state.setTextColor(Color.DKGRAY);
            state.setText("下拉刷新");
            time = new TextView(context);
            time.setTextColor(Color.GRAY);
            state.setGravity(Gravity.CENTER);
            time.setGravity(Gravity.CENTER);
            addView(state);
            addView(time);
        }

        public void setRefreshTime(String refreshTime) {
            time.setText("上次刷新：" + refreshTime);
        }
    }

    private final RefreshView refreshView;
    private final int touchSlop;
    private View contentView;
    private OnPullDownListener onPullDownListener;
    private OnScrollBottomListener onScrollBottomListener;
    private OnCompleteListener onCompleteListener;
    private boolean enable = true;
    private boolean refreshing;
    private boolean dragging;
    private boolean atBottom;
    private float downY;
    private int offset;

    /** Tells the scroll-bottom listener each time the content reaches its end by scrolling. */
    private final OnScrollChangeListener scrollWatcher = new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            boolean bottom = v.canScrollVertically(-1) && !v.canScrollVertically(1);
            if (bottom && !atBottom && onScrollBottomListener != null) {
                onScrollBottomListener.onScrollBottom();
            }
            atBottom = bottom;
        }
    };

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshView = new RefreshView(context);
        addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RefreshView getRefreshView() {
        return refreshView;
    }

    public void setOnPullDownListener(OnPullDownListener l) {
        onPullDownListener = l;
    }

    public void setOnScrollBottomListener(OnScrollBottomListener l) {
        onScrollBottomListener = l;
    }

    public void setOnCompleteListener(OnCompleteListener l) {
        onCompleteListener = l;
    }

    /** Names the view whose scroll position decides when a pull may start (a WebView inside a pager). */
    public void setContentView(WebView webView) {
        contentView = webView;
        webView.setOnScrollChangeListener(scrollWatcher);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Ends the refresh: on the next frame the header goes away and the complete listener is told. */
    public void complete() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                setOffset(0);
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }
        });
    }

    private View getContentView() {
        if (contentView != null) {
            return contentView;
        }
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setOffset(int offset) {
        this.offset = offset;
        int h = refreshView.getMeasuredHeight();
        refreshView.state.setText(refreshing ? "正在刷新..." : offset >= h ? "释放立即刷新" : "下拉刷新");
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        if (child != refreshView) {
            child.setOnScrollChangeListener(scrollWatcher);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(refreshView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int w = 0, h = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            w = Math.max(w, child.getMeasuredWidth());
            h = Math.max(h, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = refreshView.getMeasuredHeight();
        refreshView.layout(0, offset - h, w, offset);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, offset, w, offset + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View target = getContentView();
                if (ev.getY() - downY > touchSlop && (target == null || !target.canScrollVertically(-1))) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, (int) ((ev.getY() - downY) / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= refreshView.getMeasuredHeight() && onPullDownListener != null) {
                    refreshing = true;
                    setOffset(refreshView.getMeasuredHeight());
                    onPullDownListener.onRefresh();
                } else {
                    setOffset(0);
                }
                return true;
        }
        return false;
    }
}

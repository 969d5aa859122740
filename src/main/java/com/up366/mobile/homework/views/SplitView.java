/*
 * Stacks four children vertically: a video header sized by its aspect ratio, the question stem, a
 * 28 dp drag bar and the sub-question pager. The height below the header is split between stem and
 * pager by ratio. initViewState chooses which parts show, and dragging the bar sets ratio within
 * 0.1 to 0.9 and lays out again. Every touch-down toggles the activity menu, and only a down
 * inside the bar starts a drag that this view intercepts. The header counts as full screen once it
 * has moved to another parent, and it then takes no height here.
 */
package com.up366.mobile.homework.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.common.utils.DPUtils;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.exercise.viewpager.adapter.VideoHelper;

/**
 * 一页答题页: 自上而下为视频(第一个子 View)、题干、拖动条、小题; 拖动条调整题干与小题的高度比例
 */
public class SplitView extends ViewGroup {

    public interface IOnVideoAlphaChange {
        /**
         * @param alpha 254 表示视频完全显示
         */
        void onChange(int alpha);
    }

    /**
     * These are bound by child index in onFinishInflate, so the layout must declare them in this
     * order, with the third child a TextView.
     */
    private View head, top, pager;
    private TextView drag;
    private boolean video, showTop, bottom, locked, dragging;
    /**
     * The stem's share of the space below the header, after the bar's height is removed.
     * initViewState stores it as given; setSplitViewRatio clamps it.
     */
    private float ratio = 1f;
    /**
     * Width over height of the video. E.g. 1080 px wide at 16/9 gives a 607 px header.
     */
    private float videoWH = 16f / 9;
    private int subCount;
    private int position;
    private VideoHelper videoHelper;
    private ISplitCallActivityBack callActivityBack;
    private IOnVideoAlphaChange onVideoAlphaChange;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        head = getChildAt(0);
        top = getChildAt(1);
        drag = (TextView) getChildAt(2);
        pager = getChildAt(3);
    }

    public void setCallActivityBack(ISplitCallActivityBack callActivityBack) {
        this.callActivityBack = callActivityBack;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void initViewState(boolean video, boolean top, boolean bottom, float topRatio) {
        this.video = video;
        this.showTop = top;
        this.bottom = bottom;
        ratio = topRatio;
        head.setVisibility(video ? VISIBLE : GONE);
        this.top.setVisibility(top ? VISIBLE : GONE);
        drag.setVisibility(bottom ? VISIBLE : GONE);
        pager.setVisibility(bottom ? VISIBLE : GONE);
        // 254 is the interface's value for a fully shown video.
        if (video && onVideoAlphaChange != null)
            onVideoAlphaChange.onChange(254);
        requestLayout();
    }

    public void setSubPageCount(int count) {
        subCount = count;
    }

    public void setSubPage(int page) {
        // Shows page/count on the drag bar, e.g. "2/5".
        drag.setText(page + "/" + subCount);
    }

    public void setSmallPagerPosition(int position) {
        ((ViewPager) pager).setCurrentItem(position);
    }

    public void setSplitViewRatio(float ratio) {
        // The clamp keeps either the stem or the pager from being dragged fully shut.
        this.ratio = Math.max(0.1f, Math.min(0.9f, ratio));
        requestLayout();
    }

    /**
     * 题干被视频遮盖的比例; 视频在题干之上, 不遮盖
     */
    public float getAlphaPercent() {
        return 0f;
    }

    public void countLayout() {
        requestLayout();
    }

    public void setVideoHelper(VideoHelper videoHelper) {
        this.videoHelper = videoHelper;
    }

    public boolean hasVideo() {
        return video;
    }

    public boolean isExtendVideo() {
        return video && !isFullScreen();
    }

    public boolean isFullScreen() {
        return video && head.getParent() != this;
    }

    public void setOnVideoAlphaChange(IOnVideoAlphaChange onVideoAlphaChange) {
        this.onVideoAlphaChange = onVideoAlphaChange;
    }

    public void setVideoWH(float videoWH) {
        if (videoWH > 0 && !Float.isInfinite(videoWH))
            this.videoWH = videoWH;
        requestLayout();
    }

    public void lock() {
        // Each call flips the lock rather than setting it.
        locked = !locked;
    }

    public boolean isLock() {
        return locked;
    }

    private int headHeight(int width) {
        // Zero without a video or while the header sits in another parent, so the stack then
        // starts with the stem.
        return video && head.getParent() == this ? (int) (width / videoWH) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full spec size in both directions, whatever the mode.
        setMeasuredDimension(width, height);
        int headH = headHeight(width);
        int rest = Math.max(0, height - headH);
        int dragH = bottom ? DPUtils.dp2px(28f) : 0;
        // Example: height 1000, no header, an 84 px bar, ratio 0.4 gives a stem of (1000-84)*0.4 =
        // 366 and a pager of 550. Without bottom the stem takes all the rest; with bottom but no
        // stem, the stem gets 0.
        int topH = bottom ? (int) ((rest - dragH) * (showTop ? ratio : 0)) : rest;
        measure(head, width, headH);
        measure(top, width, topH);
        measure(drag, width, dragH);
        measure(pager, width, Math.max(0, rest - dragH - topH));
    }

    private void measure(View child, int width, int height) {
        // Children no longer attached here, such as a header moved out for full screen, are not
        // measured.
        if (child.getParent() == this)
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Visible children are placed in child order at their measured heights, and GONE ones take
        // no space. Afterwards this page's title alpha is sent, which is 255 while getAlphaPercent
        // returns 0.
        int y = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.layout(0, y, r - l, y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }
        if (callActivityBack != null)
            callActivityBack.setTitleAlpha(false, position, (int) ((1 - getAlphaPercent()) * 255));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback stops when the page leaves the window, unless the video is playing in full
        // screen elsewhere.
        if (videoHelper != null && !isFullScreen())
            videoHelper.stop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (callActivityBack != null)
                callActivityBack.toggleMenu();
            // A drag begins only when the bottom part is shown and the down lands within the bar's
            // vertical span. Returning true then takes the gesture from the children.
            dragging = bottom && ev.getY() >= drag.getTop() && ev.getY() <= drag.getBottom();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return false;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int headH = headHeight(getWidth());
            // The ratio is the finger's distance below the header over the space left after the
            // header and bar; Math.max avoids dividing by zero. E.g. no header, height 1000, bar
            // 84, y 458 gives 458/916 = 0.5.
            setSplitViewRatio((ev.getY() - headH) / Math.max(1, getHeight() - headH - drag.getHeight()));
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}

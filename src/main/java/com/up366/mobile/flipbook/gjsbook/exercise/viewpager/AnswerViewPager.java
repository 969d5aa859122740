/*
 * Filters touch events before ViewPager handles them. With scrolling off, ViewPager gets no events
 * at all; with a direction disabled, moves in that direction are withheld from it. The horizontal
 * distance of each event is measured from the last ACTION_DOWN position.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swipes can be turned off altogether or per direction. A left swipe that can't
 * turn the page goes to the page script when it registered EVT_LEFT_SLIDER.
 */
public class AnswerViewPager extends ViewPager {

    public interface OnSlideLeftInterface {
        boolean hasRegisterEvent(String eventName);

        void onSlideLeft();
    }

    private boolean scrollable = true;
    private boolean leftDisabled;
    private boolean rightDisabled;
    private float downX;
    private OnSlideLeftInterface onSlideLeft;

    public AnswerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableLeftSlide(boolean disable) {
        leftDisabled = disable;
    }

    public void disableRightSlide(boolean disable) {
        rightDisabled = disable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setOnSlideLeft(OnSlideLeftInterface onSlideLeft) {
        this.onSlideLeft = onSlideLeft;
    }

    private boolean blocked(MotionEvent ev) {
        // ACTION_DOWN always passes through, so ViewPager sees the start of each gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        float dx = ev.getX() - downX;
        // A left swipe cannot turn the page when left swipes are off, there is no adapter, or the
        // last page is showing; for example, on page 4 of 5 with left swipes enabled, it can turn.
        boolean cannotTurn = leftDisabled || getAdapter() == null || getCurrentItem() == getAdapter().getCount() - 1;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx < 0 && cannotTurn && onSlideLeft != null
                && onSlideLeft.hasRegisterEvent("EVT_LEFT_SLIDER")) {
            onSlideLeft.onSlideLeft();
        }
        // Up and cancel always pass through, so ViewPager can finish or settle a gesture even
        // after blocked moves.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        // A negative dx means the finger moved left; a move with dx of exactly 0 is never blocked.
        return (dx < 0 && leftDisabled) || (dx > 0 && rightDisabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // blocked runs only while scrolling is on, and ViewPager sees the event only when it is
        // not blocked.
        return scrollable && !blocked(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && !blocked(ev) && super.onTouchEvent(ev);
    }
}

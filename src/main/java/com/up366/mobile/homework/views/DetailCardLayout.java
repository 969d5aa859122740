/*
 * A frame that shows or hides the answer-card panel on toggle and keeps the activity's title alpha
 * in step with it.
 */
package com.up366.mobile.homework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;

/**
 * 答题卡的弹出层: toggle 打开/收起, 禁用后不再打开
 */
public class DetailCardLayout extends FrameLayout {
    private ISplitCallActivityBack callActivityBack;
    private boolean expend;

    public DetailCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallActivityBack(ISplitCallActivityBack callActivityBack) {
        this.callActivityBack = callActivityBack;
    }

    /**
     * @return 0 收起, 1 打开
     */
    public int getState() {
        return expend ? 1 : 0;
    }

    public boolean isExpend() {
        return expend;
    }

    public void toggle() {
        // When disabled the panel can still close but can never open.
        if (!isEnabled() && !expend)
            return;
        expend = !expend;
        setVisibility(expend ? VISIBLE : GONE);
        if (callActivityBack != null)
            callActivityBack.setTitleAlpha(true, 0, expend ? 255 : callActivityBack.getCurPageAlpha());
    }

    /**
     * 答题卡距顶部的高度占比
     */
    public void setTogglePadding(float ratio) {
        // The top padding is a fraction of the current height. E.g. ratio 0.25 on an 800 px view
        // gives 200 px; before layout the height is 0, so no padding is added.
        setPadding(0, (int) (ratio * getHeight()), 0, 0);
    }
}

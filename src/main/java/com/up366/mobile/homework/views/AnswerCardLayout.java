/*
 * A RadioGroup that flows its children left to right in rows and wraps when the next child would
 * pass the right padding. onMeasure and onLayout make the same walk, margins included, so
 * placement matches the measured height. Each row is as tall as its tallest child, and a child as
 * wide as the content area ends up alone on its row.
 */
package com.up366.mobile.homework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 答题卡: 题号按行排列, 排满换行; 宽度占满的项(标题)独占一行
 */
public class AnswerCardLayout extends RadioGroup {

    public AnswerCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cast holds because RadioGroup's LayoutParams extends LinearLayout's, which are
            // margin params.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when it overflows and the row already holds something, so an
            // over-wide child still starts a row instead of leaving an empty one. E.g. width 300,
            // no padding, children 100 wide: three fit and the fourth starts the second row.
            if (x + cw > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowH;
                rowH = 0;
            }
            x += cw;
            rowH = Math.max(rowH, ch);
        }
        // Width always takes the spec size. Height is the total of the rows plus padding, resolved
        // against the spec.
        setMeasuredDimension(width, resolveSize(y + rowH + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x + cw > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowH;
                rowH = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += cw;
            rowH = Math.max(rowH, ch);
        }
    }
}

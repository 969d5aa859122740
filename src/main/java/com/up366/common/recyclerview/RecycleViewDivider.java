/*
 * Reserves a strip under each row and paints a divider in it. getItemOffsets adds height pixels
 * below every child, and onDraw fills that strip across the list's inner width, so both rely on
 * the same height.
 */
package com.up366.common.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line under every row of a vertical list; 1 px light grey unless height/color say otherwise.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int height = 1;

    public RecycleViewDivider(Context context) {
        paint.setColor(0xffe5e5e5);
    }

    public RecycleViewDivider height(int height) {
        this.height = height;
        return this;
    }

    public RecycleViewDivider color(int color) {
        paint.setColor(color);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Left and right stop at the list's padding, so the line does not run under it.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: height 2, child bottom 100 and bottom margin 4 give a rectangle from y 104
            // to 106, below the margin.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}

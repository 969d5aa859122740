/*
 * Measures every child to an exact column width and an unconstrained height, then sums the rows
 * into its own height. Layout places children left to right, starting a new row after every nums
 * children.
 */
package com.up366.mobile.exercise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children in a grid of setNums columns of equal width; each row is as high as its
 * highest child.
 */
public class GridViewLayout extends ViewGroup {

    private int nums = 1;

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNums(int nums) {
        this.nums = nums;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The column width uses integer division. For example, a width of 1000 with 3 columns
        // gives cells of 333, which leaves the last pixel column empty.
        int cellSpec = MeasureSpec.makeMeasureSpec(width / nums, MeasureSpec.EXACTLY);
        int height = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row's height is added when its last column is reached or at the last child, so a
            // partial final row still counts. For example, 5 children in 2 columns make rows of
            // children 0-1, 2-3 and 4.
            if (i % nums == nums - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        // resolveSize caps the summed height at an AT_MOST limit, or replaces it with an EXACTLY
        // one.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / nums;
        int top = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % nums) * cell;
            // Each child gets the cell width and its own measured height from the top of its row;
            // the next row starts below the tallest child of this one.
            child.layout(left, top, left + cell, top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % nums == nums - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}

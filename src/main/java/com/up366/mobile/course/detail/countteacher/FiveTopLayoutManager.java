/*
 * A RecyclerView layout manager that places at most the first five items side by side in one row,
 * each in a column a fifth of the width. Later items are never laid out.
 */
package com.up366.mobile.course.detail.countteacher;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the first five items side by side in one row, each a fifth of the width.
 */
public class FiveTopLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() / 5;
        for (int i = 0; i < Math.min(getItemCount(), 5); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            // Counting the other four fifths as used leaves each child one column to measure in;
            // at a width of 1080 pixels that is 216.
            measureChildWithMargins(view, getWidth() - width, 0);
            layoutDecorated(view, i * width, 0, (i + 1) * width, getDecoratedMeasuredHeight(view));
        }
    }
}

package com.up366.mobile.course.detail.countteacher;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A podium of the first three items: the first in the middle and highest, the second on the left
 * and the third on the right, each a third of the list's width.
 */
public class ThreeTopLayoutManager extends RecyclerView.LayoutManager {

    private static final int[] COLUMN = {1, 0, 2};

    public ThreeTopLayoutManager(RecyclerView recyclerView) {
        recyclerView.setNestedScrollingEnabled(false);
    }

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
        int width = getWidth() / 3;
        for (int i = 0; i < Math.min(getItemCount(), 3); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, getWidth() - width, 0);
            int height = getDecoratedMeasuredHeight(view);
            int top = i == 0 ? 0 : height / 5;
            layoutDecorated(view, COLUMN[i] * width, top, (COLUMN[i] + 1) * width, top + height);
        }
    }
}

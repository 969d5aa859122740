/*
 * Fills a FlowLayout with one child per adapter position and marks each child selected or not from
 * the adapter. setAdapter links the adapter back to this layout, rebuilds every child and applies
 * the selection, and later selection changes come back through showSelection. A click on a child
 * goes to the registered tag listener with that child's position.
 */
package com.up366.mobile.vcourse.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout filled from a TagAdapter; selected tags are drawn in the selected state.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(getTagView(adapter, i));
        }
        showSelection();
    }

    /**
     * The type parameter lets the item from getItem be passed back to getView of the same adapter.
     * The listener field is read at click time, so a listener set after setAdapter still gets
     * clicks.
     */
    private <T> View getTagView(TagAdapter<T> adapter, final int position) {
        View view = adapter.getView(this, position, adapter.getItem(position));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            }
        });
        return view;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /**
     * Child index i is taken as adapter position i, which holds because setAdapter adds the
     * children in position order.
     */
    void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(adapter.isSelected(i));
        }
    }
}

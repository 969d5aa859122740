/*
 * Draws the date header of the first visible row over the list so it stays pinned at the top. It
 * walks back to the nearest TYPE_TIME row and uses that row's view if it is on screen, or else
 * binds a cached holder. When the row after the top one is also a header, the pinned copy is
 * shifted up.
 */
package com.up366.mobile.course.detail.homework.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pins the nearest date header (HwListAdpter.TYPE_TIME) at or above the first visible row to the
 * top of the list; the next header pushes it up.
 */
public class FloatHwTimeItem extends RecyclerView.ItemDecoration {

    private final Paint p = new Paint();
    private RecyclerView.ViewHolder holder;

    public FloatHwTimeItem() {
        p.setColor(0x33AAAAAA);
        p.setStrokeWidth(1.0F);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (state.isPreLayout() || parent.getChildCount() == 0) {
            return;
        }
        View topChild = parent.getChildAt(0);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(topChild);
        if (position == RecyclerView.NO_POSITION || adapter.getItemViewType(position) != HwListAdpter.TYPE_TIME
                && adapter.getItemViewType(position) != 1) {
            return;
        }
        int v = position;
        // The walk back stops at position 0 even if that row is not a header.
        while (v > 0 && adapter.getItemViewType(v) != HwListAdpter.TYPE_TIME) {
            v--;
        }
        View header = parent.getLayoutManager().findViewByPosition(v);
        if (header == null) {
            // The holder is created once and rebound on each draw, so an off-screen header needs
            // no new view each frame.
            if (holder == null) {
                holder = adapter.createViewHolder(parent, HwListAdpter.TYPE_TIME);
            }
            adapter.bindViewHolder(holder, v);
            header = holder.itemView;
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, parent.getWidth(), header.getMeasuredHeight());
        }
        int top = 0;
        if (position + 1 < adapter.getItemCount() && adapter.getItemViewType(position + 1) == HwListAdpter.TYPE_TIME) {
            // This pushes the pinned header up by the overlap: with a 40-pixel header and a top
            // row ending at 25, top is -15.
            top = Math.min(0, topChild.getBottom() - header.getMeasuredHeight());
        }
        // save and restore keep the translation away from anything drawn later.
        c.save();
        c.translate(0, top);
        header.draw(c);
        c.drawLine(0, header.getHeight(), header.getWidth(), header.getHeight(), p);
        c.restore();
    }
}

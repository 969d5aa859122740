/*
 * Draws a sticky header at the top of the activity list: the time row that heads the first visible
 * activity, pushed upward as the next time row arrives. onDrawOver finds that time row by scanning
 * back from the first visible position, works out a vertical offset and draws the row's view onto
 * the canvas. getHolderView returns the row's on-screen view, or else builds, binds, measures and
 * lays out one off-screen, cached by the item's hashCode. The adapter is cast to ActListAdapter.
 */
package com.up366.mobile.course.detail.active.main.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.up366.logic.course.db.CourseAct;

import java.util.List;

public class FloatActTimeItem extends RecyclerView.ItemDecoration {


    /**
     * Translucent grey 1px line drawn under the header.
     */
    private Paint p;
    /**
     * hashCode of the item last bound into holderView, used to skip rebinding.
     */
    private int holderObj;
    private View holderView;


    public FloatActTimeItem() {
        p = new Paint();
        p.setColor(0x33AAAAAA);
        p.setStrokeWidth(1.0F);
    }



    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //RecyclerView的当前状态是预布局时
        if (state.isPreLayout() || parent.getChildCount() == 0) {
            // Nothing to draw during pre-layout or with an empty list.
            return;
        }
        View topChild = parent.getChildAt(0);
        RecyclerView.Adapter adapter = parent.getAdapter();
        //获取第一个可见元素的position
        int position = parent.getChildAdapterPosition(topChild);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int type = adapter.getItemViewType(position);
        // When the first visible row has view type 3, no header is drawn.
        if (type == 3) {
            return;
        }
        List<CourseAct> acts = ((ActListAdapter) adapter).getDatas();
        CourseAct act = acts.get(position);
        // Stays 1 when no time row is found at or above the first visible position.
        int v = 1;
        if (act.getViewType() == ActListAdapter.TYPE_TIME) {
            v = position;
        } else {
            for (int i = position - 1; i >= 0; i--) {
                CourseAct act1 = acts.get(i);
                if (act1.getViewType() == ActListAdapter.TYPE_TIME) {
                    v = i;
                    break;
                }
            }
        }

        // childAtTop holds the top child's bottom edge and childAtBottom its top edge, raised to 0
        // if negative.
        int childAtTop = topChild.getBottom();
        int childAtBottom = topChild.getTop();
        if (childAtBottom < 0) {
            childAtBottom = 0;
        }
        if (acts.size() > position + 1) {
            int nextViewType = acts.get(position + 1).getViewType();
            // When the next row is a time row, the header moves up by how far its height exceeds
            // the top child's bottom: bottom 30, header 80 gives -50, so it slides 50px off
            // screen; bottom 100 gives 20, clamped to 0.
            if (nextViewType == ActListAdapter.TYPE_TIME) {
                View nextTopView = getHolderView(parent, v);
                //获取nextTopView的顶部在y轴的坐标
                int nextTop = childAtTop - nextTopView.getMeasuredHeight();
                if (nextTop > 0) {
                    nextTop = 0;
                }
                childAtBottom = nextTop;
            }
        }
        // Keeps the header from ever being drawn below the top of the list.
        if (childAtBottom > 0) {
            childAtBottom = 0;
        }
        c.save();
        //将画布的起始位置移到（0，top）点
        c.translate(0, childAtBottom);
        //将HolderView绘制到Canvas上
        View holderView = getHolderView(parent, v);
        holderView.draw(c);
        //画下间隔线,因为和数据不是一一对应,所以采用画 View 底部
        c.drawLine(0, holderView.getHeight(), holderView.getWidth(), holderView.getHeight(), p);
        //同时要记得还原画布的位置
        c.restore();
    }


    /**
     * 获取对应position的HolderView
     *
     * @return Item中的View
     */
    private View getHolderView(RecyclerView parent, int position) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        View view = layoutManager.findViewByPosition(position);
        //如果view不为null，表示当前position的view已经在屏幕上
        if (view != null) {
            return view;
        }
        //要复用同一个ViewHolder，避免在同一个View多次调用bindView()
        RecyclerView.Adapter adapter = parent.getAdapter();
        List<CourseAct> acts = ((ActListAdapter) adapter).getDatas();
        CourseAct act = acts.get(position);
        // Reusing the cached view for the same item avoids creating and binding a holder on every
        // frame.
        if (act.hashCode() == holderObj) {
            return holderView;
        }
        holderObj = act.hashCode();
        int type = adapter.getItemViewType(position);
        //1.创建新的holder
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, type);
        //2.bind数据
        adapter.bindViewHolder(holder, position);
        View itemView = holder.itemView;
        //3.由于返回的view没有经过layout，此view的width、height为0，所以要手动layout
        //measure layout view
        itemView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        itemView.layout(0, 0, parent.getMeasuredWidth(), itemView.getMeasuredHeight());
        holderView = holder.itemView;
        return holderView;
    }
}

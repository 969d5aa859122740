/*
 * Draws a ring and a label for three cache states. State 0 draws a full white ring labelled "缓存".
 * State 1 draws a white arc that grows with progress and shows the percentage. State 2 draws a
 * full green ring labelled "已存".
 */
package com.up366.mobile.homework.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视频缓存按钮: 0 未缓存, 1 缓存中(显示进度), 2 已缓存
 */
public class VideoDownProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private int progress;

    public VideoDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width but at least 2 px. The oval is inset by it so the
        // ring stays inside the bounds.
        float w = getWidth(), h = getHeight(), stroke = Math.max(2, w / 12);
        oval.set(stroke, stroke, w - stroke, h - stroke);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(state == 2 ? Color.GREEN : Color.WHITE);
        // The arc starts at the top (-90°), and progress is a percentage at 3.6° per step. E.g. 25
        // draws a 90° quarter.
        canvas.drawArc(oval, -90, state == 1 ? progress * 3.6f : 360, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(h / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = state == 1 ? progress + "%" : state == 2 ? "已存" : "缓存";
        // The baseline sits h/9 below the centre so the h/3-sized text lands near the middle.
        canvas.drawText(text, w / 2, h / 2 + h / 9, paint);
    }
}

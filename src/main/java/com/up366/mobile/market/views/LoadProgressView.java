/*
 * Draws a circular progress ring sized to the view. setProgress stores the value and invalidates
 * the view, so the next onDraw paints the new arc from the top, clockwise.
 */
package com.up366.mobile.market.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring: 0-100 is the download (blue), 100-200 the unpacking (green).
 */
public class LoadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public LoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is an eighth of the width, at least 2 px, and the oval is inset by one
        // stroke. For example, width 80 gives stroke 10 and an oval from 10 to 70.
        float stroke = Math.max(2, getWidth() / 8f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        // Above 100 the colour switches and the sweep restarts: 150 sweeps 50% (180°) in green,
        // while exactly 100 is a full blue ring.
        paint.setColor(progress > 100 ? Color.rgb(0x2e, 0x9e, 0x4f) : Color.rgb(0x1e, 0x88, 0xe5));
        canvas.drawArc(oval, -90, 360 * (progress > 100 ? progress - 100 : progress) / 100f, false, paint);
    }
}

// Stand-in for the MPAndroidChart renderer, written for this project: base chart view; keeps the data and draws it with the legend, without animation or touch gestures.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float dp;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    protected T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public T getData() { return data; }

    /**
     * A null argument reaches data.notifyDataChanged() here and throws, unlike MPAndroidChart,
     * whose setData stores null and returns early.
     */
    public void setData(T data) {
        this.data = data;
        data.notifyDataChanged();
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** The stand-in draws the final state at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        float bottom = getHeight() - getPaddingBottom();
        if (legend.isEnabled()) {
            bottom -= drawLegend(canvas, bottom);
        }
        drawChart(canvas, new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), bottom));
    }

    protected abstract void drawChart(Canvas canvas, RectF area);

    /** Adds one legend item (label and colour) per data set; charts showing entries override it. */
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<?> set = (DataSet<?>) data.getDataSetByIndex(i);
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    private float drawLegend(Canvas canvas, float bottom) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        legendEntries(labels, colors);
        float form = legend.getFormSize() * dp;
        float textSize = legend.getTextSize() * dp;
        float height = Math.max(form, textSize) + 8 * dp;
        float x = getPaddingLeft() + 4 * dp;
        float cy = bottom - height / 2;
        for (int i = 0; i < labels.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, paint);
            x += form + 4 * dp;
            x += text(canvas, labels.get(i), x, cy + textSize / 3, legend.getTextSize(), Color.DKGRAY, Paint.Align.LEFT)
                    + legend.getXEntrySpace() * dp;
        }
        return height;
    }

    protected static String number(float v) {
        return Math.abs(v - Math.rint(v)) < 0.001f ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
    }

    /** Draws text of the given size in dp and answers its width. */
    protected float text(Canvas canvas, String s, float x, float y, float sizeDp, int color, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sizeDp * dp);
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(s, x, y, paint);
        return paint.measureText(s);
    }
}

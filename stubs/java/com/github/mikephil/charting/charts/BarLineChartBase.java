// Stand-in for the MPAndroidChart renderer, written for this project: base of the bar and line charts; draws the axes, labels and grid, and maps values into the chart area.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private static final float AXIS_TEXT = 10f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private int maxVisibleCount = 100;
    private float scaleX = 1f;
    private float zoomAnchor;
    protected RectF content;
    private float xLow, xHigh, yLow, yHigh;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    /** Values are written beside the entries only while there are at most this many. */
    public void setMaxVisibleValueCount(int count) { maxVisibleCount = count; }

    // Touch gestures are not part of the stand-in: these settings are accepted and change nothing.
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setMaxHighlightDistance(float distDp) { }

    /** Zooms in along x by scaleX, keeping the spot at pixel x where it is (the stand-in does not zoom along y). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.scaleX *= scaleX;
        zoomAnchor = getWidth() > 0 ? Math.min(1f, Math.max(0f, x / getWidth())) : 0f;
        invalidate();
    }

    /** Drops any zoom. */
    public void fitScreen() {
        scaleX = 1f;
        invalidate();
    }

    protected boolean drawValues() {
        // Here values show while the entry count is at most maxVisibleCount whatever the zoom;
        // MPAndroidChart allows them while the count is below maxVisibleCount times the current x
        // scale.
        return data.isDrawValuesEnabled() && data.getEntryCount() <= maxVisibleCount;
    }

    protected float px(float x) { return content.left + (x - xLow) / (xHigh - xLow) * content.width(); }
    protected float py(float y) { return content.bottom - (y - yLow) / (yHigh - yLow) * content.height(); }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        Float min = axisLeft.getAxisMinimum(), max = axisLeft.getAxisMaximum();
        yLow = min != null ? min : data.getYMin();
        yHigh = max != null ? max : data.getYMax() + (data.getYMax() - yLow) * axisLeft.getSpaceTop() / 100f;
        if (yHigh <= yLow) {
            yHigh = yLow + 1;
        }
        float full = data.getXMax() - data.getXMin() + 1, visible = full / scaleX;
        xLow = data.getXMin() - 0.5f + zoomAnchor * (full - visible);
        xHigh = xLow + visible;

        // Only the left axis's minimum, maximum, label count and granularity set the y scale, and
        // the right axis writes its labels at those same values. In MPAndroidChart each y axis is
        // scaled by its own settings.
        int n = Math.max(2, axisLeft.getLabelCount());
        float step = (yHigh - yLow) / (n - 1);
        if (step < axisLeft.getGranularity()) {
            step = axisLeft.getGranularity();
        }
        int count = (int) ((yHigh - yLow) / step + 1.001f);
        paint.setTextSize(AXIS_TEXT * dp);
        float labelWidth = 0;
        for (int i = 0; i < count; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(axisLeft.label(yLow + i * step)) + 6 * dp);
        }
        content = new RectF(area.left + (axisLeft.isEnabled() ? labelWidth : 4 * dp), area.top + 8 * dp,
                area.right - (axisRight.isEnabled() ? labelWidth : 4 * dp), area.bottom - AXIS_TEXT * dp - 8 * dp);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp);
        for (int i = 0; i < count; i++) {
            float v = yLow + i * step;
            if (axisLeft.isDrawGridLinesEnabled()) {
                line(canvas, content.left, py(v), content.right, py(v), 0xFFE0E0E0);
            }
            if (axisLeft.isEnabled()) {
                text(canvas, axisLeft.label(v), content.left - 3 * dp, py(v) + AXIS_TEXT * dp / 3, AXIS_TEXT, Color.DKGRAY, Paint.Align.RIGHT);
            }
            if (axisRight.isEnabled()) {
                text(canvas, axisRight.label(v), content.right + 3 * dp, py(v) + AXIS_TEXT * dp / 3, AXIS_TEXT, Color.DKGRAY, Paint.Align.LEFT);
            }
        }
        if (xAxis.isEnabled()) {
            float xStep = (xHigh - xLow) / Math.max(1, xAxis.getLabelCount());
            float g = xAxis.getGranularity();
            if (g > 0) {
                xStep = (float) Math.ceil(xStep / g) * g;
            }
            float from = Math.max(xLow, data.getXMin()), to = Math.min(xHigh, data.getXMax());
            for (float v = (float) Math.ceil(from / xStep) * xStep; v <= to; v += xStep) {
                if (xAxis.isDrawGridLinesEnabled()) {
                    line(canvas, px(v), content.top, px(v), content.bottom, 0xFFE0E0E0);
                }
                text(canvas, xAxis.label(v), px(v), content.bottom + AXIS_TEXT * dp + 4 * dp, AXIS_TEXT, Color.DKGRAY, Paint.Align.CENTER);
            }
            line(canvas, content.left, content.bottom, content.right, content.bottom, xAxis.getAxisLineColor());
        }
        if (axisLeft.isEnabled()) {
            line(canvas, content.left, content.top, content.left, content.bottom, axisLeft.getAxisLineColor());
        }
        if (axisRight.isEnabled()) {
            line(canvas, content.right, content.top, content.right, content.bottom, axisRight.getAxisLineColor());
        }
        canvas.save();
        canvas.clipRect(content.left, area.top, content.right, content.bottom);
        drawSeries(canvas);
        canvas.restore();
    }

    protected abstract void drawSeries(Canvas canvas);

    private void line(Canvas canvas, float x1, float y1, float x2, float y2, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}

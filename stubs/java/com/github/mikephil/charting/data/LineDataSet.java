// Stand-in for the MPAndroidChart renderer, written for this project: a line series: drawing mode, width, point circles. Highlight and fill are not drawn by the stand-in.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * Only two of MPAndroidChart's modes exist here, so stepped and horizontal Bézier lines cannot
     * be chosen.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float cubicIntensity = 0.2f;
    private boolean drawCircles = true;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int circleColor = 0xFF5B9BD5;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) { this.mode = mode; }
    public Mode getMode() { return mode; }
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    public float getCubicIntensity() { return cubicIntensity; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setLineWidth(float dp) { lineWidth = dp; }
    public float getLineWidth() { return lineWidth; }
    public void setCircleRadius(float dp) { circleRadius = dp; }
    public float getCircleRadius() { return circleRadius; }
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }
    public void setFillFormatter(IFillFormatter formatter) { }
}

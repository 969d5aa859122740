// Stand-in for the MPAndroidChart renderer, written for this project: a y axis; its labels are drawn outside the chart area, the one position there is.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) { }
    /** The stand-in always draws exactly count labels. */
    public void setLabelCount(int count, boolean force) { setLabelCount(count); }
    /** Room above the highest value, in percent of the range, when no maximum is set. */
    public void setSpaceTop(float percent) { spaceTop = percent; }
    public float getSpaceTop() { return spaceTop; }
}

// Stand-in for the MPAndroidChart renderer, written for this project: the x axis; its labels are drawn below the chart, the one position there is.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) { }
}

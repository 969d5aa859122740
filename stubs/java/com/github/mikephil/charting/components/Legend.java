// Stand-in for the MPAndroidChart renderer, written for this project: the legend, a row of coloured squares with labels below the chart (the one layout there is).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { LEFT }
    public enum LegendOrientation { HORIZONTAL }
    public enum LegendForm { SQUARE }

    private float formSize = 8f;
    private float textSize = 10f;
    private float xEntrySpace = 6f;

    // Each enum has just the one layout the stand-in draws, so these choose nothing.
    public void setVerticalAlignment(LegendVerticalAlignment a) { }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { }
    public void setOrientation(LegendOrientation o) { }
    public void setDrawInside(boolean drawInside) { }
    public void setForm(LegendForm form) { }

    public void setFormSize(float dp) { formSize = dp; }
    public float getFormSize() { return formSize; }
    public void setTextSize(float dp) { textSize = dp; }
    public float getTextSize() { return textSize; }
    public void setXEntrySpace(float dp) { xEntrySpace = dp; }
    public float getXEntrySpace() { return xEntrySpace; }
}

// Stand-in for the MPAndroidChart renderer, written for this project: the slices of a pie, with the gap between them. Selection is not drawn by the stand-in.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float dp) { sliceSpace = dp; }
    public float getSliceSpace() { return sliceSpace; }
    public void setSelectionShift(float dp) { }
}

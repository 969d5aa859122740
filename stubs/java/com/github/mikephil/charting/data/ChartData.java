// Stand-in for the MPAndroidChart renderer, written for this project: the data sets of one chart, their value bounds and how their values are labelled.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T> {
    private final List<T> dataSets;
    private float valueTextSize = 9f;
    private boolean drawValues = true;
    private int entryCount;
    private float xMin, xMax, yMin, yMax;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() { return dataSets.size(); }
    public T getDataSetByIndex(int index) { return dataSets.get(index); }
    public void setValueTextSize(float dp) { valueTextSize = dp; }
    public float getValueTextSize() { return valueTextSize; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public int getEntryCount() { return entryCount; }
    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }

    /** The entries of every data set, in order. */
    public List<Entry> entries() {
        List<Entry> all = new ArrayList<Entry>();
        for (T set : dataSets) {
            all.addAll(((DataSet<?>) set).getValues());
        }
        return all;
    }

    /** Recomputes the entry count and bounds after values changed. */
    public void notifyDataChanged() {
        List<Entry> all = entries();
        entryCount = all.size();
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry e : all) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }
}

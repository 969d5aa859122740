// Stand-in for the MPAndroidChart renderer, written for this project: a labelled list of entries with its colours (cycled per entry).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    private List<T> values;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();

    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
        colors.add(0xFF5B9BD5);
    }

    /**
     * Only stores the list and recomputes no bounds, unlike MPAndroidChart; here only
     * ChartData.notifyDataChanged() updates them.
     */
    public void setValues(List<T> values) { this.values = values; }
    public List<T> getValues() { return values; }
    public String getLabel() { return label; }

    public void setColor(int color) {
        colors = new ArrayList<Integer>();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors = new ArrayList<Integer>();
        for (int c : colors) {
            this.colors.add(c);
        }
    }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public int getColor(int index) { return colors.get(index % colors.size()); }
}

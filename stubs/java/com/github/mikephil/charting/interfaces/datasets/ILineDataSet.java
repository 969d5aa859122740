// Stand-in for the MPAndroidChart renderer, written for this project: the type of a line chart's data sets.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}

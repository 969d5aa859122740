// Stand-in for the MPAndroidChart renderer, written for this project: a chart holding line data (the LineChart).
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}

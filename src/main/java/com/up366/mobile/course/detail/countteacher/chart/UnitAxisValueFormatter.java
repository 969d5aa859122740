/*
 * Labels x-axis positions as one-based units after truncating the float, so 0 reads "Unit 1" and
 * 2.7 reads "Unit 3".
 */
package com.up366.mobile.course.detail.countteacher.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class UnitAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int unit = (int) value;
        return "Unit " + (unit + 1);
    }
}

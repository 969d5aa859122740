/*
 * Sets up an MPAndroidChart BarChart with one bar per unit, whose height is that unit's completion
 * percent. The constructor fixes the axes and styling once, and each call to setDatas builds a new
 * data set, swaps it into the chart and replays the entry animation.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.up366.logic.course.logic.detail.book.urlmodel.CourseBookCountData;

import java.util.ArrayList;

public class ChartCompletionRateHelper {

    private final BarChart chartCourseOver;

    public ChartCompletionRateHelper(BarChart chartCourseOver) {
        this.chartCourseOver = chartCourseOver;

        chartCourseOver.setDrawBarShadow(false);
        chartCourseOver.setDrawValueAboveBar(true); // 每根bar 上 文字
        chartCourseOver.getDescription().setEnabled(false);
        // The chart only draws the value labels above the bars while few entries are visible, with
        // 6 as the threshold.
        chartCourseOver.setMaxVisibleValueCount(6);
        chartCourseOver.setPinchZoom(false); // 双指拉大
        chartCourseOver.setDrawGridBackground(false);

        final IAxisValueFormatter xAxisFormatter = new UnitAxisValueFormatter();
        XAxis xAxis = chartCourseOver.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 makes the x axis put its labels only on whole-number positions, which are
        // the unit indices that UnitAxisValueFormatter is given.
        xAxis.setGranularity(1);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(xAxisFormatter);
        YAxis leftAxis = chartCourseOver.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setGranularity(0.1f); // 最小间隔
        // This leaves 15% headroom above the tallest bar so that its value label fits, and the
        // minimum of 0 anchors every bar at zero.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        chartCourseOver.getAxisRight().setEnabled(false);

        Legend l = chartCourseOver.getLegend();
        // With the legend turned off, the styling set below has no visible effect unless the
        // legend is turned on again.
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    public void setDatas(CourseBookCountData result){
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // The x value is the unit's position in the list, 0, 1, 2 and so on; it is cast back to
        // int to read that unit.
        for (float i = 0; i < result.getUnits().size(); i++) {
            float val = (float) result.getUnits().get((int)i).getPercent();
            yVals1.add(new BarEntry(i, val));
        }
        // When there are no units a single zero bar is added, so the chart still receives a data
        // set.
        if (yVals1.size() == 0) {
            yVals1.add(new BarEntry(0,0));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "label");
        set1.setColors(ColorTemplate.MATERIAL_COLORS);
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // The bar width is in x units, and the bars are 1 apart, so 0.9 leaves a gap of 0.1
        // between neighbouring bars.
        data.setBarWidth(0.9f);
        chartCourseOver.setData(data);
        chartCourseOver.notifyDataSetChanged();
        chartCourseOver.animateXY(1400, 1400);
    }
}

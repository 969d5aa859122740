/*
 * Sets up an MPAndroidChart line chart for study time and fills it from a list of time records.
 * The constructor sets touch, axes and legend once and installs a DateAxisValueFormatter on the x
 * axis. setDatas builds one entry per record and gives the same list to that formatter, so each x
 * label matches its entry's index. It then refreshes the existing dataset or creates a styled one.
 * setDatas casts the x-axis formatter back to DateAxisValueFormatter, so the constructor must run
 * first and that formatter must not be replaced.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.up366.logic.course.logic.detail.book.urlmodel.UrlBookTimeDetail;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;

public class ChartStudyTimeHelper {
    private final LineChart chartStudyTime;

    public ChartStudyTimeHelper(LineChart chartStudyTime) {
        this.chartStudyTime = chartStudyTime;

        // no description text
        chartStudyTime.getDescription().setEnabled(false);

        // scaling can now only be done on x- and y-axis separately
        chartStudyTime.setTouchEnabled(true);
        chartStudyTime.setDragEnabled(true);
        chartStudyTime.setScaleEnabled(true);

        chartStudyTime.setPinchZoom(false);

        chartStudyTime.setDrawGridBackground(false);
        chartStudyTime.setMaxHighlightDistance(300);


        XAxis x = chartStudyTime.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setGranularity(1f); // only intervals of 1 day
        // setDatas later casts this formatter back to DateAxisValueFormatter to hand it the
        // records, so installing a formatter of another type here makes that cast fail.
        IAxisValueFormatter xAxisFormatter = new DateAxisValueFormatter();
        x.setValueFormatter(xAxisFormatter);
        YAxis y = chartStudyTime.getAxisLeft();
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setLabelCount(7);
        y.setGranularity(0.1f);
        y.setAxisLineColor(ChartUtils.pickColor());
        // Pinning the minimum at 0 keeps the y axis starting at zero even when every value is well
        // above it.
        y.setAxisMinimum(0);
        chartStudyTime.getAxisRight().setEnabled(false);

        chartStudyTime.getLegend().setEnabled(true);

        chartStudyTime.animateXY(2000, 2000);


        // dont forget to refresh the drawing
        chartStudyTime.invalidate();
    }

    public void setDatas(List<UrlBookTimeDetail> result) {
        //设置数据
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Entry x is the list index, not a date, so record i sits at x = i and the date formatter
        // finds its label by that same index; y is the record value divided by 60, so 120 becomes
        // 2.
        for (int i = 0; i < result.size(); i++) {
            yVals.add(new Entry(i, result.get(i).getValue() / 60));
        }

        ((DateAxisValueFormatter) chartStudyTime.getXAxis().getValueFormatter()).setDatas(result);

        // create a dataset and give it a type
        LineDataSet set1;

        // When a dataset already exists, only its values are replaced, which keeps the styling
        // applied on the first load; both notify calls are needed so the data and the chart
        // recompute their bounds.
        if (chartStudyTime.getData() != null && chartStudyTime.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chartStudyTime.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            chartStudyTime.getData().notifyDataChanged();
            chartStudyTime.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(yVals, "min");

            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.2f);
            set1.setDrawCircles(true);
            set1.setLineWidth(1.8f);
            set1.setCircleRadius(4f);
            set1.setCircleColor(ChartUtils.pickColor());
            set1.setColor(ChartUtils.pickColor());
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return 10;
                }
            });

            // create a data object with the data sets
            LineData data = new LineData(set1);
            data.setValueTextSize(9f);
            data.setDrawValues(true);

            // set data
            chartStudyTime.setData(data);

        }

        // fitScreen resets any earlier zoom, so the zoom below starts from scale 1 and does not
        // compound across repeated calls.
        chartStudyTime.fitScreen();
        // Horizontal scale grows with the record count: 30 records give 30/60 + 1 = 1.5 and 120
        // give 3; the vertical scale stays 1 and the zoom is anchored at the chart's right edge.
        chartStudyTime.zoom(result.size() / 60f + 1, 1f, chartStudyTime.getWidth(), 0);

        chartStudyTime.animateXY(2000, 2000);
    }
}

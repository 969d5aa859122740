/*
 * Sets up an MPAndroidChart LineChart that plots each unit's average score on a fixed 0 to 100 y
 * axis. The constructor does the axis and interaction setup once. setDatas either replaces the
 * values of the existing data set, keeping its styling, or on the first call builds and styles a
 * smoothed line data set.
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
import com.up366.logic.course.logic.detail.book.urlmodel.CourseBookCountData;

import java.util.ArrayList;

import lecho.lib.hellocharts.util.ChartUtils;

public class ChartScoreAndCountHelper {

    private final LineChart scoreAndCount;
    public ChartScoreAndCountHelper(LineChart scoreAndCount) {
        this.scoreAndCount = scoreAndCount;

        scoreAndCount.getDescription().setEnabled(false); // line描述

        scoreAndCount.setTouchEnabled(true);
        scoreAndCount.setDragEnabled(true); // 允许拖拽
        scoreAndCount.setScaleEnabled(true); // 允许缩放
        scoreAndCount.setPinchZoom(false); //双指缩放
        scoreAndCount.setDrawGridBackground(false);// 网格背景色

        scoreAndCount.setMaxHighlightDistance(300);
        XAxis x = scoreAndCount.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setGranularity(1f);
        IAxisValueFormatter xAxisFormatter = new UnitAxisValueFormatter();
        x.setValueFormatter(xAxisFormatter);

        YAxis y = scoreAndCount.getAxisLeft();
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setLabelCount(7);
        y.setGranularity(0.1f); // 最小间隔
        y.setAxisMinimum(0f);
        // Fixing the range to 0 to 100 keeps the scale the same from one data load to the next,
        // instead of fitting it to the data.
        y.setAxisMaximum(100f);
        y.setAxisLineColor(ChartUtils.pickColor()); //y轴颜色

        YAxis rightAxis = scoreAndCount.getAxisRight();
        rightAxis.setEnabled(false);
        scoreAndCount.getLegend().setEnabled(true);
        scoreAndCount.animateXY(2000, 2000);
        // dont forget to refresh the drawing
        scoreAndCount.invalidate();
    }

    public void setDatas(CourseBookCountData result) {

        ArrayList<Entry> yVals = new ArrayList<Entry>(); // 内容
        for (int i = 0; i < result.getUnits().size(); i++) {
            float val = result.getUnits().get(i).getScore();
            yVals.add(new Entry(i, val));
        }

        // When there are no units a single point at (0,0) is added, so the data set is never
        // empty.
        if (yVals.size() == 0) {
            yVals.add(new Entry(0,0));
        }

        LineDataSet set1;
        // The first data set is the LineDataSet that this method created on an earlier call, so
        // the cast holds. The data object is notified first so that it recomputes its min and max
        // before the chart recomputes its axes.
        if (scoreAndCount.getData() != null &&
                scoreAndCount.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) scoreAndCount.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            scoreAndCount.getData().notifyDataChanged();
            scoreAndCount.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(yVals, "单元平均分");
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER); // 曲线
            // With CUBIC_BEZIER mode this intensity sets how far the curve bends between points,
            // where 0 would be a straight polyline.
            set1.setCubicIntensity(0.2f);
            set1.setDrawCircles(true); // 圆点
            set1.setLineWidth(1.8f); // 曲线宽
            set1.setCircleRadius(4f);
            set1.setCircleColor(ChartUtils.pickColor());
            set1.setColor(ChartUtils.pickColor()); // 曲线颜色
            set1.setDrawHorizontalHighlightIndicator(true);

            // set the filled area
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return 10;
                }
            });

            // create a data object with the datasets
            LineData data = new LineData(set1);
            data.setValueTextSize(9f);
            data.setDrawValues(true); // 值
            scoreAndCount.setData(data);
        }
        scoreAndCount.animateXY(2000, 2000);
    }

}

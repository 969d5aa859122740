/*
 * Sets up an MPAndroidChart PieChart as a donut chart of scores. setDatas sorts every entry into
 * three score bands, makes one slice per band and puts an average score into the centre text. The
 * hole size is kept at a fixed dp size: applyHoleRadius runs after each data load and on every
 * layout change, because the chart takes hole radii as a percentage of its current radius.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.up366.common.utils.DPUtils;
import com.up366.logic.course.logic.detail.count.UrlCountScoreOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ChartAVGScoreHelper {

    private final PieChart chartScore;

    public ChartAVGScoreHelper(PieChart chartScore) {
        this.chartScore = chartScore;

        chartScore.setUsePercentValues(true);
        chartScore.getDescription().setEnabled(false);
        chartScore.setDragDecelerationFrictionCoef(0.95f);

        chartScore.setDrawHoleEnabled(true);
        chartScore.setHoleColor(Color.WHITE);

        chartScore.setTransparentCircleColor(Color.WHITE);
        chartScore.setTransparentCircleAlpha(110);

        // The chart's radius changes whenever its size changes, so the hole percentages have to be
        // recomputed each time to keep the hole at the same physical size.
        chartScore.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyHoleRadius();
            }
        });

        chartScore.setDrawCenterText(true);

        chartScore.setRotationAngle(0);
        // enable rotation of the chart by touch
        chartScore.setRotationEnabled(true);
        chartScore.setHighlightPerTapEnabled(true);

        chartScore.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chartScore.getLegend();
        l.setEnabled(false);

        chartScore.setEntryLabelColor(Color.WHITE);
        chartScore.setEntryLabelTextSize(12f);

    }

    public void setDatas(List<UrlCountScoreOrderInfo> result){

        float score = 0;
        int size = 0; // 完成数量
        float scoreA = 0;
        float scoreB = 0;
        float scoreC = 0;
        for (int i = 0; i < result.size(); i++) {
            UrlCountScoreOrderInfo info = result.get(i);
            // size counts only entries with a positive percent, while score adds up every entry's
            // score, so the centre value is the total of all scores divided by the number of
            // entries with progress.
            if(info.getPercent()>0)
                size++;
            score += info.getScore();
            // The bands are lower-inclusive: 59.9 goes to the first band, 60 to the second, and 80
            // to the third.
            if(info.getScore()<60){
                scoreA++;
            } else if(info.getScore()<80){
                scoreB ++;
            } else {
                scoreC ++;
            }
        }
        // For example, scores 50, 70 and 90, each with positive percent, give 210/3 = 70. The cast
        // drops any fraction.
        chartScore.setCenterText(generateCenterSpannableText((int)(score/size)));

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(scoreA, "0-60"));
        entries.add(new PieEntry(scoreB, "60-80"));
        entries.add(new PieEntry(scoreC, "80-100"));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(3f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // These colours are given in band order 0-60, 60-80, 80-100, and they are the same colours
        // ChartLegendView paints beside those labels.
        colors.add(0xFFF4A968);
        colors.add(0xFFEF5766);
        colors.add(0xFF8349B2);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        chartScore.setData(data);
        // This is called again here because setData may run after the last layout pass, and the
        // hole size must be set against the current radius.
        applyHoleRadius();

        chartScore.setDrawEntryLabels(false);

        // undo all highlights
        chartScore.highlightValues(null);
        chartScore.animateXY(1000, 1000);
    }
    
    private void applyHoleRadius() {
        float radius = chartScore.getRadius();
        // Before the first layout the radius is 0, and dividing by it would give an infinite
        // percentage, so the call is skipped until layout has happened.
        if (radius <= 0) {
            return;
        }
        // The hole radius is given as a percentage of the pie radius, e.g. 78 px for 26dp on a 200
        // px radius gives 39%. The transparent circle is 1dp wider, so it shows as a thin ring
        // around the hole.
        chartScore.setHoleRadius(DPUtils.dp2px(26) * 100f / radius);
        chartScore.setTransparentCircleRadius(DPUtils.dp2px(27) * 100f / radius);
    }

    private SpannableString generateCenterSpannableText(int score) {
        String text = score+"\n平均成绩";
        SpannableString s = new SpannableString(text);
        // The average, the text before the newline, is drawn at 2.2 times the size. The caption
        // after the newline keeps the normal size and style.
        s.setSpan(new RelativeSizeSpan(2.2f), 0, text.indexOf("\n"), 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), text.indexOf("\n") + 1, s.length(), 0);
        return s;
    }
}

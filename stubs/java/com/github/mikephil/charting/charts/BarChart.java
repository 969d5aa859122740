// Stand-in for the MPAndroidChart renderer, written for this project: bar chart view; draws one bar per entry in the entry's colour, with its value above or inside it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) { drawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { drawValueAboveBar = enabled; }

    @Override
    protected void drawSeries(Canvas canvas) {
        float half = data.getBarWidth() / 2, base = py(0);
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(s);
            List<BarEntry> v = set.getValues();
            for (int i = 0; i < v.size(); i++) {
                BarEntry e = v.get(i);
                float left = px(e.getX() - half), right = px(e.getX() + half), top = py(e.getY());
                if (drawBarShadow) {
                    paint.setColor(0xFFEEEEEE);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                if (drawValues()) {
                    // Value labels here are always dark grey above the bar or white inside it;
                    // MPAndroidChart takes the label colour from the data set instead.
                    float y = drawValueAboveBar ? top - 3 * dp : top + (data.getValueTextSize() + 3) * dp;
                    text(canvas, number(e.getY()), (left + right) / 2, y, data.getValueTextSize(),
                            drawValueAboveBar ? Color.DKGRAY : Color.WHITE, Paint.Align.CENTER);
                }
            }
        }
    }
}

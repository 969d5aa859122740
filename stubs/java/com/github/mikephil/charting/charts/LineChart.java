// Stand-in for the MPAndroidChart renderer, written for this project: line chart view; draws each data set as a straight or smoothed line with point circles and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(s);
            List<Entry> v = set.getValues();
            if (v.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(px(v.get(0).getX()), py(v.get(0).getY()));
            float k = set.getCubicIntensity();
            for (int i = 1; i < v.size(); i++) {
                Entry prev = v.get(i - 1), cur = v.get(i);
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    Entry before = v.get(Math.max(0, i - 2)), next = v.get(Math.min(v.size() - 1, i + 1));
                    path.cubicTo(px(prev.getX() + (cur.getX() - before.getX()) * k), py(prev.getY() + (cur.getY() - before.getY()) * k),
                            px(cur.getX() - (next.getX() - prev.getX()) * k), py(cur.getY() - (next.getY() - prev.getY()) * k),
                            px(cur.getX()), py(cur.getY()));
                } else {
                    path.lineTo(px(cur.getX()), py(cur.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            for (Entry e : v) {
                // Circles are filled solid discs here, while MPAndroidChart by default also draws
                // a smaller hole in each circle.
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px(e.getX()), py(e.getY()), set.getCircleRadius() * dp, paint);
                }
                // Values are drawn however many entries there are; MPAndroidChart draws them only
                // while the visible entry count stays under its maximum visible count.
                if (drawValues()) {
                    text(canvas, number(e.getY()), px(e.getX()),
                            py(e.getY()) - set.getCircleRadius() * dp - 3 * dp, data.getValueTextSize(), Color.DKGRAY, Paint.Align.CENTER);
                }
            }
        }
    }
}

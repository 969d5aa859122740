// Stand-in for the MPAndroidChart renderer, written for this project: pie chart view; draws slices in proportion to their values, the hole, the centre text and slice labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText;
    private float rotationAngle = 270f;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    /** The pie's radius in pixels, from the view's size; 0 before layout. */
    public float getRadius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(w, h) / 2 - 4 * dp);
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) { holeRadius = percent; }
    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public void setCenterText(CharSequence text) { centerText = text; invalidate(); }
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float dp) { entryLabelTextSize = dp; }

    // Touch gestures and highlighting are not part of the stand-in: these are accepted and change nothing.
    public void setDragDecelerationFrictionCoef(float coef) { }
    public void setRotationEnabled(boolean enabled) { }
    public void setHighlightPerTapEnabled(boolean enabled) { }
    public void highlightValues(Highlight[] highs) { invalidate(); }

    /** The stand-in draws the final state at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSetByIndex(0);
        for (int i = 0; i < set.getValues().size(); i++) {
            labels.add(set.getValues().get(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float r = Math.min(area.width(), area.height()) / 2 - 4 * dp, cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        PieDataSet set = data.getDataSetByIndex(0);
        List<PieEntry> v = set.getValues();
        float total = 0;
        for (PieEntry e : v) {
            total += e.getValue();
        }
        // The gap is one fixed angle per slice, so it narrows to nothing at the centre, whereas
        // MPAndroidChart keeps the gap the same width along the whole slice edge.
        float gap = (float) Math.toDegrees(set.getSliceSpace() * dp / r), angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; total > 0 && i < v.size(); i++) {
            float sweep = v.get(i).getValue() / total * 360f;
            if (sweep > 0) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2, Math.max(0, sweep - gap), true, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);
        }
        float labelR = drawHole ? r * (1 + holeRadius / 100f) / 2 : r * 0.6f;
        angle = rotationAngle;
        for (int i = 0; total > 0 && i < v.size(); i++) {
            PieEntry e = v.get(i);
            float sweep = e.getValue() / total * 360f;
            // Label and value are joined on one line and drawn at one text size, while
            // MPAndroidChart draws the value and, below it, the entry label, each at its own size.
            String label = (drawEntryLabels && e.getLabel() != null ? e.getLabel() + " " : "")
                    + (data.isDrawValuesEnabled() ? (usePercentValues ? number(e.getValue() / total * 100f) + " %" : number(e.getValue())) : "");
            if (sweep > 0 && label.trim().length() > 0) {
                double mid = Math.toRadians(angle + sweep / 2);
                text(canvas, label.trim(), cx + labelR * (float) Math.cos(mid), cy + labelR * (float) Math.sin(mid),
                        drawEntryLabels ? entryLabelTextSize : data.getValueTextSize(), entryLabelColor, Paint.Align.CENTER);
            }
            angle += sweep;
        }
        if (drawCenterText && centerText != null) {
            TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tp.setTextSize(12 * dp);
            tp.setColor(Color.DKGRAY);
            int width = (int) Math.max(1, 2 * r * (drawHole ? holeRadius / 100f : 1f));
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), tp, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}

/*
 * Draws a legend for the three score bands after the normal TextView drawing: three rows of a
 * coloured square and a label, stacked from the highest band down and centred vertically. Its
 * colours match the pie slices that ChartAVGScoreHelper creates for the same bands.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.up366.common.utils.DPUtils;

public class ChartLegendView extends TextView {

    private Paint paint;
    private int leftPadding = 10;

    public ChartLegendView(Context context) {
        super(context);
        init();
    }

    public ChartLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        if (!isInEditMode()) { //在编辑模式下不需要
            leftPadding = DPUtils.dp2px(10);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = getWidth();
        int h = getHeight();

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // ascent is negative, so this is the height above the baseline minus the descent.
        float itemHeight = -fmi.ascent - fmi.descent;
        // The block spans four item heights, with a blank row between labels. For example, h=120
        // and itemHeight=20 give start=40 and baselines at 40, 80 and 120.
        float start = (h - itemHeight * 4) / 2; // 居中
        paint.setColor(0xff666666);
        canvas.drawText("80-100", leftPadding, start, paint);
        canvas.drawText("60-80", leftPadding, start + itemHeight * 2, paint);
        canvas.drawText("0-60", leftPadding, start + itemHeight * 4, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF8349B2);
        // Each square is itemHeight wide and sits on the baseline of its row, ending at that
        // baseline, while the text starts at leftPadding to the right of it.
        canvas.drawRect(0, start + 0 * itemHeight - itemHeight, itemHeight, start + 0 * itemHeight, paint);
        paint.setColor(0xFFEF5766);
        canvas.drawRect(0, start + 2 * itemHeight - itemHeight, itemHeight, start + 2 * itemHeight, paint);
        paint.setColor(0xFFF4A968);
        canvas.drawRect(0, start + 4 * itemHeight - itemHeight, itemHeight, start + 4 * itemHeight, paint);
    }

}

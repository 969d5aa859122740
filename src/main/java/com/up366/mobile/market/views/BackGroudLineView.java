package com.up366.mobile.market.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.up366.common.utils.DPUtils;

/**
 * The connector lines of a chapter row: the vertical lines of the ancestors that continue
 * (vlMode, bit i = depth i), the line to this row from its previous and next siblings (lineType
 * 0 none, 1 previous, 2 both, 3 next), a dot for a row with children and the line down to its
 * expanded children (bLevel deeper than level).
 */
public class BackGroudLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int step = DPUtils.dp2px(20);
    private boolean hasSub;
    private int vlMode;
    private int level;
    private int bLevel;
    private int lineType;

    public BackGroudLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xbb, 0xbb, 0xbb));
        paint.setStrokeWidth(DPUtils.dp2px(1));
    }

    public void setHasSub(boolean hasSub) {
        this.hasSub = hasSub;
    }

    public void setVlMode(int vlMode) {
        this.vlMode = vlMode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setbLevel(int bLevel) {
        this.bLevel = bLevel;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        int mid = h / 2;
        for (int i = 0; i < level; i++) {
            if ((vlMode & (1 << i)) != 0) {
                float x = step * i + step / 2f;
                canvas.drawLine(x, 0, x, h, paint);
            }
        }
        float x = step * level + step / 2f;
        if (lineType == 1 || lineType == 2) {
            canvas.drawLine(x, 0, x, mid, paint);
        }
        if (lineType == 2 || lineType == 3) {
            canvas.drawLine(x, mid, x, h, paint);
        }
        if (level > 0) {
            canvas.drawLine(x - step, mid, x, mid, paint);
        }
        if (hasSub) {
            canvas.drawCircle(x, mid, DPUtils.dp2px(3), paint);
            if (bLevel >= level && bLevel > 0) {
                canvas.drawLine(x, mid, x, h, paint);
            }
        }
    }
}

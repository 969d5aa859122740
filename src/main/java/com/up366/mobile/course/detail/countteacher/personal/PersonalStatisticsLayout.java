/*
 * Lays out a header child and up to four square cards in a two-column grid below it. The header's
 * height is a fixed fraction of the width, and the header's bottom margin doubles as the gap
 * around and between cards. `onMeasure` sizes the children and `onLayout` places them by hand.
 */
package com.up366.mobile.course.detail.countteacher.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PersonalStatisticsLayout extends FrameLayout {

    /**
     * Header height as a fraction of width, so a width of 1080 gives a 697 px header.
     */
    private static final float w_h = 0.64540815f;

    public PersonalStatisticsLayout(Context context) {
        super(context);
        init();
    }

    public PersonalStatisticsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonalStatisticsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        int w = specSizeW;
        // Only the width drives the geometry; `h` reserves one width's worth of height for the two
        // card rows.
        int h = specSizeW;
        int hh = (int) (w * w_h);
        int hhs = h + hh;

        // The spec mode is not checked, so with width 1080, a 1500 height spec and a 697 header,
        // the view measures 1080 + 697 = 1777 high.
        setMeasuredDimension(specSizeW, Math.max(specSizeH, hhs));
        int count = getChildCount();
        if (count >= 1) {
            View head = getChildAt(0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) head.getLayoutParams();
            // Only the header's bottom margin is used, as the gap size; the children's other
            // margins are ignored.
            int dw = lp.bottomMargin;
            int headWidthSize = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int headHeightSize = MeasureSpec.makeMeasureSpec(hh, MeasureSpec.EXACTLY);
            head.measure(headWidthSize, headHeightSize);
            // Three gaps (left, middle, right) share the width, so 1080 with a gap of 30 gives
            // cards of (1080 − 90) / 2 = 495. Reusing the width spec for the height makes each
            // card square.
            int childWidthSize = MeasureSpec.makeMeasureSpec((w - dw * 3) / 2, MeasureSpec.EXACTLY);
            int childHeightSize = childWidthSize;
            for(int i = 1; i < count; ++i){
                View child = getChildAt(i);
                child.measure(childWidthSize, childHeightSize);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        // Positions come from `getWidth()`, with the header pinned to the top-left corner.
        int width = getWidth();
        if (count >= 1) {
            View head = getChildAt(0);
            int headBottom = (int) (width * w_h);
            head.layout(0, 0, width, headBottom);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) head.getLayoutParams();
            int dw = lp.bottomMargin;
            if (count >= 2) {
                View child1 = getChildAt(1);
                int cwidth = (width - dw * 3) / 2;
                int cleft = dw;
                // In the 1080/30 example, the first row spans 727 to 1222.
                int ctop = dw + headBottom;
                int cright = cleft + cwidth;
                int cbottom = dw + headBottom + cwidth;
                child1.layout(cleft, ctop, cright, cbottom);
                if (count >= 3) {
                    View child2 = getChildAt(2);
                    // The second column starts after one more gap, at 30 + 495 + 30 = 555, and
                    // ends at 1050, leaving a 30 px right gap.
                    cleft = cright + dw;
                    cright = cleft +cwidth;
                    child2.layout(cleft, ctop, cright, cbottom);
                    if (count >= 4) {
                        View child3 = getChildAt(3);
                        cleft = dw;
                        // The second row starts one gap below the first, at 1252.
                        ctop = cbottom + dw;
                        cright = cleft + cwidth;
                        cbottom = ctop + cwidth;
                        child3.layout(cleft, ctop, cright, cbottom);
                        // Children after index 4 are measured but never laid out.
                        if (count >= 5) {
                            View child4 = getChildAt(4);
                            cleft = cright + dw;
                            cright = cleft + cwidth;
                            child4.layout(cleft, ctop, cright, cbottom);
                        }
                    }
                }
            }
        }
    }
}

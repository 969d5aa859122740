/*
 * Draws a circular progress ring on a TextView: a faint full circle, a blue arc whose sweep
 * follows curProgress, a white knob with a blue rim that rotates to the arc's end, and the whole
 * percent with a fixed caption in the middle. setProgress moves curProgress from its current value
 * to the target over 1000 ms with a bounce easing, and each animation frame calls postInvalidate
 * so onDraw repaints from the new value. One lazily created ValueAnimator is shared by all calls,
 * and its listener reads the progress and setProgress fields on every frame.
 */
package com.up366.mobile.course.detail.countteacher.chart;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.up366.common.utils.DPUtils;

public class AVGProgressView extends TextView {

    private Paint paint;
    /**
     * Progress as currently drawn, on a 0 to 100 scale; onDraw turns it into degrees with *360/100
     * and prints its integer part as the percent.
     */
    private float curProgress;
    /**
     * 动画的起始进度和目标进度
     */
    private float progress, setProgress;
    /**
     * These defaults only apply in the layout editor; on a device init replaces them with 4dp, 1dp
     * and 3dp.
     */
    float strokeWidth = 10f;
    float strokeWidthCursor = 4f;
    private float smallStrokeWidth = 8;
    /**
     * Kept as a field so that onDraw only resets its bounds on each frame instead of allocating a
     * new rectangle.
     */
    private RectF oval;
    private ValueAnimator anim;

    public AVGProgressView(Context context) {
        super(context);
        init();
    }

    public AVGProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVGProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 路线集合
     */
    Path path;

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!isInEditMode()) { //在编辑模式下不需要
            strokeWidth = DPUtils.dp2px(4);
            strokeWidthCursor = DPUtils.dp2px(1);
            smallStrokeWidth = DPUtils.dp2px(3);
        }

        paint.setStrokeCap(Paint.Cap.ROUND); // 线条的头部和尾部为圆角
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(getTextSize());
        paint.setStrokeWidth(strokeWidth);
        paint.setTextAlign(Paint.Align.LEFT);
        oval = new RectF(0, 0, 100, 100); //矩形

        path = new Path();
        float th = strokeWidth / 2;
        final float sinLen = th / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画圆
        int w = getWidth();
        int h = getHeight();
        // The ring's box is a centred square that leaves twice the stroke width on each side, e.g.
        // w=200, h=160, strokeWidth=10 gives min=120 and an oval from (40,20) to (160,140).
        float min = Math.min(w, h) - strokeWidth * 4;
        float x = (w - min) / 2;
        float y = (h - min) / 2;
        float x1 = x + min;
        float y1 = y + min;
        // In Android canvas angles, -90 degrees is 12 o'clock, so both arcs start at the top and
        // sweep clockwise.
        int startAngle = -90;
        oval.set(x, y, x1, y1); //矩形
        //背景圆
        paint.setStrokeWidth(strokeWidth); // 线条宽度
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(51, 0, 0, 0));
        canvas.drawArc(oval, startAngle, 360, false, paint);
        paint.setColor(0xff0eabe1);
        // For example, curProgress=25 gives a 90 degree arc, from the top to 3 o'clock.
        canvas.drawArc(oval, startAngle, curProgress * 360 / 100, false, paint); // 根据进度画圆弧

        //光标
        canvas.save();
        // Rotating about the view centre by the same sweep angle carries the knob, drawn at the
        // top, to the end of the blue arc.
        canvas.translate(w / 2, h / 2); //将位置移动画纸的坐标点:组件中心
        canvas.rotate(curProgress * 360 / 100); //旋转的角度
        canvas.translate(-w / 2, -h / 2); //将画纸的坐标系移回组件的左上角
        paint.setStyle(Style.FILL); //内圆
        paint.setColor(Color.WHITE);
        // The knob centre is at y = 2*strokeWidth, which is the top of the ring when the view is
        // no wider than it is tall, because y = (h-min)/2 then reduces to 2*strokeWidth. The fill
        // and the stroked rim that follows share the same centre and radius, 1.5*strokeWidth.
        canvas.drawCircle(w / 2, strokeWidth * 2, strokeWidth * 3 / 2, paint);

        paint.setStyle(Style.STROKE); //外环
        paint.setColor(0xff0eabe1);
        paint.setStrokeWidth(smallStrokeWidth);
        canvas.drawCircle(w / 2, strokeWidth * 2, strokeWidth * 3 / 2, paint);
        canvas.restore();

        String perc = "";
        String percDes = "平均进度";
        // The cast truncates, so a progress of 67.8 during animation shows as "67%".
        perc = (int) curProgress + "%";
        paint.setTextSize(getTextSize());
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float percWidth = paint.measureText(perc); //文字的length
        float percHeight = fmi.ascent + fmi.descent;

        paint.setTextSize(getTextSize() * 3 / 7);
        fmi = paint.getFontMetricsInt();
        float percWidthDesc = paint.measureText(percDes); //文字的length
        float percHeightDesc = fmi.ascent + fmi.descent;

        paint.setColor(getCurrentTextColor()); //将文字画到中间
        paint.setStyle(Style.FILL);
        fmi = paint.getFontMetricsInt();
        float baseline = (oval.bottom + oval.top - fmi.bottom - fmi.top) / 2;

        paint.setTextSize(getTextSize());
        paint.setColor(0xff333333);
        // Each string is centred horizontally by subtracting half of the width measured at the
        // same text size it is drawn with. The percent baseline sits at half the height and the
        // caption baseline at h/1.4, which is about 71% of the height.
        canvas.drawText(perc, oval.centerX() - percWidth / 2, h / 2f, paint);

        paint.setTextSize(getTextSize() * 3 / 7);
        paint.setColor(0xff0eabe1);
        canvas.drawText(percDes, oval.centerX() - percWidthDesc / 2, h / 1.4f, paint);
    }

    /**
     * 某字符串在TextView中占据得长度 (像素值)
     *
     * @param textView 要测量的TextView或其子类
     * @param text     要测量的字符串
     * @return 长度, 像素值
     */
    public static float getTextViewLength(TextView textView, String text) {
        //得到TextView的Paint
        TextPaint paint = textView.getPaint();
        //下面的代码其实和onDraw()方法里画文字的代码一样
        float textLength = paint.measureText(text);
        // This measures with the given view's own TextPaint, so the result follows that view's
        // text size and typeface, not this class's paint.
        return textLength;
    }

    /**
     * 以动画方式显示新的进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // The value shown right now becomes the start of the new animation, so a call made
        // mid-animation continues from wherever the ring currently is.
        this.progress = curProgress;
        this.setProgress = progress;
        if (anim == null) {
            anim = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim.setDuration(1000); // 动画持续时间ms
            anim.setInterpolator(new BounceInterpolator());// 回弹效果
            anim.addUpdateListener(new AnimatorUpdateListener() { // 把属性值告诉我们
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // This is a linear blend from start to target, e.g. start 20, target 80,
                    // animated value 0.5 gives 20 + 60*0.5 = 50.
                    curProgress = (setProgress - AVGProgressView.this.progress) * value + AVGProgressView.this.progress;
                    postInvalidate(); // onDraw
                }
            });
        }
        // Cancelling and then starting again restarts the shared animator from 0, so the new start
        // and target take effect at once.
        anim.cancel();
        anim.start();
    }

}
